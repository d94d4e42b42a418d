/*
 * Lets the user choose a start and end time and a set of weekdays for a vehicle warning, then
 * sends the setting to the server as a new entry or as an update. onCreate reads the open flag,
 * wires the title bar and views, then init prefills the weekdays when the launching intent is in
 * modify mode. Times come from an hour/minute dialog that writes straight into the two text views.
 * Weekdays live in seven checkboxes that a list dialog can also edit. On OK, submitStartWearning
 * validates the input, fills a StartWearnInfo and calls saveStartWarn when no id was supplied or
 * updateStartWarn otherwise, and both close the activity when the server replies with retCode 0.
 */
package com.gardavel.phone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.datacenter.entity.UserLoginACK;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.StartWearnInfo;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.ChooseTimeForHourAndMinDialog;
import com.gardavel.phone.widget.ChooseTimeForHourAndMinDialog.OnClickGetTimeListener;
import com.gardavel.phone.widget.ChooseTimeForHourAndMinDialog.OnclickCancelTimeListener;
import com.gardavel.phone.widget.CustomDialog;
import com.gardavel.phone.widget.CustomDialog.Builder;
import com.gardavel.phone.widget.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

public class WarningTimeSetActivity extends BaseActivity {
	TextView warning_time_from;
	TextView warning_time_to;
	String beginTime;
	CheckBox sunday,monday,tuesday, wednesday, thursday, friday, saturday;
	SwitchButton sw_wifiap;
	/**
	 * Value of the "_openFlag" extra, 0 when absent; it is copied unchanged into each request as
	 * info.openFlag.
	 */
	byte openFlag=0;
	int flag;//0,新增，1，修改
	/**
	 * Set only in modify mode; null sends the submission to saveStartWarn, and any other value
	 * sends it to updateStartWarn with this id.
	 */
	String warnId;
	String weekpara;
	/**
	 * Only written by isTheSameSetting, which sets it to true just before returning it.
	 */
	boolean timeHasChange = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_setting);
		openFlag=getIntent().getByteExtra("_openFlag", (byte)0);
		initTitleBar();
		// setupviews must run before init, because init writes to the checkboxes that setupviews
		// looks up.
		setupviews();	
		init();
	}

	
	/**
	 * Initial views
	 */
	private void setupviews() {

		sunday = (CheckBox) findViewById(R.id.sunday);
		monday = (CheckBox) findViewById(R.id.monday);
		tuesday = (CheckBox) findViewById(R.id.tuesday);
		wednesday = (CheckBox) findViewById(R.id.wednesday);
		thursday = (CheckBox) findViewById(R.id.thursday);
		friday = (CheckBox) findViewById(R.id.friday);
		saturday = (CheckBox) findViewById(R.id.saturday);
		
		// New warnings start with Monday to Friday checked; init clears these in modify mode when
		// a day list is given.
		monday.setChecked(true);
		tuesday.setChecked(true);
		wednesday.setChecked(true);
		thursday.setChecked(true);
		friday.setChecked(true);
		
		
		
		warning_time_from=(TextView)findViewById(R.id.warning_time_set_from);
		warning_time_to=(TextView)findViewById(R.id.warning_time_set_to);
		warning_time_from.setOnClickListener(timeListener);
		warning_time_to.setOnClickListener(timeListener);

		// Tapping the weekday row opens a list dialog for editing all seven days together.
		findViewById(R.id.week_of_day_checkboxs).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showChoiceWeeksDialog();
					}
				});
		findViewById(R.id.warning_time_set_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						submitStartWearning();
					}

					
				});
	}
	
	
	private void init(){
		Intent mIntent=getIntent();
		// The mode comes from the intent's flags field, not from an extra; 1 means modify, and any
		// other value keeps the defaults.
		flag=mIntent.getFlags();
		// Modify mode (flag 1) takes the warning's id from "_id" and reads "_days" as
		// comma-separated numbers with 0 for Sunday and 6 for Saturday. For example, "1,3" checks
		// only Monday and Wednesday. Entries that are not numbers are skipped, and numbers outside
		// 0–6 match no case.
		if(flag==1){
			warnId=mIntent.getStringExtra("_id");
			String _days=mIntent.getStringExtra("_days");
			// An empty or missing list keeps the weekday defaults, but warnId is already set, so
			// the submission still goes out as an update.
			if(TextUtils.isEmpty(_days)){
				return;
			}
			// Sunday and Saturday need no clearing here because setupviews never checks them.
			for (CheckBox day : new CheckBox[]{ monday, tuesday, wednesday, thursday, friday }) {
				day.setChecked(false);
			}
			String[] arrayDays=null;
			if(_days.contains(",")){
				arrayDays=_days.split(",");
			}else{
				arrayDays=new String[]{_days};
			}
			for(int i=0;i<arrayDays.length;i++){
				try{
					int x=Integer.parseInt(arrayDays[i]);
					switch(x){
						case 0:
							sunday.setChecked(true);
							break;
						case 1:
							monday.setChecked(true);
							break;
						case 2:
							tuesday.setChecked(true);
							break;
						case 3:
							wednesday.setChecked(true);
							break;
						case 4:
							thursday.setChecked(true);
							break;
						case 5:
							friday.setChecked(true);
							break;
						case 6:
							saturday.setChecked(true);
							break;
					}
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
	private void initTitleBar() {
		
		//Return
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		//Title
		((TextView) findViewById(R.id.title_tv)).setText("车辆预警设置");
	}

	/**
	 * Builds a comma-separated day list in the format that init parses, Sunday first; Sunday and
	 * Friday give "0,5". A comma is added only after something has been written, so the list never
	 * starts with one. With no day checked it shows a toast and stops; otherwise it opens the
	 * progress indicator only when getUserIfo returns a user.
	 */
	private void addWarningSetting(String modifyId){
		StringBuilder weekpara= new StringBuilder();
	
		if(sunday.isChecked()){
			weekpara.append("0");
		}
		if (monday.isChecked()) {
			if (weekpara.length() > 0) {
				weekpara.append(",");
			}
			weekpara.append("1");
		}
		if (tuesday.isChecked()) {
			if (weekpara.length() > 0) {
				weekpara.append(",");
			}
			weekpara.append("2");
		}
		if (wednesday.isChecked()) {
			if (weekpara.length() > 0) {
				weekpara.append(",");
			}
			weekpara.append("3");
		}
		if (thursday.isChecked()) {
			if (weekpara.length() > 0) {
				weekpara.append(",");
			}
			weekpara.append("4");
		}
		if (friday.isChecked()) {
			if (weekpara.length() > 0) {
				weekpara.append(",");
			}
			weekpara.append("5");
		}
		if (saturday.isChecked()) {
			if (weekpara.length() > 0) {
				weekpara.append(",");
			}
			weekpara.append("6");
		}
		if(TextUtils.isEmpty(weekpara)){
			Toast.makeText(getApplicationContext(), "请选择日期",Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(getUserIfo()!=null){
			ToolUtils.showProgress(this, "正在保存");
		}
	}
	
	
	/**
	 * The confirm listener captures the tapped view, so the same code serves both the start field
	 * and the end field.
	 */
	protected void showTimeDialog(TextView view) {
		OnClickGetTimeListener confirmListener = new OnClickGetTimeListener() {
			
			@Override
			public void onClick(String time) {
				
				view.setText(time);
				// The listener reads the timeDialog field at click time, so it dismisses whichever
				// dialog was created last.
				if (timeDialog != null) {
					timeDialog.dismiss();
				}
			}
		};
		timeDialog = createTimeDialog(confirmListener);
		timeDialog.show();
		
		// Prefills the picker from the current "HH:mm" text; "07:30" sets hour 7 and minute 30.
		// Text without a colon keeps the dialog's own default, and non-numeric parts are caught
		// and ignored.
		String textTime = view.getText().toString();
		if(textTime != null && !"".equals(textTime) ){
			
			String[] time = textTime.split(":");
			if(time != null && time.length >= 2){
				try {
					timeDialog.setCurrentHourP(Integer.parseInt(time[0]));
					timeDialog.setCurrentMinuteP(Integer.parseInt(time[1]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	OnClickListener timeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showTimeDialog((TextView)v);
		}
	};
	
	
	
	private ChooseTimeForHourAndMinDialog createTimeDialog(OnClickGetTimeListener confirmListener) {
		
		final ChooseTimeForHourAndMinDialog timedialog = new ChooseTimeForHourAndMinDialog(this);
		timedialog.setTitle(getResources().getString(R.string.set_time));
		timedialog.setCancelGetTimeButtonListener(getResources().getString(R.string.cancel), new OnclickCancelTimeListener() {
			
			@Override
			public void onClick() {
				timedialog.dismiss();
			}
		});
		timedialog.setGetTimeButtonListener(getResources().getString(R.string.ok), confirmListener);
		return timedialog;
	}
	
	private void submitStartWearning(){
		// isTheSameSetting always returns true, so this check never stops a submit.
		if(!isTheSameSetting()){
			return;
		}
		final StartWearnInfo info = new StartWearnInfo();
		// When there is no user, nothing happens and no message is shown.
		if(getUserIfo()!=null){
			final UserLoginACK user = getUserIfo();
			if(TextUtils.isEmpty(user.sn)){
				Toast.makeText(getApplicationContext(), "请绑定HUD设备", Toast.LENGTH_SHORT).show();
			}else{
				String weekspara = getWeekPara();
				// getWeekPara always returns seven characters, so "0000000" is the case where no
				// day is checked.
				if(TextUtils.isEmpty(weekspara) || "0000000".equals(weekspara)){
					Toast.makeText(getApplicationContext(), "请选择日期", Toast.LENGTH_SHORT).show();
				}else{
					
					info.sn = user.sn;
					info.openFlag = openFlag;
					info.phoneNumber = user.userInfo.mobileno;
					// timeFlag is always sent as 0 from this screen.
					info.timeFlag = 0;
					info.beginTime = warning_time_from.getText().toString();
					info.endTime = warning_time_to.getText().toString();
					info.weekpara = weekspara;
					// Start and end texts that are equal, ignoring case, are rejected before any
					// request is sent.
					if(info.beginTime.equalsIgnoreCase(info.endTime)){
						Toast.makeText(getApplicationContext(), "开始时间和结束时间不能一样", Toast.LENGTH_SHORT).show();
					}else{
						if(warnId == null){
							saveStartWarn(info);
						}else{
							info.id = warnId;
							updateStartWarn(info);
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * 目前总是允许保存
	 * return true 可以保存
	 */
	private boolean isTheSameSetting() {
		timeHasChange = true;
		return timeHasChange;
	}
	/**
	 * Returns a seven-character mask, Sunday first, with '1' for each checked day; Monday and
	 * Wednesday alone give "0101000". This is a different format from the comma list that init
	 * reads.
	 */
	private String getWeekPara() {
		final StringBuilder weeks = new StringBuilder();
		if(sunday.isChecked()){
			weeks.append("1");
		}else{
			weeks.append("0");
		}
		if(monday.isChecked()){
			weeks.append("1");
		}else{
			weeks.append("0");
		}
		if(tuesday.isChecked()){
			weeks.append("1");
		}else{
			weeks.append("0");
		}
		if(wednesday.isChecked()){
			weeks.append("1");
		}else{
			weeks.append("0");
		}
		if(thursday.isChecked()){
			weeks.append("1");
		}else{
			weeks.append("0");
		}
		
		if(friday.isChecked()){
			weeks.append("1");
		}else{
			weeks.append("0");
		}
		
		if(saturday.isChecked()){
			weeks.append("1");
		}else{
			weeks.append("0");
		}
		return weeks.toString();
	}
	
	/**
	 * Checks the device serial and phone number again, then sends info with its id through the
	 * shared network center.
	 */
	private void updateStartWarn(StartWearnInfo info) {
		if(TextUtils.isEmpty(info.sn)){
			Toast.makeText(this, "您还没绑定设备哦", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(info.phoneNumber)){
			Toast.makeText(this, "您还没绑定手机哦", Toast.LENGTH_SHORT).show();
			ToolUtils.closeProgress();
		}else{
			HttpNetWorkCenter.getInstance().updateStartWarn(info, new HttpNetResult() {
				@Override
				public void onResult(int netTaskId, int errorType, byte[] netData) {
					// The progress indicator is closed first on every reply, including failures.
					ToolUtils.closeProgress();
					// A reply with retCode 0 shows a success toast and closes the activity, and
					// any other code shows the server's "message" text. A null body, unparsable
					// JSON or a missing key leads to the generic failure toast.
					if(netData != null){
						try {
							JSONObject obj = new JSONObject(new String(netData));
							int retCode = obj.getInt("retCode");
							if(retCode == 0){
								Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
								finish();
								return;
							}else{
								String message = obj.getString("message");
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
								return ;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void saveStartWarn(StartWearnInfo info) {
		if(TextUtils.isEmpty(info.sn)){
			Toast.makeText(this, "您还没绑定设备哦", Toast.LENGTH_SHORT).show();
			ToolUtils.closeProgress();
		}else if(TextUtils.isEmpty(info.phoneNumber)){
			Toast.makeText(this, "您还没绑定手机哦", Toast.LENGTH_SHORT).show();
			ToolUtils.closeProgress();
		}else{
			// Progress is shown only after both checks pass, just before the request goes out.
			ToolUtils.showProgress(this, "正在保存");
			HttpNetWorkCenter.getInstance().saveStartWarn(info, new HttpNetResult() {
				@Override
				public void onResult(int netTaskId, int errorType, byte[] netData) {
					ToolUtils.closeProgress();
					if(netData != null){
						try {
							JSONObject obj = new JSONObject(new String(netData));
							int retCode = obj.getInt("retCode");
							if(retCode == 0){
								Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
								finish();
								return;
							}else{
								String message = obj.getString("message");
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
								return ;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	ChooseTimeForHourAndMinDialog timeDialog;
	/**
	 * Labels run from Monday to Sunday, so index 6 of weekChecks is Sunday, unlike the
	 * Sunday-first order of getWeekPara.
	 */
	String[] weekItems = new String[]{"周一","周二","周三","周四","周五","周六","周日"};
	boolean[] weekChecks;
	
	private void showChoiceWeeksDialog() {
		// Works on a snapshot of the checkbox states; changes reach the checkboxes only when OK is
		// pressed, and Cancel discards them.
		weekChecks = new boolean[]{monday.isChecked(),tuesday.isChecked(),wednesday.isChecked(),
				thursday.isChecked(),friday.isChecked(),saturday.isChecked(),sunday.isChecked()};
		
		Builder dialog = new CustomDialog.Builder(this);
		dialog.setItems(new BaseAdapter() {
			
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						// Android may pass a reused row as convertView, and its checkbox is reset
						// from weekChecks so a recycled row shows the right state.
						if (convertView == null) {
							convertView = getLayoutInflater().inflate(
									R.layout.offlinemap_list_item, null);
						}
						TextView tv = (TextView) convertView
								.findViewById(R.id.offlinemap_tv);
						tv.setText(weekItems[position]);

						CheckBox cb = (CheckBox) convertView
								.findViewById(R.id.offlinemap_cb);
						cb.setChecked(weekChecks[position]);
						return convertView;
					}

					@Override
					public long getItemId(int position) {
						return 0;
					}

					@Override
					public Object getItem(int position) {
						return weekItems[position];
					}

					@Override
					public int getCount() {
						return weekItems.length;
					}
				}, new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Toggles the state shown in the row's checkbox and stores it in
						// weekChecks, which the OK button reads.
						CheckBox cb = (CheckBox) v.findViewById(R.id.offlinemap_cb);
						boolean flag = cb.isChecked();
						weekChecks[position] = !flag;
						cb.setChecked(weekChecks[position]);
					}
					
				})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Copies the states back in the dialog's Monday-first order.
								monday.setChecked(weekChecks[0]);
								tuesday.setChecked(weekChecks[1]);
								wednesday.setChecked(weekChecks[2]);
								thursday.setChecked(weekChecks[3]);
								friday.setChecked(weekChecks[4]);
								saturday.setChecked(weekChecks[5]);
								sunday.setChecked(weekChecks[6]);

								dialog.dismiss();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		dialog.create().show();
	}

}
