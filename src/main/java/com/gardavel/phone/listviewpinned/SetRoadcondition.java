/*
 * Lets the user create or edit a road-condition reminder by choosing a road from
 * ListViewPinnedActivity, the weekdays, and a start and end time for each of four directions.
 * onCreate reads the located city, setupviews wires the views, and init fills the form from intent
 * extras when the intent flags equal 1. The next button calls addRoad, which builds a
 * comma-separated day string and a direction list, validates them, and sends them through
 * addCustomRoad. On success the saved values go back to the caller as the activity result. roadId,
 * cityId, cityName and modId are set by init or onActivityResult and read by addRoad.
 */
package com.gardavel.phone.listviewpinned;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.ChooseTimeForHourAndMinDialog;
import com.gardavel.phone.widget.CustomDialog;
import com.gardavel.phone.widget.SwitchButton;

import java.util.ArrayList;

public class SetRoadcondition extends BaseActivity
{
	TextView road_name_tv;// 路名Tv
	CheckBox sunday, monday, tuesday, wednesday, thursday, friday, saturday;// 星期checkbox
	CheckBox direction_btn_east, direction_btn_west, direction_btn_sourth,
			direction_btn_north;
	TextView dir_time_east_s, dir_time_west_s, dir_time_north_s,
			dir_time_sourth_s;// 路线东西南北方向的开始时间
	TextView dir_time_east_e, dir_time_west_e, dir_time_north_e,
			dir_time_sourth_e;// 路线东西南北方向的结束时间
	SwitchButton sw_wifiap;
	/**
	 * Replaced in onCreate by the located city when the App holds a location result.
	 */
	String city = "深圳市";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roadcondition_set);
		App app = (App) getApplication();
		if (app.locResult != null)
		{
			city = app.locResult.getCity();
		}
		initTitleBar();
		setupviews();
		// init must follow setupviews, because it writes into the views that setupviews looks up;
		// run first, it would find them null.
		init();
	}

	private void setupviews()
	{
		// Each direction checkbox is paired with a start and end time view. init and addRoad map
		// east to the west-to-east string, west to east-to-west, south to north-to-south, and
		// north to south-to-north.
		direction_btn_east = (CheckBox) findViewById(R.id.direction_btn_east);
		direction_btn_west = (CheckBox) findViewById(R.id.direction_btn_west);
		direction_btn_north = (CheckBox) findViewById(R.id.direction_btn_north);
		direction_btn_sourth = (CheckBox) findViewById(R.id.direction_btn_sourth);

		dir_time_east_s = (TextView) findViewById(R.id.dir_time_east_s);// 方向东额开始时间
		dir_time_west_s = (TextView) findViewById(R.id.dir_time_west_s);// 方向西的开始时间
		dir_time_north_s = (TextView) findViewById(R.id.dir_time_north_s);// 方向北的开始时间
		dir_time_sourth_s = (TextView) findViewById(R.id.dir_time_sourth_s);// 方向南的开始时间

		dir_time_east_e = (TextView) findViewById(R.id.dir_time_east_e);// 方向东额结束时间
		dir_time_west_e = (TextView) findViewById(R.id.dir_time_west_e);// 方向西的结束时间
		dir_time_north_e = (TextView) findViewById(R.id.dir_time_north_e);// 方向北的结束时间
		dir_time_sourth_e = (TextView) findViewById(R.id.dir_time_sourth_e);// 方向南的结束时间

		// All eight time views share one listener. It opens the time dialog preset from that
		// view's text and writes the chosen time back into the same view.
		dir_time_east_s.setOnClickListener(timeListener);
		dir_time_west_s.setOnClickListener(timeListener);
		dir_time_north_s.setOnClickListener(timeListener);
		dir_time_sourth_s.setOnClickListener(timeListener);
		dir_time_east_e.setOnClickListener(timeListener);
		dir_time_west_e.setOnClickListener(timeListener);
		dir_time_north_e.setOnClickListener(timeListener);
		dir_time_sourth_e.setOnClickListener(timeListener);

		road_name_tv = (TextView) findViewById(R.id.road_name_tv);
		findViewById(R.id.road_name_rl).setOnClickListener(
				new View.OnClickListener()
				{

					public void onClick(View v)
					{
						// Request code 0 is the code onActivityResult checks before it reads road,
						// roadId, cityName and cityId from the picker's result.
						startActivityForResult(new Intent(
								SetRoadcondition.this,
								ListViewPinnedActivity.class), 0);
					}
				});
		sunday = (CheckBox) findViewById(R.id.sunday);
		monday = (CheckBox) findViewById(R.id.monday);
		tuesday = (CheckBox) findViewById(R.id.tuesday);
		wednesday = (CheckBox) findViewById(R.id.wednesday);
		thursday = (CheckBox) findViewById(R.id.thursday);
		friday = (CheckBox) findViewById(R.id.friday);
		saturday = (CheckBox) findViewById(R.id.saturday);

		// Weekdays start checked. In edit mode init clears them when the reminder has days.
		monday.setChecked(true);
		tuesday.setChecked(true);
		wednesday.setChecked(true);
		thursday.setChecked(true);
		friday.setChecked(true);

		// Tapping the weekday row opens the multi-choice dialog; the checkboxes themselves are
		// changed only through that dialog's confirm button or init.
		findViewById(R.id.week_of_day_checkboxs).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						showChoiceWeeksDialog();
					}
				});
		findViewById(R.id.btn_next).setOnClickListener(
				new View.OnClickListener()
				{

					public void onClick(View v)
					{
						// In edit mode modId is passed so the save targets the existing record;
						// otherwise null is passed for a new one.
						if (flag == 1)
						{
							addRoad(modId);
						}
						else
						{
							addRoad(null);
						}
					}
				});
	}

	/**
	 * Holds the launching intent's flags; only the value 1 is treated as edit mode, and both init
	 * and the next button read it.
	 */
	int flag;

	private void init()
	{
		Intent intent = getIntent();
		flag = intent.getFlags();
		if (flag == 1)
		{
			// Each entry is matched by its directionText against the four direction strings. Its
			// times fill that direction's views and its box is checked; text matching none of the
			// four is ignored.
			ArrayList<RoadDirectionDetail> _directList = intent
					.getParcelableArrayListExtra("_directList");
			if (_directList != null)
			{
				final int size = _directList.size();
				for (int i = 0; i < size; i++)
				{
					RoadDirectionDetail detail = _directList.get(i);
					if (getResources().getString(
							R.string.direction_west_to_east)
							.equals(detail.directionText))
					{
						dir_time_east_s.setText(detail.startTime);
						dir_time_east_e.setText(detail.endTime);
						direction_btn_east.setChecked(true);
					}
					else if (getResources().getString(
							R.string.direction_east_to_west)
							.equals(detail.directionText))
					{
						dir_time_west_s.setText(detail.startTime);
						dir_time_west_e.setText(detail.endTime);
						direction_btn_west.setChecked(true);
					}
					else if (getResources().getString(
							R.string.direction_north_to_sourth)
							.equals(detail.directionText))
					{
						dir_time_sourth_s.setText(detail.startTime);
						dir_time_sourth_e.setText(detail.endTime);
						direction_btn_sourth.setChecked(true);
					}
					else if (getResources().getString(
							R.string.direction_sourth_to_north)
							.equals(detail.directionText))
					{
						dir_time_north_s.setText(detail.startTime);
						dir_time_north_e.setText(detail.endTime);
						direction_btn_north.setChecked(true);
					}
				}
			}
			roadId = intent.getStringExtra("_roadId");
			String _days = intent.getStringExtra("_days");
			// The default weekday checks are cleared only when _days has content. For "0,6", only
			// Sunday and Saturday end up checked; a missing or empty value keeps Monday to Friday.
			if (!TextUtils.isEmpty(_days))
			{
				for (CheckBox day : new CheckBox[]
				{ monday, tuesday, wednesday, thursday, friday })
				{
					day.setChecked(false);
				}
				String[] arr;
				// "1,3,5" splits into three entries, and a single value such as "3" becomes a
				// one-element array.
				if (_days.contains(","))
				{
					arr = _days.split(",");
				}
				else
				{
					arr = new String[]
					{ _days };
				}
				for (int i = 0; i < arr.length; i++)
				{
					try
					{
						// Numbers outside 0 to 6 match no case and are skipped. A non-numeric part
						// such as " 2" throws, is logged, and the loop goes on to the next part.
						int day = Integer.parseInt(arr[i]);
						switch (day)
						{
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
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
			String _road = intent.getStringExtra("_road");
			road_name_tv.setText(_road);
			// modId is the record id that the next button passes to addRoad in edit mode.
			modId = intent.getStringExtra("_id");
			cityId = intent.getStringExtra("_cityId");
			cityName = intent.getStringExtra("_cityName");
		}
	}

	private void initTitleBar()
	{
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener()
				{

					public void onClick(View v)
					{
						finish();
					}
				});
		findViewById(R.id.btn_right).setOnClickListener(
				new View.OnClickListener()
				{

					public void onClick(View v)
					{
					}
				});
		((TextView) findViewById(R.id.title_tv)).setText("新增定制");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent leaves the current road, roadId and city values as they were.
		if (data != null)
		{
			if (requestCode == 0)
			{
				String road = data.getStringExtra("road");
				roadId = data.getStringExtra("roadId");
				cityName = data.getStringExtra("cityName");
				cityId = data.getStringExtra("cityId");
				road_name_tv.setText(road);
			}
		}
	}

	/**
	 * Set when the instance is built, before onCreate, so setupviews can already attach it.
	 */
	View.OnClickListener timeListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			showTimeDialog((TextView) v);
		}
	};
	/**
	 * Holds the most recently created time dialog; the confirm listener in showTimeDialog
	 * dismisses it through this field.
	 */
	ChooseTimeForHourAndMinDialog timeDialog;
	String cityId;
	String cityName;
	String modId;
	String roadId;

	/**
	 * modifyId is null to create and a record id to update. Days are added in the order Sunday (0)
	 * to Saturday (6), so Sunday, Monday and Friday give "0,1,5". The checks run in this order:
	 * road name, then at least one direction, then at least one day, then each direction's times;
	 * the first failure shows a toast and nothing is sent.
	 */
	private void addRoad(String modifyId)
	{
		final StringBuilder weeks = new StringBuilder();// 星期
		if (sunday.isChecked())
		{
			weeks.append("0");
		}
		if (monday.isChecked())
		{
			// A comma goes in only when something is already there, so the string never starts
			// with one.
			if (weeks.length() > 0)
			{
				weeks.append(",");
			}
			weeks.append("1");
		}
		if (tuesday.isChecked())
		{
			if (weeks.length() > 0)
			{
				weeks.append(",");
			}
			weeks.append("2");
		}
		if (wednesday.isChecked())
		{
			if (weeks.length() > 0)
			{
				weeks.append(",");
			}
			weeks.append("3");
		}
		if (thursday.isChecked())
		{
			if (weeks.length() > 0)
			{
				weeks.append(",");
			}
			weeks.append("4");
		}
		if (friday.isChecked())
		{
			if (weeks.length() > 0)
			{
				weeks.append(",");
			}
			weeks.append("5");
		}
		if (saturday.isChecked())
		{
			if (weeks.length() > 0)
			{
				weeks.append(",");
			}
			weeks.append("6");
		}

		final String road = road_name_tv.getText().toString();
		if (TextUtils.isEmpty(road))
		{
			Toast.makeText(getApplicationContext(), "请选择路名", Toast.LENGTH_SHORT)
					.show();

		}// 判断提醒方向

		else if (!(direction_btn_east.isChecked()
				|| direction_btn_west.isChecked()
				|| direction_btn_sourth.isChecked() || direction_btn_north
					.isChecked()))
		{
			Toast.makeText(getApplicationContext(), "请选择提醒方向",
					Toast.LENGTH_SHORT).show();
		}

		else if (TextUtils.isEmpty(weeks))
		{
			Toast.makeText(getApplicationContext(), "请选择日期",
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Details are added in the fixed order east, west, south, north, only for checked
			// directions.
			final ArrayList<RoadDirectionDetail> list = new ArrayList<RoadDirectionDetail>();
			if (direction_btn_east.isChecked())
			{
				// Times are compared as strings. This matches time order only when both are in the
				// same zero-padded HH:mm form, e.g. "08:30" before "17:00". Equal times are
				// rejected too, and one bad direction stops the whole save.
				if (dir_time_east_s.getText().toString()
						.compareTo(dir_time_east_e.getText().toString()) >= 0)
				{
					App.showToast("开始时间不能大于等于结束时间");
					return;
				}
				list.add(new RoadDirectionDetail(dir_time_east_s.getText()
						.toString(), dir_time_east_e.getText().toString(),
						getResources().getString(R.string.direction_west_to_east)));
			}
			if (direction_btn_west.isChecked())
			{
				if (dir_time_west_s.getText().toString()
						.compareTo(dir_time_west_e.getText().toString()) >= 0)
				{
					App.showToast("开始时间不能大于等于结束时间");
					return;
				}
				list.add(new RoadDirectionDetail(dir_time_west_s.getText()
						.toString(), dir_time_west_e.getText().toString(),
						getResources().getString(R.string.direction_east_to_west)));
			}
			if (direction_btn_sourth.isChecked())
			{
				if (dir_time_sourth_s.getText().toString()
						.compareTo(dir_time_sourth_e.getText().toString()) >= 0)
				{
					App.showToast("开始时间不能大于等于结束时间");
					return;
				}
				list.add(new RoadDirectionDetail(dir_time_sourth_s.getText()
						.toString(), dir_time_sourth_e.getText().toString(),
						getResources()
								.getString(R.string.direction_north_to_sourth)));
			}
			if (direction_btn_north.isChecked())
			{
				if (dir_time_north_s.getText().toString()
						.compareTo(dir_time_north_e.getText().toString()) >= 0)
				{
					App.showToast("开始时间不能大于等于结束时间");
					return;
				}
				list.add(new RoadDirectionDetail(dir_time_north_s.getText()
						.toString(), dir_time_north_e.getText().toString(),
						getResources()
								.getString(R.string.direction_sourth_to_north)));
			}

			// When getUserIfo returns null, nothing is sent and no message is shown.
			if (getUserIfo() != null)
			{
				// The progress dialog is closed first thing in the callback, on both the success
				// and the failure path.
				ToolUtils.showProgress(this, "正在保存");
				HttpNetWorkCenter.getInstance().addCustomRoad(roadId, road,
						weeks.toString(), cityName, cityId,
						String.valueOf(getUserIfo().userInfo.userid),
						getUserIfo().sn, modifyId, list, new HttpNetResult()
						{

							@Override
							public void onResult(int callingId, int reNet,
									byte[] data)
							{
								ToolUtils.closeProgress();
								// A null payload is treated as a network failure and only shows a
								// toast; the screen stays open.
								if (data != null)
								{
									BaseInfo info = HttpResultParser
											.paserResponse(new String(data));
									// retCode 0 means saved. info.dataStr is returned as the
									// record id, together with the same days, road, city and
									// direction list the request used.
									if (info.retCode == 0)
									{
										Intent intent = new Intent();
										intent.putExtra("weeks",
												weeks.toString());
										intent.putExtra("road", road);
										intent.putExtra("id", info.dataStr);
										intent.putExtra("roadId", roadId);
										intent.putExtra("cityId", cityId);
										intent.putExtra("cityName", cityName);
										intent.putParcelableArrayListExtra(
												"directList", list);
										setResult(RESULT_OK, intent);
										finish();
									}
									else
									{
										Toast.makeText(getApplicationContext(),
												info.message,
												Toast.LENGTH_SHORT).show();
									}
								}
								else
								{
									Toast.makeText(getApplicationContext(),
											"网络异常", Toast.LENGTH_SHORT).show();
								}
							}
						});

			}
		}
	}

	/**
	 * 显示时间选择对话框，选中的时间写入 view
	 * 
	 * @param view
	 */
	protected void showTimeDialog(TextView view)
	{
		// The listener writes the picked time into the tapped view and then dismisses the dialog
		// through the timeDialog field.
		ChooseTimeForHourAndMinDialog.OnClickGetTimeListener timeConfirmListener = new ChooseTimeForHourAndMinDialog.OnClickGetTimeListener()
		{

			@Override
			public void onClick(String time)
			{
				view.setText(time);
				if (timeDialog != null)
					timeDialog.dismiss();
			}
		};
		// The dialog is shown first and then preset from the view's text split on ":". For
		// example, "07:45" gives hour 7 and minute 45; text without a colon or with non-numbers
		// keeps the dialog's defaults.
		timeDialog = createTimeDialog(timeConfirmListener);
		timeDialog.show();
		String textTime = view.getText().toString();
		if (textTime != null && !"".equals(textTime))
		{
			String[] time = textTime.split(":");
			if (time != null && time.length >= 2)
			{
				try
				{
					timeDialog.setCurrentHourP(Integer.parseInt(time[0]));
					timeDialog.setCurrentMinuteP(Integer.parseInt(time[1]));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Cancel dismisses the dialog itself, while the OK button runs the given listener, which then
	 * has to dismiss it.
	 */
	private ChooseTimeForHourAndMinDialog createTimeDialog(
			ChooseTimeForHourAndMinDialog.OnClickGetTimeListener confirmListener)
	{
		final ChooseTimeForHourAndMinDialog timedialog = new ChooseTimeForHourAndMinDialog(
				this);
		timedialog
				.setTitle(getResources().getString(R.string.set_time));
		timedialog.setCancelGetTimeButtonListener(getResources().getString(
				R.string.cancel), new ChooseTimeForHourAndMinDialog.OnclickCancelTimeListener()
		{

			@Override
			public void onClick()
			{
				timedialog.dismiss();
			}
		});
		timedialog.setGetTimeButtonListener(getResources()
				.getString(R.string.ok), confirmListener);
		return timedialog;
	}

	/**
	 * Labels run from Monday first to Sunday last, unlike the 0-is-Sunday numbering in addRoad, so
	 * index 6 here is Sunday.
	 */
	String[] weekItems =
	{ "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	boolean[] weekChecks;

	/**
	 * 显示选择星期的对话框
	 */
	private void showChoiceWeeksDialog()
	{
		// The current checkboxes are copied on each opening, so toggles made in the dialog are
		// kept only in this array until OK is pressed.
		weekChecks = new boolean[]
		{ monday.isChecked(), tuesday.isChecked(), wednesday.isChecked(),
				thursday.isChecked(), friday.isChecked(), saturday.isChecked(),
				sunday.isChecked() };
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setItems(new BaseAdapter()
		{

			@Override
			public View getView(final int position, View view, ViewGroup parent)
			{
				// A recycled row view is reused, but its label and check are set again every time,
				// so a reused row never shows stale state.
				if (view == null)
				{
					view = getLayoutInflater().inflate(
							R.layout.offlinemap_list_item, null);
				}
				TextView tv = (TextView) view.findViewById(R.id.offlinemap_tv);
				tv.setText(weekItems[position]);
				CheckBox cb = (CheckBox) view.findViewById(R.id.offlinemap_cb);
				cb.setChecked(weekChecks[position]);
				return view;
			}

			@Override
			public long getItemId(int position)
			{
				// Every row reports id 0; the click handler relies only on position.
				return 0;
			}

			@Override
			public Object getItem(int position)
			{
				return weekItems[position];
			}

			@Override
			public int getCount()
			{
				return weekItems.length;
			}
		}, new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View v, int position, long id)
			{
				CheckBox cb = (CheckBox) v.findViewById(R.id.offlinemap_cb);
				boolean checked = cb.isChecked();
				// Flips both the array entry and the row's box. Tapping row 5 (Saturday) while it
				// is unchecked sets weekChecks[5] to true.
				weekChecks[position] = !checked;
				cb.setChecked(weekChecks[position]);

			}
		});
		dialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Copies the array back in Monday-first order, so weekChecks[6] goes to
						// the sunday box.
						monday.setChecked(weekChecks[0]);
						tuesday.setChecked(weekChecks[1]);
						wednesday.setChecked(weekChecks[2]);
						thursday.setChecked(weekChecks[3]);
						friday.setChecked(weekChecks[4]);
						saturday.setChecked(weekChecks[5]);
						sunday.setChecked(weekChecks[6]);
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

}
