/*
 * Lists the device's audio files in a checkable list and sends the checked ones to a HUD through
 * the UDP service held by WifiServiceManager. A cursor loader queries the media store, and each
 * result is kept in the cursor field and handed to MusicAdapter. The adapter keeps the isSelect
 * array sized to the cursor, so position i in the list, in isSelect and in the cursor all mean the
 * same row. Clicking a row flips its flag. The send button walks the flags, builds a BaseFileInfo
 * for each checked file still on disk, and asks the UDP service to prepare a transfer before
 * sending each file. A broadcast receiver, registered while the view exists, updates the Wi-Fi
 * hint banner.
 */
package com.gardavel.phone.musicshare;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.ftp4j.service.WifiServiceManager;
import com.gardavel.phone.R;
import com.gardavel.phone.anim.ViewAnimationCamera;
import com.gardavel.phone.home.BaseFragment;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.udp.UdpRequestCallback;
import com.gardavel.udp.entitybean.BaseFileInfo;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class LocalMusicList extends BaseFragment {
	private ListView listview;
	private Cursor cursor;
	private LayoutInflater inflater;
	private MusicAdapter adapter;
	/**
	 * One flag per cursor row, indexed by list position; null until MusicAdapter is first built
	 * from a load result.
	 */
	private boolean[] isSelect;
	private boolean isSelectAll;

	Button send_btn;
	View transparent_view;
	TextView wifi_setting, loading;

	/**
	 * The loader is started once per fragment instance rather than per view, and the UDP service
	 * is started here if none is running so that the send button can use it later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMusicLoader();
		if (WifiServiceManager.getInstance().getUdpService() == null) {
			WifiServiceManager.getInstance().startService(getActivity());
		}
	}

	@Override
	public void setTitle(TextView title) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for MusicAdapter.newView, which inflates each row with this inflater.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_localmusic_list, null);
		initGridView(view);

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registered per view and unregistered in onDestroyView, so the receiver lives exactly as
		// long as the view.
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the cursor reference and destroys loader 0, the same id that initMusicLoader uses.
		cursor = null;
		getLoaderManager().destroyLoader(0);
	}

	/**
	 * Sets every flag to value, then calls notifyDataSetChanged so that getView reapplies the
	 * checkboxes; before the first load isSelect is null and only the redraw is attempted.
	 */
	private void selectAll(boolean value) {
		if (isSelect != null) {
			isSelectAll = value;
			int size = isSelect.length;
			for (int i = 0; i < size; i++) {
				isSelect[i] = value;
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void initGridView(View v) {
		loading = (TextView) v.findViewById(R.id.loading);
		transparent_view = v.findViewById(R.id.transparent_view);

		listview = (ListView) v.findViewById(R.id.listview);
		wifi_setting = (TextView) v.findViewById(R.id.wifi_setting);
		// Must run after wifi_setting is assigned, because it shows or hides that view.
		wifiStatusChange();
		wifi_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On SDK versions above 10 this opens the general settings screen; on older ones
				// it opens the wireless settings screen.
				if (Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}

			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position check guards against a list longer than the flag array; the
				// checkbox is set here directly because the adapter is not refreshed.
				if (isSelect != null && position < isSelect.length) {
					isSelect[position] = !isSelect[position];
					CheckBox cb = (CheckBox) v.findViewById(R.id.offlinemap_cb);
					cb.setChecked(isSelect[position]);
				}
			}
		});
		send_btn = (Button) v.findViewById(R.id.send_btn);
		send_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three outcomes: with no HUD connection it only shows a toast; with no UDP
				// service it starts one and asks the user to retry; otherwise it collects the
				// checked files.
				if (ToolUtils.isConnHUD(getActivity().getApplicationContext())) {
					if (WifiServiceManager.getInstance().getUdpService() == null) {
						WifiServiceManager.getInstance().startService(getActivity());
						Toast.makeText(getActivity(), "正在连接HUD，请稍候重试", Toast.LENGTH_SHORT).show();
					} else {
						// -1: nothing selected, 0: at least one file queued, 1: selected files missing
						int hasSend = -1;
						if (isSelect != null && cursor != null) {
							int size = isSelect.length;
							final ArrayList<BaseFileInfo> sendList = new ArrayList<BaseFileInfo>();
							for (int i = 0; i < size; i++) {
								if (isSelect[i]) {
									// Cursor positions match list positions, so flag i reads
									// cursor row i; a row the cursor cannot reach is skipped.
									if (!cursor.moveToPosition(i)) {
										continue;
									}
									String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
									File file = new File(path);
									// Any existing file sets hasSend to 0, and a missing file sets
									// it to 1 only while it is still -1. So flags for [missing,
									// present] end at 0, and [missing, missing] end at 1.
									if (file.exists()) {
										BaseFileInfo f = new BaseFileInfo();
										f.name = file.getName();
										f.path = file.getPath();
										// Each file's callback has empty bodies; results are
										// handled only through the sendPrepare callback below.
										f.callback = new UdpRequestCallback() {

											@Override
											public void succ() {
											}

											@Override
											public void faill() {
											}
										};
										sendList.add(f);
										hasSend = 0;
									} else if (hasSend < 0)
										hasSend = 1;
								}
							}

							// The transfer is announced with the number of files found, for
							// example 2 when three were checked and one was missing from disk.
							if (hasSend == 0) {
								WifiServiceManager.getInstance().getUdpService()
										.sendPrepare("", 0, sendList.size(), new UdpRequestCallback() {

											@Override
											public void succ() {
												// After preparation succeeds, the files go out in
												// order, each tagged with its index and the total,
												// for example index 0 and 1 of total 2.
												int size = sendList.size();
												for (int j = 0; j < size; j++) {
													BaseFileInfo f = sendList.get(j);
													f.index = j;
													f.total = size;
													WifiServiceManager.getInstance().getUdpService().sendMusic(f);
												}
											}

											@Override
											public void faill() {
												// The toast is posted through send_btn's view queue
												// so it is shown on the UI thread.
												send_btn.post(new Runnable() {

													@Override
													public void run() {
														Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
													}
												});
											}
										});
							}
						}
						// The toast reflects only hasSend as computed above and is shown as soon
						// as sendPrepare has been called.
						if (hasSend == 0) {
							Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
						} else if (hasSend == 1) {
							Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "没有选择传送的文件", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(getActivity(), "请先连接HUD设备的WiFi热点", Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (adapter != null) {
			listview.setAdapter(adapter);
		}
	}

	/**
	 * Reacts only to Wi-Fi network-state broadcasts whose state is CONNECTED or DISCONNECTED;
	 * other states leave the banner unchanged.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
							&& (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.DISCONNECTED)) {
						Log.i("wificonn", "wifiStatusChange   121 " + networkInfo.toString());
						wifiStatusChange();
					}
				}
			}
		}

	};

	/**
	 * Hides the banner while connected to the HUD; otherwise shows the settings text with its last
	 * four characters in red. It is synchronized on the fragment because both setup and the
	 * receiver call it.
	 */
	private synchronized void wifiStatusChange() {
		if (ToolUtils.isConnHUD(getActivity().getApplicationContext())) {
			wifi_setting.setVisibility(View.GONE);
			Log.i("wificonn", "wifi_setting   gone   359");
		} else {
			String resStr = getResources().getString(R.string.wifi_setting);
			SpannableStringBuilder style = new SpannableStringBuilder(resStr);
			ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
			// The span covers the final four characters; for a 10-character string it runs from
			// index 6 to 10.
			style.setSpan(redForegroundColorSpan, resStr.length() - 4, resStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			wifi_setting.setText(style);
			wifi_setting.setVisibility(View.VISIBLE);
			Log.i("wificonn", "wifi_setting   visible   368");
		}
	}

	private void initMusicLoader() {
		getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				// only audio files larger than about 1 MB
				String select = "(" + MediaStore.Audio.Media.SIZE + ">" + 1048579 + " " + ")";
				// A null projection returns all columns, so the DATA and DISPLAY_NAME columns read
				// later are present; rows are sorted by display name.
				CursorLoader loader = new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
						select, null, MediaStore.Audio.Media.DISPLAY_NAME);
				return loader;
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
				// The first result builds the adapter, which also creates isSelect; later results
				// go through swapCursor, which resizes the flags.
				if (cursor != null) {
					LocalMusicList.this.cursor = cursor;
					if (adapter == null) {
						adapter = new MusicAdapter(getActivity(), cursor, true);
						listview.setAdapter(adapter);
					} else {
						adapter.swapCursor(cursor);
					}
				}
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {

			}
		});
	}

	/**
	 * Chains three animations. The send button rotates and then plays a translate-and-fade. The
	 * list plays ViewAnimationCamera and shows the transparent overlay when it ends. The loading
	 * text fades in. When the button's second animation ends, the overlay is hidden and the list
	 * and loading animations are cleared.
	 */
	public void startSendAnima() {
		Animation anima = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_scale);
		final Animation up_translate_alpha = AnimationUtils.loadAnimation(getActivity(), R.anim.up_translate_alpha);
		anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				send_btn.startAnimation(up_translate_alpha);
			}
		});
		up_translate_alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				transparent_view.setVisibility(View.GONE);
				listview.clearAnimation();
				loading.setVisibility(View.INVISIBLE);
				loading.clearAnimation();

			}
		});
		send_btn.startAnimation(anima);
		ViewAnimationCamera an = new ViewAnimationCamera();
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				transparent_view.setVisibility(View.VISIBLE);
			}
		});
		listview.startAnimation(an);
		final Animation alphain = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);
		loading.setVisibility(View.VISIBLE);
		loading.startAnimation(alphain);

	}

	/**
	 * Binds display names in bindView; checkbox state is applied in getView instead, because only
	 * getView receives the position that indexes isSelect.
	 */
	class MusicAdapter extends CursorAdapter {

		public MusicAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			// The array is sized from the initial cursor, and every row starts unchecked.
			isSelect = new boolean[c.getCount()];
		}

		@Override
		public Cursor swapCursor(Cursor newCursor) {
			// resize the selection array, keeping the selections of positions that still exist
			if (isSelect != null) {
				boolean[] old = isSelect;
				isSelect = new boolean[newCursor.getCount()];
				// Flags follow positions, not tracks. With 5 old flags and a new cursor of 3 rows,
				// the first 3 are kept; with 7 rows, all 5 are copied and the last 2 start false.
				if (isSelect.length > old.length) {
					System.arraycopy(old, 0, isSelect, 0, old.length);
				} else {
					System.arraycopy(old, 0, isSelect, 0, isSelect.length);
				}
			}
			return super.swapCursor(newCursor);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView name = (TextView) view.findViewById(R.id.offlinemap_tv);
			String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
			if (TextUtils.isEmpty(displayName)) {
				// An empty or null display name is shown as "unknown".
				displayName = "unknown";
			}
			name.setText(displayName);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.offlinemap_list_item, null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			CheckBox cb = (CheckBox) view.findViewById(R.id.offlinemap_cb);
			// The checkbox is set on every call, so a recycled row view does not keep the previous
			// row's state.
			if (isSelect != null && position < isSelect.length) {
				cb.setChecked(isSelect[position]);
			}
			return view;
		}
	}
}
