/*
 * Edits a start and end time, passed in as the "beginTime" and "endTime" extras. Tapping either
 * row opens an hour-and-minute dialog seeded from the current text, and the dialog's OK writes the
 * chosen time back to that row. The back button checks that the start is before the end, then
 * returns both strings with RESULT_OK and finishes. If the check fails, the screen stays open.
 */
package com.gardavel.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.phone.widget.ChooseTimeForHourAndMinDialog;

/**
 * 设置预警时间段
 */
public class StartWarnSetTimesActivity extends Activity implements
		View.OnClickListener {
	TextView s_time_tv;
	TextView e_time_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starwarn_time_setting);

		initTitleBar();

		findViewById(R.id.start_time).setOnClickListener(this);
		findViewById(R.id.end_time).setOnClickListener(this);

		s_time_tv = (TextView) findViewById(R.id.s_time_tv);
		e_time_tv = (TextView) findViewById(R.id.e_time_tv);

		Intent intent = getIntent();
		String beginTime = intent.getStringExtra("beginTime");
		String endTime = intent.getStringExtra("endTime");

		// An absent extra gives null, which the TextView shows as empty text.
		s_time_tv.setText(beginTime);
		e_time_tv.setText(endTime);

	}

	private void initTitleBar() {
	
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String sTime = s_time_tv.getText().toString();
				String eTime = e_time_tv.getText().toString();

				// This is a plain string comparison. It follows clock order only when both times
				// share the same zero-padded layout, e.g. "08:30" before "17:00". Equal strings
				// are rejected as well.
				if (sTime.compareTo(eTime) >= 0) {
					Toast.makeText(getApplicationContext(), "开始时间不能大于等于结束时间哦",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("beginTime", sTime);
				intent.putExtra("endTime", eTime);

				// The caller receives these extras only if it started this activity for a result.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});

		((TextView) findViewById(R.id.title_tv)).setText("设置预警时间");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_time:
			// Type 1 and 2 tell the dialog callback which TextView to update.
			createTimeDialog(1, s_time_tv.getText().toString());
			break;

		case R.id.end_time:
			createTimeDialog(2, e_time_tv.getText().toString());

			break;
		default:
			break;
		}
	}

	private void createTimeDialog(final int type, String time) {
		final ChooseTimeForHourAndMinDialog timedialog = new ChooseTimeForHourAndMinDialog(
				this);

		// Only the first two parts are used. "08:30" seeds hour 8 and minute 30. Text with fewer
		// than two parts leaves the dialog's defaults, and non-numeric parts make parseInt throw.
		String[] arr = time.split(":");
		if (arr.length >= 2) {
			timedialog.setCurrentHourP(Integer.parseInt(arr[0]));
			timedialog.setCurrentMinuteP(Integer.parseInt(arr[1]));

		}

		timedialog.setTitle(getResources().getString(R.string.set_time));

		timedialog
				.setCancelGetTimeButtonListener(getResources().getString(
						R.string.cancel),
						new ChooseTimeForHourAndMinDialog.OnclickCancelTimeListener() {

							public void onClick() {
								timedialog.dismiss();
							}

						});
		timedialog.setGetTimeButtonListener(
				getResources().getString(R.string.ok),
				new ChooseTimeForHourAndMinDialog.OnClickGetTimeListener() {

					// The string the dialog returns is stored as-is, and it is what the back
					// button later compares.
					public void onClick(String time) {
						if (type == 1)
							s_time_tv.setText(time);
						else if (type == 2)
							e_time_tv.setText(time);

						timedialog.dismiss();
					}
				});
		timedialog.show();
	}
}
