/*
 * Shows a list of car brands and returns the brand plus a chosen car type to the caller. onCreate
 * posts MSG_LOAD to the main-thread handler, which requests the whole car type list. The reply
 * callback stores the result in mCarBrands and posts MSG_LOADED, and the handler then keeps the
 * first item of each brand for the list. Tapping a brand remembers it in carBrand and starts
 * CarTypeListActivity for a result. onActivityResult joins both answers and finishes with
 * RESULT_OK.
 */
package com.gardavel.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.app.App;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.CarInfo;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;

/**
 * 车辆品牌列表：选中品牌后进入CarTypeListActivity选择车型，
 * 选好的车型以carInfo、carTypeId返回给调用者
 */
public class CarInfoListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "CarInfoListActivity";

	/**
	 * Request code that onActivityResult matches to pick out the car type answer.
	 */
	private static final int REQUEST_CAR_TYPE = 1;

	/**
	 * Handler message codes: MSG_LOAD starts the request, and MSG_LOADED fills the list from
	 * mCarBrands.
	 */
	private static final int MSG_LOAD = 0;
	private static final int MSG_LOADED = 1;

	private ListView carBrandListView = null;
	private TextView title_tv;

	/**
	 * Last parsed reply, written by the network callback and read by the handler on MSG_LOADED.
	 */
	CarInfo mCarBrands;
	/**
	 * One item per brand, in the server's order.
	 */
	ArrayList<CarInfo.CarItem> brandList = new ArrayList<CarInfo.CarItem>();

	/**
	 * 选中的品牌，加在返回的车型前面
	 */
	String carBrand;

	private EfficientAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carbrand);
		initView();

		handler.sendEmptyMessage(MSG_LOAD);
	}

	private void initView() {
		carBrandListView = (ListView) findViewById(R.id.myListView);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("选择品牌");

		findViewById(R.id.btn_back).setOnClickListener(this);
		carBrandListView.setOnItemClickListener(this);
	}

	/**
	 * Asks for the car types of every brand (no brand given) and keeps one entry per brand.
	 */
	private void getCarBrandList() {
		if (ToolUtils.checkNetwork(this)) {
			HttpNetWorkCenter.getInstance().getCarTypeList("", new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					// A reply other than reNet 238 with data is dropped without a message, and the
					// list stays empty.
					if (238 == reNet && data != null) {
						DataCenterLog.i(TAG, "data:" + new String(data));
						mCarBrands = CarInfo.parseCarInfoData(new String(data));
						if (mCarBrands == null) {
							App.showToast("获取数据失败");
						} else {
							if (mCarBrands.retCode == 0) {
								Log.i(TAG, "" + mCarBrands.carinfoList.size());
								// The list is built in the handler rather than here; this Handler
								// was created on the main thread, so MSG_LOADED is handled there.
								handler.sendEmptyMessage(MSG_LOADED);
							} else {
								App.showToast(mCarBrands.message);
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
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD:
				getCarBrandList();
				break;
			case MSG_LOADED:
				// Deduplicates by brand in server order and keeps the first item of each brand:
				// items with brands X, X, Y give two rows, X and Y. brands serves only for the
				// contains check; an empty or missing reply leaves the list unchanged.
				if (mCarBrands != null && mCarBrands.carinfoList.size() != 0) {
					brandList.clear();
					ArrayList<String> brands = new ArrayList<String>();
					for (CarInfo.CarItem item : mCarBrands.carinfoList) {
						if (!brands.contains(item.carBrand)) {
							brands.add(item.carBrand);
							brandList.add(item);
						}
					}
					// The adapter holds brandList itself rather than a copy, so it shows whatever
					// that list contains.
					adapter = new EfficientAdapter(CarInfoListActivity.this, brandList);
					carBrandListView.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		CarInfo.CarItem item = (CarInfo.CarItem) parent.getItemAtPosition(position);
		carBrand = item.carBrand;
		Intent intent = new Intent(this, CarTypeListActivity.class);
		// CarTypeListActivity reads the brand from "carName".
		intent.putExtra("carName", carBrand);
		startActivityForResult(intent, REQUEST_CAR_TYPE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty answer leaves this screen open on the brand list, and carBrand
		// keeps the last tapped brand.
		if (requestCode == REQUEST_CAR_TYPE && resultCode == Activity.RESULT_OK && data != null) {
			// CarTypeListActivity answers with carType; the callers read carInfo.
			Intent intent = new Intent();
			// carInfo is the brand followed directly by the type with no separator, e.g. brand "A"
			// and type "B" give "AB".
			intent.putExtra("carInfo", carBrand + data.getStringExtra("carType"));
			intent.putExtra("carTypeId", data.getStringExtra("carTypeId"));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private ArrayList<CarInfo.CarItem> carBrandList = null;

		public EfficientAdapter(Context context, ArrayList<CarInfo.CarItem> carBrandList) {
			mInflater = LayoutInflater.from(context);
			this.carBrandList = carBrandList;
		}

		public int getCount() {
			return carBrandList.size();
		}

		public CarInfo.CarItem getItem(int position) {
			return carBrandList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView cartype_name;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a row is inflated, and its text view cached in a ViewHolder tag,
			// only when there is no view to reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.car_name_list, null);
				holder = new ViewHolder();
				holder.cartype_name = (TextView) convertView.findViewById(R.id.cartype_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cartype_name.setText(carBrandList.get(position).carBrand);
			return convertView;
		}
	}
}
