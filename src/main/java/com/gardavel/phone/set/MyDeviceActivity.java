/*
 * Shows and edits the signed-in user's bound device inside a fragment. On creation it puts the
 * user id and device serial into a shared list of HTTP parameters, fills the fixed user fields and
 * requests the device list. The network callback hands that list to a Handler, which runs updateUI
 * to fill the views from the first device. The mobile and car-type rows open other screens whose
 * results land in onActivityResult, and the plate opens a province picker and then an input
 * dialog. Each accepted change ends in saveDeviceInfo, which posts the accumulated parameter list.
 */
package com.gardavel.phone.set;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.datacenter.aidl.HttpParam;
import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.CarInfoListActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.account.ModifyPhone;
import com.gardavel.phone.app.App;
import com.gardavel.phone.binding.UnBindDeviceActivity;
import com.gardavel.phone.home.BaseFragment;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.MyDeviceInfo;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.ProvinceCityCodeChooiceDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceActivity extends BaseFragment implements View.OnClickListener {
	TextView my_device_nickname, my_device_userid;// 固定设备信息
	TextView device_mobile;// 绑定的手机号码
	TextView device_name, device_active_time;// 设备名称、激活时间
	TextView device_car_type;// 汽车类别
	TextView device_car_no;// 汽车车牌
	/**
	 * Car type id returned by the car list screen. It stays null until one is chosen, and
	 * saveDeviceInfo sends it as carId only once it is set.
	 */
	String carTypeId;
	LinearLayout unbind_device;// 解绑设备

	View parentView;// 父视图
	private final String TAG = "MyDeviceActivity";
	ProvinceCityCodeChooiceDialog proviceDialog;// 车牌省市自治区选择窗口类

	public final int MSG_DATA_LAODING = 3;
	public final int MSG_DATA_LAODED = 4;
	/**
	 * Parameters posted by saveDeviceInfo. Entries are never removed, so each save resends every
	 * key added so far, with values updated in place by hasAddHttParam.
	 */
	ArrayList<HttpParam> params = new ArrayList<HttpParam>();
	/**
	 * Devices from the last successful query; only the entry at index 0 is shown or compared
	 * against.
	 */
	public ArrayList<MyDeviceInfo.DeviceItem> mDeviceList = new ArrayList<MyDeviceInfo.DeviceItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.activity_my_device, null);
		initView();
		// Without user info nothing is added or requested, so params stays empty and the views
		// keep their layout text.
		if (getUserIfo() != null) {
			hasAddHttParam("userId",
					String.valueOf(getUserIfo().userInfo.userid));// 设置用户id，以便更新用户信息
			if (!TextUtils.isEmpty(getUserIfo().sn)) {
				hasAddHttParam("sn", getUserIfo().sn);// 设置设备编号，以便更新用户信息
			}
			my_device_nickname.setText(getUserIfo().userInfo.nickname);
			my_device_userid.setText(String.valueOf(getUserIfo().userInfo.userid));
			getDeviceInfoByUserId(getUserIfo().sn,
					String.valueOf(getUserIfo().userInfo.userid));
		}
		return parentView;
	}



	/**
	 * 视图初始化
	 */
	public void initView() {

		my_device_nickname = ((TextView) parentView
				.findViewById(R.id.my_device_nickname));
		my_device_userid = ((TextView) parentView
				.findViewById(R.id.my_device_userid));
		// 设备信息
		device_name = ((TextView) parentView.findViewById(R.id.device_name));
		device_active_time = ((TextView) parentView
				.findViewById(R.id.device_active_time));
		device_car_type = ((TextView) parentView
				.findViewById(R.id.device_car_type));
		device_car_no = ((TextView) parentView.findViewById(R.id.device_car_no));
		device_mobile = ((TextView) parentView.findViewById(R.id.device_mobile));
		unbind_device = (LinearLayout) parentView.findViewById(R.id.unbind_device);
		parentView.findViewById(R.id.device_car_type_layout).setOnClickListener(
				this);

		device_car_no.setOnClickListener(this);
		unbind_device.setOnClickListener(this);
		parentView.findViewById(R.id.modify_mobile).setOnClickListener(this);
	}

	/**
	 * Fills the device views from the first device only; a null or empty list leaves them
	 * untouched. Dates keep just their first ten characters, and an empty plate number keeps the
	 * plate view's current text instead of clearing it.
	 */
	public void updateUI() {
		if ((mDeviceList == null) || (mDeviceList.size() == 0)) {
			return;
		}
		device_name.setText(mDeviceList.get(0).gsmsn);
		String bindTime = mDeviceList.get(0).bindTime;
		if ((bindTime != null) && (!bindTime.equals(""))) {
			bindTime = bindTime.substring(0, 10);
		}
		device_active_time.setText(bindTime);
		String serviceEndTime = mDeviceList.get(0).serviceEndTime;
		if ((serviceEndTime != null) && (!serviceEndTime.equals(""))) {
			serviceEndTime = serviceEndTime.substring(0, 10);
		}
		device_car_type.setText(mDeviceList.get(0).carType);
		String car_no = mDeviceList.get(0).carNo;
		if (!TextUtils.isEmpty(car_no)) {
			device_car_no.setText(car_no);
		}
		device_mobile.setText(mDeviceList.get(0).mobile);
	}



	/**
	 * Built with the default constructor, so messages are handled on the thread that created the
	 * fragment, not on whatever thread the network callback runs on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case MSG_DATA_LAODED:
					updateUI();
					break;
				default:
					break;
			}

		}
	};

	/**
	 * 获取设备信息
	 *
	 * @param sn
	 */
	public void getDeviceInfoByUserId(String sn, String userId) {
		// With no network, the network settings dialog is shown and no request is made.
		if (ToolUtils.checkNetwork(getActivity())) {
			HttpNetResult callback = new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					// Any response other than reNet 238 with a body is ignored with no toast.
					if (238 == reNet && data != null) {
						DataCenterLog.i(TAG, new String(data));
						MyDeviceInfo mMyDeviceInfo = MyDeviceInfo
								.parseDeviceInfoData(new String(data));
						if (mMyDeviceInfo == null) {
							App.showToast("获取数据失败");
						} else {

							// retCode 0 replaces the device list and schedules updateUI with zero
							// delay; any other code shows the server's message instead.
							if (mMyDeviceInfo.retCode == 0) {
								mDeviceList = mMyDeviceInfo.deviceList;
								mHandler.sendEmptyMessageDelayed(MSG_DATA_LAODED, 0);
							} else {
								App.showToast(mMyDeviceInfo.message);
							}
						}
					}
				}
			};
			HttpNetWorkCenter.getInstance().getDeviceInfoByUserId(sn, userId,
					callback);
		} else {
			ToolUtils.showNetWorkSetDialog(getActivity());
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.modify_mobile:// 修改电话
				Intent intent = new Intent(getActivity(), ModifyPhone.class);
				// Request codes 2003 and 2001 are matched in onActivityResult, while the unbind
				// screen's result is handled there through its result code.
				startActivityForResult(intent, 2003);
				break;

			case R.id.unbind_device:// 解绑设备
				Intent unbing_intent = new Intent(getActivity(),
						UnBindDeviceActivity.class);
				startActivityForResult(unbing_intent,
						2002);
				break;

			case R.id.device_car_no:// 车牌号
				showProvinceCityCodeDialog();
				break;
			case R.id.device_car_type_layout:// 车型
				Intent carTypeIntent = new Intent(getActivity(), CarInfoListActivity.class);
				startActivityForResult(carTypeIntent, 2001);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data intent skips both save branches and falls through to the
		// result-code check. The mobile change is stored under whatever key the ModifyPhone screen
		// returns.
		if (requestCode == 2003 && data != null) {
			String key = data.getStringExtra("key");
			String value = data.getStringExtra("value");
			hasAddHttParam(key, value);
			device_mobile.setText(data.getStringExtra("value"));
			saveDeviceInfo();

		} else if (requestCode == 2001 && data != null) {
			device_car_type.setText(data.getStringExtra("carInfo"));
			carTypeId = data.getStringExtra("carTypeId");
			Log.i(TAG, "carTypeId:" + carTypeId);
			saveDeviceInfo();
		} else if (resultCode == 2) {// 解除绑定
			getActivity().finish();
		}
	}

	/**
	 * 设置http post请求的参数
	 *
	 * @param key
	 * @param value
	 */
	private void hasAddHttParam(String key, String value) {
		// Replaces the value of every entry whose name equals key and appends a new entry only
		// when none matched. For example, calling it with carNum twice leaves one carNum entry
		// holding the second value.
		int size = params.size();
		boolean hasAdd = false;
		HttpParam temp;
		for (int i = 0; i < size; i++) {
			temp = params.get(i);
			if (temp.getName().equals(key)) {
				hasAdd = true;
				temp.setValue(value);
			}
		}
		if (!hasAdd) {
			params.add(new HttpParam(key, value));
		}
	}

	/**
	 * 保存设备信息
	 */
	protected void saveDeviceInfo() {
		// The plate is read from the view, so the text set by editContent or updateUI is what gets
		// compared.
		String carno = device_car_no.getText().toString();
		// carNum is added only when the plate differs from the loaded device's plate, or when no
		// device is loaded. Once added, it stays in params for later saves.
		if (mDeviceList != null && mDeviceList.size() > 0) {
			if (!carno.equals(mDeviceList.get(0).carNo)) {
				hasAddHttParam("carNum", carno);
			}
		} else {
			hasAddHttParam("carNum", carno);
		}

		if (carTypeId != null) {
			hasAddHttParam("carId", carTypeId);
		}

		// params starts with userId (and sn when known), so more than one entry is needed to send.
		// For example, userId plus carId gives size 2 and a request.
		if (params != null && params.size() > 1) {
			ToolUtils.showProgress(getActivity(), "正在保存设备信息");
			HttpNetResult callback = new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					// The progress indicator is closed first so it goes away on every outcome,
					// including JSON parse failures.
					ToolUtils.closeProgress();
					if (data != null) {
						try {
							JSONObject obj = new JSONObject(new String(data));
							String resultCode = obj
									.getString("retCode");
							String msg = obj
									.getString("message");
							if (!"0".endsWith(resultCode)) {
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getActivity(), "保存设备信息成功",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "保存设备信息失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "保存设备信息失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			HttpNetWorkCenter.getInstance().updUserInfo(params, callback);
		}
	}

	/**
	 * 显示省市自治区汉字编码选择对话框
	 */
	private void showProvinceCityCodeDialog() {
		// The dialog is built once and reused; its listener opens the plate input dialog filled
		// with the chosen prefix.
		if (proviceDialog == null) {
			proviceDialog = new ProvinceCityCodeChooiceDialog(getActivity(),
					new ProvinceCityCodeChooiceDialog.FrushProvientCitycodeListener() {

						@Override
						public void onFrushProvientCitycode(
								String provientCitycode) {
							editContent(device_car_no, provientCitycode);
						}
					});
		}
		String text = device_car_no.getText().toString();
		// The first two characters of the current plate are passed as the preselected prefix;
		// shorter text passes an empty string.
		if (text.length() >= 2) {
			proviceDialog.showDialog(parentView, text.substring(0, 2));
		} else {
			proviceDialog.showDialog(parentView, "");
		}

	}

	/**
	 * 检查是否填写设备信息
	 *
	 * @return -1：信息不完善 0 通过
	 */
	private int checkSaveInfo() {
		// Returns 0 only when car type, plate and mobile are all non-empty. Otherwise it shows a
		// toast for the first missing one, checked in that order, and returns -1.
		int i = -1;
		String carNo = device_car_no.getText().toString();
		String carType = device_car_type.getText().toString();
		String carMobile = device_mobile.getText().toString();
		Log.i(TAG,
				"device_car_type.getText().toString():"
						+ device_car_type.getText().toString());
		if (carType != null && !carType.equals("")) {
			if (carNo != null && carNo.length() != 0) {
				if (carMobile == null || carMobile.length() == 0) {
					App.showToast(getResources().getString(
							R.string.terminal_bind_mobile));
				} else {
					i = 0;
				}
			} else {
				App.showToast(getResources().getString(
						R.string.terminal_bind_car_num));
			}
		} else {
			App.showToast(getResources()
					.getString(R.string.terminal_bind_car_type));
		}
		return i;
	}

	/**
	 * 编辑车牌号
	 */
	private void editContent(final TextView tv, String carNoStartChar) {
		if (tv == null) {
			return;
		}
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_item_input, null);
		final EditText et = (EditText) view.findViewById(R.id.dialog_et);
		et.setText(carNoStartChar);

		ToolUtils.showDialog(getActivity(), R.string.modify_car_no, view,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = et.getText().toString();
						if (TextUtils.isEmpty(text)) {
							App.showToast(R.string.no_empty);
						} else {
							// Accepts exactly seven characters: one CJK ideograph in the range
							// U+4E00 to U+9FA5, one Latin letter, then five letters or digits. A
							// match updates the plate view and saves at once.
							if (text.matches("[\u4E00-\u9FA5][a-zA-Z][a-zA-Z0-9]{5}")) {
								tv.setText(text);
								saveDeviceInfo();
							} else {
								App.showToast(R.string.input_succ_car_no);
								// An invalid plate returns without calling dismiss.
								return;
							}
						}
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void setTitle(TextView title) {
		// The host calls this after each switch to this fragment, because the title view belongs
		// to the host.
		title.setText(R.string.device_info);

	}

}
