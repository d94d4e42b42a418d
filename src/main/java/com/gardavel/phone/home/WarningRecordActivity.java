/*
 * Shows the locally stored warning records in a list, or an empty-state layout when there are
 * none. onCreate builds the title bar and the list, then updateData requests category names from
 * the network, registers a receiver for UPDATE_MSG and loads the records through
 * WarningProviderUtils; the receiver reloads that same list each time the broadcast arrives. The
 * record list mWarningInfoList and the typeId to categoryName map warningTypeMap are shared with
 * the inner adapter, which reads both on every getView. Notification id 0 is cancelled on resume
 * and on each refresh.
 */
package com.gardavel.phone.home;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.datacenter.utils.DataCenterLog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.gardavel.phone.R;
import com.gardavel.phone.WarningSettingActivity;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.database.WarningProviderUtils;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.UploadWarningInfo;
import com.gardavel.phone.netcenter.entry.WarningCatagoryInfo;
import com.gardavel.phone.netcenter.entry.WarningInfo;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WarningRecordActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG="WarningRecordFragment";
	private LinearLayout warning_trip_layout;
	private ListView mWarningListView=null;
	private EfficientAdapter adapter=null;
	private ImageView btn_right;
	/**
	 * Backing list for the adapter; it is cleared and refilled in place, never replaced, so the
	 * adapter keeps reading the same object.
	 */
	private ArrayList< WarningInfo> mWarningInfoList=new ArrayList< WarningInfo>();;
	public ArrayList<WarningCatagoryInfo.WarningCatagoryItem> mWarningCatagoryList= new ArrayList<WarningCatagoryInfo.WarningCatagoryItem>();
	/**
	 * Filled from the category query, keyed by typeId with categoryName values; getView uses it to
	 * swap a record's raw type for a readable name when an entry exists.
	 */
	public Map<String,String> warningTypeMap=new HashMap<String,String>();
	/**
	 * Broadcast action that makes the receiver reload the records from the provider.
	 */
	public static String UPDATE_MSG="com.gardavel.action.update.warning";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warningrecord);
		// initView must run before updateData, because updateUI and the category callback use the
		// list view and adapter it creates.
		initTitleBar();
		initView();
		updateData();
	}

	@Override
	protected void onResume(){
		super.onResume();
		removeNotification();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in updateData, which runs once from onCreate.
		unregisterReceiver(mReceiver);
	}
	
	private void initView(){
		warning_trip_layout = (LinearLayout) findViewById(R.id.warning_trip_layout);
		mWarningListView=(ListView) findViewById(R.id.warning_record_listView);
		adapter=new EfficientAdapter(this);
		mWarningListView.setAdapter(adapter);
	}
	
	/**
	 * The category request is asynchronous, so names can arrive after the records are shown; the
	 * notifyDataSetChanged in its callback relabels the rows then.
	 */
	private void updateData(){
		queryWarningCatagory();
		IntentFilter layerFilter = new IntentFilter();
		layerFilter.addAction(UPDATE_MSG);
		registerReceiver(mReceiver, layerFilter);
		ArrayList< WarningInfo> list=WarningProviderUtils.warningInfoQuery(WarningRecordActivity.this);
		mWarningInfoList.clear();
		mWarningInfoList.addAll(list);
		updateUI();
	}
	
	/**
	 * Shows the list when there is at least one record, otherwise the empty-state layout
	 * warning_trip_layout.
	 */
	private void updateUI(){
		if(mWarningInfoList.size()==0){
			mWarningListView.setVisibility(View.GONE);
			warning_trip_layout.setVisibility(View.VISIBLE);
		}else{
			mWarningListView.setVisibility(View.VISIBLE);
			warning_trip_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the request only when the network check passes, otherwise shows the network settings
	 * dialog; a reply is only logged, and only when the result code is 238 and data is non-null.
	 */
	public void getDeviceInfoByUserId(String sn, String userId){
		if (ToolUtils.checkNetwork(this)) {
			HttpNetWorkCenter.getInstance().getDeviceInfoByUserId(sn, userId, new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if (238 == reNet && data != null) {
						DataCenterLog.i(TAG,new String(data));
					}
				}
			});
		}else{
			ToolUtils.showNetWorkSetDialog(this);
		}
	}
	
	/**
	 * Parses the reply into WarningCatagoryInfo: a null parse shows a failure toast, retCode 0
	 * stores the list and fills warningTypeMap, and any other retCode shows the server message.
	 * Other result codes or null data are ignored.
	 */
	public void queryWarningCatagory(){
		if (ToolUtils.checkNetwork(this)) {
			HttpNetWorkCenter.getInstance().queryWarningCatagory(new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if (238 == reNet && data != null) {
						DataCenterLog.i(TAG,new String(data));
						WarningCatagoryInfo warningCatagoryInfo=WarningCatagoryInfo.parseWarningCatagoryData(new String(data));
					if(warningCatagoryInfo == null){
						App.showToast("获取数据失败");
					}else if(warningCatagoryInfo.retCode == 0){
						// Takes over the parsed list's reference instead of copying its items.
						mWarningCatagoryList=warningCatagoryInfo.warningCatagoryList;
						for(int i=0;i<warningCatagoryInfo.warningCatagoryList.size();i++){
							WarningCatagoryInfo.WarningCatagoryItem mWarningCatagoryItem=warningCatagoryInfo.warningCatagoryList.get(i);
							Log.i(TAG,"typeId:"+mWarningCatagoryItem.typeId+"  name:"+mWarningCatagoryItem.name+"  categoryId:"+mWarningCatagoryItem.categoryId);
							// If two items share a typeId, the later item's categoryName wins,
							// since put overwrites.
							warningTypeMap.put(mWarningCatagoryItem.typeId, mWarningCatagoryItem.categoryName);
							// Runs once per item inside the loop, so the list redraws with the map
							// as filled so far.
							adapter.notifyDataSetChanged();
						}
					}else{
						App.showToast(warningCatagoryInfo.message);
					}
					}
				}
			});
		}else{
			ToolUtils.showNetWorkSetDialog(this);
		}
	}

	/**
	 * Same network check and logging pattern as the other requests; the upload result is only
	 * logged.
	 */
	public void uploadWarning(UploadWarningInfo mUploadWarningInfo){
		if (ToolUtils.checkNetwork(this)) {
			HttpNetWorkCenter.getInstance().uploadWarning(mUploadWarningInfo, new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if (238 == reNet && data != null) {
						DataCenterLog.i(TAG,new String(data));
					}
				}
			});
		}else{
			ToolUtils.showNetWorkSetDialog(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		// Only the title bar's right button is wired to this listener, in initTitleBar.
		case R.id.btn_right:
			startActivity(new Intent(this, WarningSettingActivity.class));
			break;
		}
	}
	
	 /**
	  * Adapter over mWarningInfoList; getItem returns the position itself rather than the record,
	  * so callers index the list directly.
	  */
	 private class EfficientAdapter extends BaseAdapter implements View.OnClickListener {
	        private LayoutInflater mInflater;
	        public EfficientAdapter(Context context) {
	            mInflater = LayoutInflater.from(context);
	        }

	        @Override
	        public int getCount() {
	            return mWarningInfoList.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return  position;
	        }

	        @Override
	        public long getItemId(int position) {
	            return  position;
	        }

	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	            ViewHolder holder;
	            // A new row caches its child views in a ViewHolder through setTag; recycled rows
	            // reuse that holder, so any view state not set below keeps whatever an earlier row
	            // left.
	            if (convertView == null) {
	                convertView = mInflater.inflate(R.layout.warning_record_item, null);
	                holder = new ViewHolder();
	                holder.warning_weekday=(TextView) convertView.findViewById(R.id.warning_weekday);
	                holder.warning_month=(TextView) convertView.findViewById(R.id.warning_month);
	                holder.warning_name=(TextView) convertView.findViewById(R.id.warning_name);
	                holder.warning_time=(TextView) convertView.findViewById(R.id.warning_time);
	                holder.warning_content=(TextView) convertView.findViewById(R.id.warning_content);
	                holder.warning_time_bg_img=(ImageView) convertView.findViewById(R.id.warning_time_bg_img);
	                holder.warning_img_layout=convertView.findViewById(R.id.warning_img_layout);
	                holder.warning_img=(ImageView) convertView.findViewById(R.id.warning_img);
	                holder.warning_img_progressbar=convertView.findViewById(R.id.warning_img_progressbar);
	                holder.loadimg_btn = (Button) convertView.findViewById(R.id.loadimg_btn);
	                holder.pic_line = convertView.findViewById(R.id.pic_line);
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            // getCount is the list size, so in practice this only guards the empty case.
	            if(mWarningInfoList!=null&&mWarningInfoList.size()>0){
	            	String typeName = mWarningInfoList.get(position).type;
	            	// Falls back to the raw type string when no category name is known for it.
	            	if(warningTypeMap.size()>0&&warningTypeMap.get(mWarningInfoList.get(position).type)!=null){
	            		typeName=warningTypeMap.get(mWarningInfoList.get(position).type);
	            	}
	            	// With a null or empty name the row's name text is not updated.
	            	if (typeName != null && !typeName.equals("")) {
	            		holder.warning_name.setText(typeName);
	            	}
	            	// the displayed text is what follows the second comma of the content
	            	String content=mWarningInfoList.get(position).content;
	            	// Worked example: "a,b,text" gives warningTrip "b,text". With no comma,
	            	// indexOf returns -1 and the +1 makes the substring start at 0, keeping the
	            	// whole string.
	            	String warningTrip = content.substring(content.indexOf(",")+1);
	            	final String picURL= mWarningInfoList.get(position).picUrl;
	            	// The picture is shown only if a URL exists and isShowImg is already set,
	            	// which the load button does.
	            	if(!TextUtils.isEmpty(picURL) && mWarningInfoList.get(position).isShowImg){
	            		loadingImage(picURL, holder);
	            	}else{
	            		holder.warning_img_layout.setVisibility(View.GONE);
	            		holder.warning_img.setVisibility(View.GONE);
	            		holder.warning_img_progressbar.setVisibility(View.GONE);
	            		holder.warning_img.setImageBitmap(null);
	            		// only vibration alarms offer a picture to load
	            		if("震动报警".equals(typeName)){
	            			holder.pic_line.setVisibility(View.VISIBLE);
	            			holder.loadimg_btn.setVisibility(View.VISIBLE);
	            		}else {
	            			holder.loadimg_btn.setVisibility(View.GONE);
	            			holder.pic_line.setVisibility(View.GONE);
						}
	            	}

	            	// With only one comma in content, warningTrip has none left, and the same -1 +
	            	// 1 rule shows it whole.
	            	holder.warning_content.setText(warningTrip.substring(warningTrip.indexOf(",") +1));
	            	holder.warning_time_bg_img.setImageResource(R.drawable.warning_time_bg_cheng);
	            	String time=mWarningInfoList.get(position).time;
	            	// Expects a time shaped like yyyy-MM-dd HH:mm: the month is characters 5 to 7,
	            	// the day 8 to 10, and the clock text is the first five characters after the
	            	// first space. Strings shorter than 10 leave these fields unchanged.
	            	if(time.length()>=10){
	            		holder.warning_time.setText(time.substring(time.indexOf(" ")+1).substring(0, 5));
	            		holder.warning_month.setText(time.substring(5, 7)+"月");
	            		holder.warning_weekday.setText(time.substring(8, 10));
	            	}
	            	// A new listener is attached on every bind, so it captures this row's
	            	// position, URL and holder.
	            	holder.loadimg_btn.setOnClickListener(new View.OnClickListener() {
	            		
	            		@Override
	            		public void onClick(View view) {
	            			// With no URL the button and divider hide and a toast appears;
	            			// otherwise setting isShowImg keeps the picture showing when the row
	            			// is rebound.
	            			if(TextUtils.isEmpty(picURL)){
	            				holder.loadimg_btn.setVisibility(View.GONE);
	            				holder.pic_line.setVisibility(View.GONE);
	            				Toast.makeText(App.mApplication, "暂无图片", Toast.LENGTH_SHORT).show();
	            			}else {
	            				mWarningInfoList.get(position).isShowImg = true;
	            				loadingImage(picURL,holder);
	            			}
	            		}
	            	});
	            }
	            return convertView;
	        }
	        
	        /**
	         * Shows the image area and progress bar and hides the button before Picasso loads.
	         * Success hides only the progress bar; failure hides the image area, restores the
	         * button and shows a toast, while isShowImg stays set.
	         */
	        private void loadingImage(String url, final ViewHolder holder){
        		holder.warning_img_layout.setVisibility(View.VISIBLE);
        		holder.warning_img.setVisibility(View.VISIBLE);
        		holder.warning_img_progressbar.setVisibility(View.VISIBLE);
        		holder.pic_line.setVisibility(View.VISIBLE);
        		holder.loadimg_btn.setVisibility(View.GONE);
        		Picasso.with(App.mApplication).load(url).into(holder.warning_img, new Callback() {
        			
        			@Override
        			public void onSuccess() {
        				holder.warning_img_progressbar.setVisibility(View.GONE);
        			}
        			
        			@Override
        			public void onError() {
        				holder.warning_img_layout.setVisibility(View.GONE);
        				holder.warning_img.setVisibility(View.GONE);
        				holder.warning_img_progressbar.setVisibility(View.GONE);
        				holder.loadimg_btn.setVisibility(View.VISIBLE);
        				Toast.makeText(App.mApplication, "加载图片失败", Toast.LENGTH_SHORT).show();
        			}
        		});
	        }

	        @Override
	        public void onClick(View v) {
	        	v.getId();
	        }

		 /**
		  * Cached child views of one row, stored as that row's tag.
		  */
		 class ViewHolder {
			 TextView warning_weekday;
			 TextView warning_month;
			 TextView warning_name;
			 TextView warning_time;
			 TextView warning_content;
			 ImageView warning_time_bg_img;
			 View warning_img_layout;
			 ImageView warning_img;
			 View warning_img_progressbar;
			 Button loadimg_btn;
			 View pic_line;
		 }
	}
	
	 /**
	  * The back button finishes the activity; the right button opens WarningSettingActivity
	  * through this activity's onClick.
	  */
	 private void initTitleBar() {
			((TextView) findViewById(R.id.title_tv)).setText("HUD预警");
			findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			btn_right=(ImageView) findViewById(R.id.btn_right);
			btn_right.setBackgroundResource(R.drawable.button_add_s);
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setOnClickListener(this);
	}
	 
	 /**
	  * On UPDATE_MSG it reloads the records from the provider, refreshes the adapter and the empty
	  * state, then clears notification id 0.
	  */
	 private BroadcastReceiver mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(UPDATE_MSG.equals(action)){
					ArrayList< WarningInfo> list=WarningProviderUtils.warningInfoQuery(WarningRecordActivity.this);
					mWarningInfoList.clear();
					mWarningInfoList.addAll(list);
					adapter.notifyDataSetChanged();
					updateUI();
					removeNotification();
				}
			}
		};
		
		private void removeNotification(){
			NotificationManager mNotificationManager = (NotificationManager)
					getSystemService(NOTIFICATION_SERVICE);
			// Cancels only the notification with id 0 and no tag.
			mNotificationManager.cancel(0);
		}
}
