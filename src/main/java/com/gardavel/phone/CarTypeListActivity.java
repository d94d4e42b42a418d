/*
 * Lets the user pick a car in two steps on one list: first the car types for the brand passed in
 * the "carName" extra, then the car names of the chosen type, which go back to the caller as the
 * activity result. Each network callback stores the parsed CarInfo and posts a message code. The
 * handler then puts a fresh adapter on the list. The isShowCarType flag records which step is on
 * screen and decides what item clicks and the back key do.
 */
package com.gardavel.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.app.App;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.CarInfo;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;

public class CarTypeListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "CarTypeListActivity";
	private boolean debug = RegisterActivity.debug;
	
	private ListView carTypeListView = null;
	
	private TextView title_tv;
	private Button btn_back;

	/**
	 * Codes run from 0 to 5. Only MSG_LOAD, MSG_LOADED, MSG_LOADED_CARNAME and MSG_DIALOG_DISSMISS
	 * have a case in handleMessage.
	 */
	private static final int MSG_ERROR = 0;
	private static final int MSG_LOAD = MSG_ERROR+1;
	private static final int MSG_LOADED = MSG_ERROR+2;
	private static final int MSG_DIALOG = MSG_ERROR+3;
	private static final int MSG_DIALOG_DISSMISS = MSG_ERROR+4;
	private static final int MSG_LOADED_CARNAME = MSG_ERROR+5;
	
	String carBrand;
	
	/**
	 * Holds the last type-list response. It is kept while the name step is shown, so back can show
	 * the type list again without a new request.
	 */
	CarInfo mCarInfo;
	/**
	 * Holds the last name-list response. A successful parse on a later type click replaces it.
	 */
	CarInfo mCarNames;
	
	/**
	 * True while the type list is on screen. It starts false and only becomes true once a
	 * non-empty type list is shown, so until then back reposts MSG_LOADED instead of finishing.
	 */
	boolean isShowCarType;
	
	/**
	 * Holds the type text of the clicked type row. It is later put in front of the chosen name in
	 * the result.
	 */
	String carType;
	
	private EfficientAdapter adapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_type_list);
		initView();
		
		carBrand = getIntent().getStringExtra("carName");
		
		// Starts the type request through MSG_LOAD only after the views and carBrand are set,
		// because getCarTypeList reads carBrand.
		handler.sendEmptyMessage(MSG_LOAD);
	}

	private void initView() {
		carTypeListView = (ListView)findViewById(R.id.myListView);
		
		btn_back = (Button)findViewById(R.id.btn_back);
		title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText("选择车型");
		
		btn_back.setOnClickListener(this);
		carTypeListView.setOnItemClickListener(this);
	}
	
	/**
	 * Requests the types for carBrand. Only a response with code 238 and non-null data is handled:
	 * a failed parse or a non-zero retCode shows a toast and leaves the list as it is, and other
	 * codes are ignored. With no network, a settings dialog is shown and no request is sent.
	 */
	private void getCarTypeList() {
		if (ToolUtils.checkNetwork(this)) {
			ToolUtils.hideImputMethode(this);
			HttpNetWorkCenter.getInstance().getCarTypeList(carBrand, new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if (238 == reNet && data != null) {
						DataCenterLog.i(TAG, "data:" + new String(data));
						mCarInfo = CarInfo.parseCarInfoData(new String(data));
						if (mCarInfo == null) {
							App.showToast("获取数据失败");
						} else {
							if (mCarInfo.retCode == 0) {
								Log.i(TAG, "" + mCarInfo.carinfoList.size());
								handler.sendEmptyMessage(MSG_LOADED);
							} else {
								App.showToast(mCarInfo.message);
							}
						}
					}
				}
			});
		} else {
			ToolUtils.showNetWorkSetDialog(this);
		}
	}
	
	
	/**
	 * Follows the same flow as getCarTypeList, but keys the request on the clicked type's typeId,
	 * stores the result in mCarNames and posts MSG_LOADED_CARNAME.
	 */
	private void getCarNameList(String typeId) {
		if (ToolUtils.checkNetwork(this)) {
			ToolUtils.hideImputMethode(this);
			HttpNetWorkCenter.getInstance().getCarNameList(typeId, new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if (238 == reNet && data != null) {
						DataCenterLog.i(TAG, "data:" + new String(data));
						mCarNames = CarInfo.parseCarInfoData(new String(data));
						if (mCarNames == null) {
							App.showToast("获取数据失败");
						} else {
							if (mCarNames.retCode == 0) {
								Log.i(TAG, "" + mCarNames.carinfoList.size());
								handler.sendEmptyMessage(MSG_LOADED_CARNAME);
							} else {
								App.showToast(mCarNames.message);
							}
						}
					}
				}
			});
		} else {
			ToolUtils.showNetWorkSetDialog(this);
		}
	}
	
	//消息处理
	private final Handler handler = new Handler() {
		// A Handler built with no looper uses the thread that constructs the activity, so all
		// adapter and list changes happen there. The network callbacks only store data and post
		// codes.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD:
				handler.sendEmptyMessage(MSG_DIALOG);
				getCarTypeList();
				break;
			case MSG_DIALOG_DISSMISS:
				// Only the two loaded cases send this code, and both set adapter first, so adapter
				// is non-null here.
				adapter.notifyDataSetChanged();
				break;
			case MSG_LOADED:
				// A missing or empty list leaves the current adapter and flag unchanged. Back from
				// the name step also lands here and rebuilds the adapter over the cached mCarInfo.
				if (mCarInfo != null && mCarInfo.carinfoList.size() != 0) {
					isShowCarType = true;
					adapter = new EfficientAdapter(CarTypeListActivity.this, mCarInfo.carinfoList);
					carTypeListView.setAdapter(adapter);
					handler.sendEmptyMessage(MSG_DIALOG_DISSMISS);
				}
				break;
				case MSG_LOADED_CARNAME:
				// If the name list is empty, the type list stays and isShowCarType stays true, so
				// clicking another type simply sends a new request.
				if (mCarNames != null && mCarNames.carinfoList.size() != 0) {
					isShowCarType = false;
					adapter = new EfficientAdapter(CarTypeListActivity.this, mCarNames.carinfoList);
					carTypeListView.setAdapter(adapter);
					handler.sendEmptyMessage(MSG_DIALOG_DISSMISS);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The cast holds because EfficientAdapter.getItem returns the CarItem at that position.
		CarInfo.CarItem item = (CarInfo.CarItem)parent.getItemAtPosition(position);
		if (isShowCarType) {
			carType = item.carType;
			getCarNameList(item.typeId);
		} else {
			Intent intent = new Intent(this, CarInfoListActivity.class);
			// Joins type and name with no separator. For example, carType "A4" and carName "2.0T"
			// give "A42.0T".
			intent.putExtra("carType", carType+item.carName);
			intent.putExtra("carTypeId", item.carId);
			// The intent is delivered only as the result to the activity that started this one.
			// The class named on it is not launched here.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			onBackBtnClick();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackBtnClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * From the name step, goes back to the cached type list. From the type step, closes the screen
	 * without setting a result.
	 */
	private void onBackBtnClick() {
		if (isShowCarType) {
			finish();
		} else {
			handler.sendEmptyMessage(MSG_LOADED);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 1 with RESULT_OK closes this screen too.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	
	/**
	 * Wraps whichever CarItem list is current. Each step builds a new adapter instead of changing
	 * this one's list.
	 */
	private class EfficientAdapter extends BaseAdapter  {
		private LayoutInflater mInflater;
		
		private ArrayList<CarInfo.CarItem> carTypeList = null;
		
		public EfficientAdapter(Context context, ArrayList<CarInfo.CarItem> carTypeList) {
			mInflater = LayoutInflater.from(context);
			this.carTypeList = carTypeList;
		}
		
		public int getCount() {
			return carTypeList.size();
		}

		public CarInfo.CarItem getItem(int position) {
			return carTypeList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {
			TextView text_name;
			TextView test_name_other;
		}
		
		/**
		 * Reuses row views through a ViewHolder kept in the view tag. A row shows carType when it
		 * is non-empty and carName otherwise, so one row layout serves both steps.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i(TAG, "====================================position==>"+position);
			
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.name_icon_item, null);
				holder = new ViewHolder();
				holder.text_name = (TextView)convertView.findViewById(R.id.text_name);
				holder.test_name_other = (TextView)convertView.findViewById(R.id.text_name_other);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(carTypeList != null && carTypeList.size() > 0){
				if (TextUtils.isEmpty(carTypeList.get(position).carType)) {
					holder.text_name.setText(carTypeList.get(position).carName);
				} else {
					holder.text_name.setText(carTypeList.get(position).carType);
				}
			}
			
			return convertView;
		}
	}
}
