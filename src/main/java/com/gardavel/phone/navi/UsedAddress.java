/*
 * Shows the user's saved home and company addresses and lets the user add, change or delete them
 * on the server. onCreate loads every address, and addUesdAddrView turns each record into a row
 * under the home or the company container. At most one row of each kind is kept, and homeHolder
 * and companyHolder track those rows. Tapping home or company opens PoiSearchActivity with request
 * code 1 or 2. The picked place is then saved as a new record when that holder is null, or sent as
 * an update when it is set. A successful delete removes the row and clears the holder, so the next
 * pick saves a new record.
 */
package com.gardavel.phone.navi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.netcenter.entry.UsedAddressACK;
import com.gardavel.phone.tools.ToolUtils;

public class UsedAddress extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usedaddress);
		// The inflater and the containers from initViews must exist before the load request,
		// because its callback inflates rows into them.
		inflater = LayoutInflater.from(this);
		initTitleBar();
		initViews();
		requestQueryUserAllAddress();
	}

	/**
	 * Sends the user id; on a zero retCode each record goes through addUesdAddrView, which drops
	 * records that are not manual home or company entries, or whose kind already has a row.
	 */
	private void requestQueryUserAllAddress() {
		if (getUserIfo() != null) {
			ToolUtils.showProgress(this, "正在加载常用地址");
			HttpNetWorkCenter.getInstance().queryUserAllAddress(
					String.valueOf(getUserIfo().userInfo.userid),
					new HttpNetResult() {

						@Override
						public void onResult(int callingId, int reNet,
								byte[] data) {
							ToolUtils.closeProgress();
							if (data != null) {
								UsedAddressACK ack = HttpResultParser
										.paserUserAddress(new String(data));
								if (ack.retCode == 0) {
									int size = ack.datas.size();
									for (int i = 0; i < size; i++) {
										addUesdAddrView(ack.datas.get(i));
									}
								} else {
									Toast.makeText(UsedAddress.this,
											ack.message, Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(UsedAddress.this, "服务器或网络异常",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}

	}

	/**
	 * These two containers receive the inflated rows, and requstDelUsedAddr compares a row's
	 * parent against them to know which holder to clear.
	 */
	LinearLayout home_root_ll;
	LinearLayout company_root_ll;
	/**
	 * A null holder means no row of that kind is shown; requestUserAddress uses this to choose
	 * between save and update.
	 */
	ViewHolder homeHolder;
	ViewHolder companyHolder;

	private void initViews() {
		home_root_ll = (LinearLayout) findViewById(R.id.home_root_ll);
		company_root_ll = (LinearLayout) findViewById(R.id.company_root_ll);
		findViewById(R.id.home_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPoi(1);
			}
		});
		findViewById(R.id.company_rl).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getPoi(2);
					}
				});
	}

	/**
	 * The request code doubles as the address type, with 1 for home and 2 for company, and
	 * requestUserAddress stores it into info.type.
	 */
	protected void getPoi(int requestCode) {
		Intent intent = new Intent(UsedAddress.this, PoiSearchActivity.class);
		intent.putExtra("flag", PoiSearchActivity.FLAG_REQUEST_GETPOINT);
		String city = "";
		if(App.mApplication.locResult!=null){
			city = App.mApplication.locResult.getCity();
		}
		intent.putExtra("city", city);
		startActivityForResult(intent, requestCode);
	}

	LayoutInflater inflater;

	private void initTitleBar() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("常用地址");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result Intent together with a logged-in user leads to a save or an
		// update; the request code decides which holder is passed.
		if (data != null&&getUserIfo()!=null) {
			if (requestCode == 1) {//家的地址
				requestUserAddress(requestCode, data, homeHolder);
			} else if (requestCode == 2) {//公司地址
				requestUserAddress(requestCode, data, companyHolder);
			}
		}
	}

	private void requestUserAddress(int requestCode, Intent data,
			ViewHolder holder) {
		// With no holder, a fresh record is built and saved; otherwise the holder's existing
		// record is changed in place before the update is sent, so it keeps its server id.
		if (holder == null) {
			UsedAddressACK.UsedAddressInfo info = new UsedAddressACK.UsedAddressInfo();
			info.lat = String.valueOf(data.getDoubleExtra("lat", 0.0));
			info.lng = String.valueOf(data.getDoubleExtra("lon", 0.0));
			info.name = data.getStringExtra("name");
			info.addr = data.getStringExtra("address");
			info.userid = String.valueOf(getUserIfo().userInfo.userid);
			info.type = requestCode;
			// Source 1 matters because addUesdAddrView shows only source 1 records, so the saved
			// address can get a row.
			info.source = 1;//手动加入的地址
			requstSaveUsedAddr(info);
		} else {
			holder.addressInfo.lat = String.valueOf(data.getDoubleExtra("lat",
					0.0));
			holder.addressInfo.lng = String.valueOf(data.getDoubleExtra("lon",
					0.0));
			holder.addressInfo.name = data.getStringExtra("name");
			holder.addressInfo.addr = data.getStringExtra("address");
			holder.addressInfo.userid = String.valueOf(getUserIfo().userInfo.userid);
			holder.addressInfo.type = requestCode;
			holder.addressInfo.source = 1;
			requstUpdateUsedAddr(holder);
		}
	}

	/**
	 * Links a row's title view and delete button to its record, so an update can relabel the row
	 * and a delete can find it.
	 */
	class ViewHolder {
		TextView tv_title;
		Button btn_del;
		UsedAddressACK.UsedAddressInfo addressInfo;
	}

	/**
	 * 新增用户常用的地址
	 * 
	 * @param info
	 */
	private void requstSaveUsedAddr(final UsedAddressACK.UsedAddressInfo info) {
		ToolUtils.showProgress(this, "正在保存地址");
		HttpNetWorkCenter.getInstance().saveUserAddress(info.userid,String.valueOf(info.type), info.name, info.addr, info.lat, info.lng, new HttpNetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				ToolUtils.closeProgress();
				if (data != null) {
					BaseInfo ret = HttpResultParser.paserResponse(new String(data));
					if (ret.retCode == 0) {// 保存成功
						// The server returns the new record id in dataStr; the row is added only
						// when that id parses, so an empty or non-numeric id leaves no row and
						// shows no message.
						if(!TextUtils.isEmpty(ret.dataStr)){
							try {
								info.id = Integer.parseInt(ret.dataStr);
								addUesdAddrView(info);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					} else {
						Toast.makeText(UsedAddress.this, ret.message,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UsedAddress.this, "服务器或网络异常",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Sends the id taken from the earlier load or save; on success the title shows the new name
	 * directly, without the fall back to the address that addUesdAddrView uses.
	 */
	private void requstUpdateUsedAddr(final ViewHolder holder) {
		ToolUtils.showProgress(this, "正在修改地址");
		HttpNetWorkCenter.getInstance().updateUserAddress(
				String.valueOf(holder.addressInfo.id),
				holder.addressInfo.userid,
				String.valueOf(holder.addressInfo.type),
				holder.addressInfo.name, 
				holder.addressInfo.addr,
				holder.addressInfo.lat, 
				holder.addressInfo.lng, 
				new HttpNetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						ToolUtils.closeProgress();
						if (data != null) {
							BaseInfo ret = HttpResultParser.paserResponse(new String(data));
							if (ret.retCode == 0) {// 修改成功
									holder.tv_title.setText(holder.addressInfo.name);
							} else {
								Toast.makeText(UsedAddress.this, ret.message,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(UsedAddress.this, "服务器或网络异常",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	private void requstDelUsedAddr(String userId, String addressId,
			final LinearLayout parent, final View child) {
		ToolUtils.showProgress(this, "正在删除");
		HttpNetWorkCenter.getInstance().deleteUserAddress(userId, addressId,
				new HttpNetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						ToolUtils.closeProgress();
						if (data != null) {
							BaseInfo ret = HttpResultParser.paserResponse(new String(data));
							if (ret.retCode == 0) {// 删除成功
								// Clearing the matching holder after removal lets the next pick
								// for that kind save a new record instead of updating the deleted
								// one.
								parent.removeView(child);
								if(parent == company_root_ll){
									companyHolder = null;
								}else if(parent == home_root_ll){
									homeHolder = null;
								}
							} else {
								Toast.makeText(UsedAddress.this, ret.message,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(UsedAddress.this, "服务器或网络异常",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	private void addUesdAddrView(final UsedAddressACK.UsedAddressInfo temp) {
		View view = inflater.inflate(R.layout.layout_usedadress_item, null);
		TextView tv = (TextView) view.findViewById(R.id.addr_tv);
		// The name is preferred as the label, and the address is shown when the name is empty.
		if(!TextUtils.isEmpty(temp.name)){
			tv.setText(temp.name);
		}else{
			tv.setText(temp.addr);
		}
		Button btn_del = (Button) view.findViewById(R.id.btn_del);
		// A home record gets a row only if no home row exists yet; a second home record in the
		// same load is skipped without a view.
		if (temp.type == 1&&temp.source==1) {//家
			if (homeHolder == null) {
				homeHolder = new ViewHolder();
				homeHolder.tv_title = tv;
				homeHolder.btn_del = btn_del;
				homeHolder.addressInfo = temp;
				home_root_ll.addView(view);
				btn_del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button's grandparent is passed as the child to remove from
						// home_root_ll, so what gets removed depends on how the button is nested
						// in the item layout.
						View child = (View) v.getParent();
						requstDelUsedAddr(temp.userid, String.valueOf(temp.id),
								home_root_ll, (View) child.getParent());
					}
				});
			}

		} else if (temp.type == 2&&temp.source==1) {//公司
			// Like the home branch, only the first manual company record gets a row and a delete
			// handler.
			if (companyHolder == null) {
				companyHolder = new ViewHolder();
				companyHolder.tv_title = tv;
				companyHolder.btn_del = btn_del;
				companyHolder.addressInfo = temp;
				company_root_ll.addView(view);
				btn_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						View child = (View) v.getParent();// 二级子
						requstDelUsedAddr(temp.userid,
								String.valueOf(temp.id), company_root_ll,
								(View) child.getParent());// 三级父。
					}
				});
			}
		}
	}

}
