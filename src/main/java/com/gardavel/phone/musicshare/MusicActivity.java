/*
 * Shows the music list for the user's HUD, as fetched from the server, and deletes the entries the
 * user checks. A first fetch runs when the view is created, if a user is known, and
 * pull-to-refresh fetches again. Each successful fetch builds a new HudMusicAdapter. The delete
 * button reads that adapter's data list for checked rows and removes them after the server
 * confirms.
 */
package com.gardavel.phone.musicshare;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.R;
import com.gardavel.phone.adapter.HudMusicAdapter;
import com.gardavel.phone.app.App;
import com.gardavel.phone.home.BaseFragment;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.netcenter.entry.HudMusic;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MusicActivity extends BaseFragment implements View.OnClickListener {

	RefreshableListView mListView;
	TextView noMsg;
	HudMusicAdapter adapter;
	Button btn_del;

	@Override
	public void setTitle(TextView title) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frament_hudmusic, null);
		initWidget(view);
		// Without user info no request is made and no progress dialog is shown, because queryMusic
		// reads sn and userid from it.
		if (getUserIfo() != null) {
			ToolUtils.showProgress(getActivity(), getResources().getString(R.string.loading));
			queryMusic(false);
		}
		
		return view;
	}

	private void initWidget(View view) {
		btn_del = (Button) view.findViewById(R.id.btn_hm_del);
		btn_del.setOnClickListener(this);
		noMsg = (TextView) view.findViewById(R.id.msg_no_data);
		mListView = (RefreshableListView) view.findViewById(R.id.listview);
		mListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {

			@Override
			public void onRefresh(RefreshableListView view) {
				queryMusic(true);
			}
		});
	}

	private void queryMusic(final boolean isRefresh) {
		HttpNetWorkCenter.getInstance().getLocalMusicList(getUserIfo().sn, String.valueOf(getUserIfo().userInfo.userid),
				500, 1, new HttpNetResult() {

					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						// The progress dialog is closed on every reply, including refreshes that
						// never opened it.
						ToolUtils.closeProgress();
						// Only reNet 238 with non-null data is parsed; any other code shows a
						// refresh-failure toast.
						if (238 == reNet) {
							if (data != null) {
								String result = new String(data);
								DataCenterLog.i("RequestResult", result);
								HudMusic musics = HttpResultParser.paserHudMusicList(result);
								// A null parse result or an empty list switches to the no-data
								// state instead of building an adapter.
								if (musics != null && musics.hudMusicList.size() > 0) {
									setNoData(false);
									adapter = new HudMusicAdapter(getActivity(), musics.hudMusicList);
									mListView.setAdapter(adapter);
								} else {
									setNoData(true);
								}
							}
						} else {
							App.showToast(R.string.flush_fail);
						}
						// The refresh indicator is ended only for pull-to-refresh calls, whatever
						// the reply.
						if(isRefresh){
							mListView.completeRefreshing();
						}
					}
				});

	}

	/**
	 * Switches between the no-data message and the list with its delete button; the two states are
	 * mutually exclusive.
	 */
	private void setNoData(boolean flag) {
		if (flag) {
			noMsg.setVisibility(View.VISIBLE);
			noMsg.setText(R.string.hm_no_data);
			btn_del.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		} else {
			noMsg.setVisibility(View.GONE);
			btn_del.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hm_del:
			try {

				if (adapter != null && adapter.getDatas() != null) {
					ArrayList<HudMusic.HudMusicInfo> delList = new ArrayList<HudMusic.HudMusicInfo>();
					List<HudMusic.HudMusicInfo> lists = adapter.getDatas();
					StringBuffer jsonArray = new StringBuffer();
					JSONObject jsonObj = new JSONObject();
					StringBuffer favorSb = new StringBuffer();
					StringBuffer unFavorSb = new StringBuffer();
					// Checked rows go into delList and their ids into a comma-joined string. Every
					// row, checked or not, is also sorted into the favorite or non-favorite id
					// list by favorite == 1.
					for (int i = 0; i < lists.size(); i++) {
						HudMusic.HudMusicInfo info = lists.get(i);
						if (info.isChecked) {
							delList.add(info);
							jsonArray.append(info.id).append(",");
						}
						if (info.favorite == 1) {
							favorSb.append(info.id).append(",");
						} else {
							unFavorSb.append(info.id).append(",");
						}
					}
					
					// With nothing checked, a toast asks for a selection and no request is sent.
					if (delList.size() <= 0) {
						App.showToast(R.string.please_choice_nidedel_music);
						return;
					}
					
					//0 ：非收藏
					if(unFavorSb.length() > 0){
						// The trailing comma is cut, so "4,7," becomes "4,7".
						jsonObj.put("0", unFavorSb.substring(0, unFavorSb.length() - 1));
					}else{
						jsonObj.put("0", "");
					}
					
					if(favorSb.length() > 0){
						jsonObj.put("1", favorSb.substring(0, favorSb.length() - 1));
					}else{
						jsonObj.put("1","");
					}
				    
				    if(getUserIfo() != null){
				    	jsonObj.put("sn", getUserIfo().sn);
				    	String datas = jsonObj.toString();
						DataCenterLog.d("RequestResult", datas);

						if (delList.size() > 0) {
							// The same trailing-comma cut applies, so "3,9," becomes "3,9", and
							// this string is what delLocalMusics receives.
							String ids = jsonArray.substring(0, jsonArray.length() - 1).toString();
							DataCenterLog.i("RequestResult", "ids = " + ids);
							if (TextUtils.isEmpty(ids)) {
								App.showToast(R.string.flush_fail);
								return;
							}
							if (getUserIfo() != null) {
								HttpNetWorkCenter.getInstance().delLocalMusics(getUserIfo().sn, ids, new HttpNetResult() {

									@Override
									public void onResult(int callingId, int reNet, byte[] data) {
										if (238 == reNet) {
											if (data != null) {
												String result = new String(data);
												DataCenterLog.i("RequestResult", result);
												BaseInfo info = HttpResultParser.paserResponse(result);
												// A retCode of 0 is treated as success; any other
												// value shows the failure toast and leaves the list
												// unchanged.
												if (info.retCode == 0) {
													DataCenterLog.i("RequestResult", "delect success");
													// The rows go once the server has deleted them.
													lists.removeAll(delList);
													// The removed items come from the adapter's own data
													// list, so this notification redraws the list
													// without them.
													adapter.notifyDataSetChanged();
													App.showToast(R.string.oper_suc);
												} else {
													DataCenterLog.i("RequestResult", "delect fail");
													App.showToast(R.string.oper_fail);
												}
											}
										} else {
											DataCenterLog.i("RequestResult", "delect fail");
											App.showToast(R.string.oper_fail);
										}

									}
								});
							}
						}
				    }
				
				}
			} catch (Exception e) {
				// Any exception raised while building the request, such as from the JSON puts, is
				// printed, and the click then does nothing more.
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}
}
