/*
 * Shows a year/month/day picker dialog and passes the chosen date, as text, to a listener the
 * caller supplies. The constructor sets the locale first, which creates the calendar whose current
 * year, month and day seed the three pickers. initView then wires the year, month and day pickers
 * in that order, so the day range is first computed only after both year and month are known.
 * Whenever the year or month picker settles, the current-position fields are refreshed and the day
 * picker's maximum is recomputed from them. The confirm button formats the three picker values,
 * and the cancel button only notifies its own listener.
 */
package com.gardavel.phone.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavel.phone.R;

import java.util.Calendar;
import java.util.Locale;

public class ChooseDateDialog extends Dialog implements View.OnClickListener {

	/**
	 * Kept from the constructor; nothing else in this class reads it.
	 */
	Context mContext;

	private NumberPicker mYearSpinner;
	private NumberPicker mMonthSpinner;
	private NumberPicker mDaySpinner;

	/**
	 * Fixed bounds of the year picker, applied by updateYearControl.
	 */
	private static final int DEFAULT_START_YEAR = 1900;
	private static final int DEFAULT_END_YEAR = 2100;

	private LinearLayout year_increment_Space = null;
	private LinearLayout year_decrement_Space = null;
	private LinearLayout month_increment_Space = null;
	private LinearLayout month_decrement_Space = null;
	private LinearLayout day_increment_Space = null;
	private LinearLayout day_decrement_Space = null;

	private LinearLayout true_but = null;
	private LinearLayout cancel_but = null;

	private TextView dialog_title_textView = null;
	private TextView left_Click_Space_TextView = null;
	private TextView right_Click_Space_TextView = null;
	/**
	 * The init* values are the year, month (1-based) and day taken from the calendar at
	 * construction; they are only logged after that.
	 */
	private int initYearPosition = 0;
	private int initMonthPosition = 0;
	private int initDayPosition = 0;
	/**
	 * Last settled year and month; getDayCountFromCurrentMonth reads these rather than the
	 * pickers, so they must be refreshed before the day range is recomputed.
	 */
	private int currentYearPostion = 0;
	private int currentMonthPosition = 0;
	private int currentDayPosition = 0;

	/**
	 * Created by setCurrentLocale; it must exist before initView runs, because each init* method
	 * reads today's fields from it.
	 */
	private Calendar mTempCalendar;
	private Locale mCurrentLocale;

	OnClickGetDateListener mOnclickGetDateListener;
	OnclickCancelDateListener mOnclickCancelDateListener;

	/**
	 * Loads the layout before initView because initView looks every view up by id; the
	 * setCurrentLocale call must also come first because it creates mTempCalendar.
	 */
	public ChooseDateDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_yyyymmdd_layout);
		setCurrentLocale(Locale.getDefault());
		initView();
	}

	/**
	 * Year and month are set up before day so that setCurrentDay can size the day range from a
	 * real month and year.
	 */
	private void initView() {
		initYear();
		initMonth();
		initDay();
		dialog_title_textView = (TextView) findViewById(R.id.date_dialog_title);
		left_Click_Space_TextView = (TextView) findViewById(R.id.left_click_space_text);
		right_Click_Space_TextView = (TextView) findViewById(R.id.right_click_space_text);
		true_but = (LinearLayout) findViewById(R.id.true_but);
		cancel_but = (LinearLayout) findViewById(R.id.cancel_but);
		true_but.setOnClickListener(this);
		cancel_but.setOnClickListener(this);
	}

	/**
	 * 初始化年
	 */
	private void initYear() {
		mYearSpinner = (NumberPicker) findViewById(R.id.year_picker);
		// Seeds the picker with the calendar's current year in the chosen locale.
		initYearPosition = mTempCalendar.get(Calendar.YEAR);
		currentYearPostion = initYearPosition;
		setCurrentYear(initYearPosition);
		year_increment_Space = (LinearLayout) findViewById(R.id.year_increment);
		year_decrement_Space = (LinearLayout) findViewById(R.id.year_decrement);

		// Scroll state 0 is treated as settled, and only then is the stored year replaced and the
		// day count recomputed. This catches February changing between 28 and 29 when the year
		// moves.
		mYearSpinner.setOnScrollListener(new NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// 0: scrolling has stopped
				if (scrollState == 0) {
					currentYearPostion = mYearSpinner.getValue();
					Log.e("flag", currentYearPostion + "--" + initYearPosition);
					Log.e("month", currentMonthPosition + "--" + initMonthPosition);
					updateDayControl(getDayCountFromCurrentMonth());
				}
			}
		});

		// ACTION_DOWN steps the picker once; ACTION_UP then reads the result and resizes the days.
		// Returning true for every event consumes the touch, which keeps the UP event coming to
		// this listener after the DOWN.
		year_increment_Space.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mYearSpinner.increment_Click();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentYearPostion = mYearSpinner.getValue();
					Log.e("flag", currentYearPostion + "--" + initYearPosition);
					Log.e("month", currentMonthPosition + "--" + initMonthPosition);
					updateDayControl(getDayCountFromCurrentMonth());
				}
				return true;
			}
		});

		year_decrement_Space.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mYearSpinner.decrement_Click();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentYearPostion = mYearSpinner.getValue();
					Log.e("flag", currentYearPostion + "--" + initYearPosition);
					Log.e("month", currentMonthPosition + "--" + initMonthPosition);
					updateDayControl(getDayCountFromCurrentMonth());
				}
				return true;
			}
		});
	}

	/**
	 * 初始化月
	 */
	private void initMonth() {
		mMonthSpinner = (NumberPicker) findViewById(R.id.month_picker);
		// Calendar.MONTH is 0-based, so one is added to match the picker's 1–12 range.
		initMonthPosition = mTempCalendar.get(Calendar.MONTH) + 1;
		currentMonthPosition = initMonthPosition;
		setCurrentMonth(initMonthPosition);
		month_increment_Space = (LinearLayout) findViewById(R.id.month_increment);
		month_decrement_Space = (LinearLayout) findViewById(R.id.month_decrement);
		// Same settle-then-recompute rule as for the year: moving from month 3 to month 4 shrinks
		// the day maximum from 31 to 30.
		mMonthSpinner.setOnScrollListener(new NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// 0: scrolling has stopped
				if (scrollState == 0) {
					currentMonthPosition = mMonthSpinner.getValue();
					Log.e("flag", currentYearPostion + "--" + initYearPosition);
					Log.e("month", currentMonthPosition + "--" + initMonthPosition);
					updateDayControl(getDayCountFromCurrentMonth());
				}
			}
		});
		month_increment_Space.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMonthSpinner.increment_Click();// 點擊自增
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentMonthPosition = mMonthSpinner.getValue();
					Log.e("flag", currentYearPostion + "--" + initYearPosition);
					Log.e("month", currentMonthPosition + "--" + initMonthPosition);
					updateDayControl(getDayCountFromCurrentMonth());
				}
				return true;
			}
		});
		month_decrement_Space.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMonthSpinner.decrement_Click();// 點擊自減
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentMonthPosition = mMonthSpinner.getValue();
					Log.e("flag", currentYearPostion + "--" + initYearPosition);
					Log.e("month", currentMonthPosition + "--" + initMonthPosition);
					updateDayControl(getDayCountFromCurrentMonth());
				}
				return true;
			}
		});
	}

	/**
	 * 初始化日
	 */
	private void initDay() {
		mDaySpinner = (NumberPicker) findViewById(R.id.day_picker);
		// Runs after initYear and initMonth, so the day range set by setCurrentDay already matches
		// the current month.
		initDayPosition = mTempCalendar.get(Calendar.DAY_OF_MONTH);
		currentDayPosition = initDayPosition;
		setCurrentDay(initDayPosition);
		day_increment_Space = (LinearLayout) findViewById(R.id.day_increment);
		day_decrement_Space = (LinearLayout) findViewById(R.id.day_decrement);
		// Day changes do not affect any other picker, so only the stored day is updated; getTime
		// reads the picker itself, not this field.
		mDaySpinner.setOnScrollListener(new NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// 0: scrolling has stopped
				if (scrollState == 0) {
					currentDayPosition = mDaySpinner.getValue();
				}
			}
		});
		day_increment_Space.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDaySpinner.increment_Click();// 點擊自增
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentDayPosition = mDaySpinner.getValue();
				}
				return true;
			}
		});
		day_decrement_Space.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDaySpinner.decrement_Click();// 點擊自減
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentDayPosition = mDaySpinner.getValue();
				}
				return true;
			}
		});
	}

	/**
	 * 設置對話框標題
	 * 
	 * @param text
	 */
	public void setTitle(String text) {
		dialog_title_textView.setText(text);
	}

	/**
	 * 設置當前年
	 * 
	 * @param currentYear
	 */
	public void setCurrentYear(Integer currentYear) {
		// The range is applied before the value so that the value is set against the 1900–2100
		// bounds. Only the picker moves here: currentYearPostion and the day range are left
		// unchanged.
		updateYearControl();
		mYearSpinner.setValue(currentYear);
	}

	/**
	 * 设置当前月
	 * 
	 * @param currentMonth
	 */
	public void setCurrentMonth(Integer currentMonth) {
		// Installs the 1–12 range and two-digit formatting, then the value; currentMonthPosition
		// is not updated here.
		updateMonthControl();
		mMonthSpinner.setValue(currentMonth);

	}

	/**
	 * 设置当前日
	 * 
	 * @param currentDay
	 */
	public void setCurrentDay(Integer currentDay) {
		// Resizes the day range from the stored year and month before setting the value.
		updateDayControl(getDayCountFromCurrentMonth());
		mDaySpinner.setValue(currentDay);
	}

	/**
	 * 更新年控件内容
	 */
	private void updateYearControl() {
		mYearSpinner.setMinValue(DEFAULT_START_YEAR);
		mYearSpinner.setMaxValue(DEFAULT_END_YEAR);
	}

	/**
	 * 更新月控件内容
	 */
	private void updateMonthControl() {
		mMonthSpinner.setMinValue(1);
		mMonthSpinner.setMaxValue(12);
		mMonthSpinner.setFormatter(NumberPicker.sTwoDigitFormatter);
	}

	/**
	 * 更新日空间内容
	 * 
	 * @param maxValue
	 *            ：最大日的值
	 */
	private void updateDayControl(int maxValue) {
		// Called after every settled year or month change, and by setCurrentDay; the minimum is
		// always 1 and the maximum is 28–31.
		Log.e("maxValue", maxValue + "");
		mDaySpinner.setMinValue(1);
		mDaySpinner.setMaxValue(maxValue);
		mDaySpinner.setFormatter(NumberPicker.sTwoDigitFormatter);
	}

	/**
	 * 根据当前月，获取月天数
	 * 
	 * @return
	 */
	private Integer getDayCountFromCurrentMonth() {
		// Months 1, 3, 5, 7, 8, 10 and 12 give 31 days, and 4, 6, 9 and 11 give 30. Every other
		// value, including 2, falls to the leap-year rule. For month 2: year 2000 is divisible by
		// 400, so 29; year 1900 is divisible by 100 but not by 400, so 28; year 2024 is divisible
		// by 4 and not by 100, so 29.
		int result;
		if (currentMonthPosition == 1 || currentMonthPosition == 3 || currentMonthPosition == 5 || currentMonthPosition == 7 || currentMonthPosition == 8 || currentMonthPosition == 10 || currentMonthPosition == 12) {
			result = 31;
		} else if (currentMonthPosition == 4 || currentMonthPosition == 6 || currentMonthPosition == 9 || currentMonthPosition == 11) {
			result = 30;
		} else {
			if (((currentYearPostion % 4 == 0) && (currentYearPostion % 100 != 0)) || ((currentYearPostion % 400) == 0)) {
				result = 29;
			} else {
				result = 28;
			}
		}
		return result;
	}

	/**
	 * 设置对话框默认的Locale
	 * 
	 * @param locale
	 */
	private void setCurrentLocale(Locale locale) {
		// Returns early for an equal locale, so the calendar is created only once per distinct
		// locale.
		if (locale.equals(mCurrentLocale)) {
			return;
		}
		mCurrentLocale = locale;
		// Calendar.getInstance gives the current moment, so the dialog opens on today's date.
		mTempCalendar = Calendar.getInstance(locale);
	}

	/**
	 * 获取输入的时间
	 * 
	 * @return
	 */
	private String getTime() {
		// Builds year-month-day from the live picker values, not the stored positions. Months and
		// days below 10 get a leading zero (month 3 becomes "03", day 11 stays "11"); the year is
		// appended as is.
		StringBuffer stringBuf = new StringBuffer();
		int year = mYearSpinner.getValue();
		int month = mMonthSpinner.getValue();
		int day = mDaySpinner.getValue();
		stringBuf.append(year);
		stringBuf.append("-");
		if (month < 10) {
			stringBuf.append("0" + month);
		} else {
			stringBuf.append(month);
		}
		stringBuf.append("-");
		if (day < 10) {
			stringBuf.append("0" + day);
		} else {
			stringBuf.append(day);
		}
		String result = stringBuf.toString();
		return result;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; the dialog is not dismissed here, so closing it is
		// left to the listeners.
		switch (v.getId()) {
		case R.id.true_but:
			// With no listener set, the confirm click does nothing.
			if (mOnclickGetDateListener != null) {
				mOnclickGetDateListener.onClick(getTime());
				Log.e("datedlg", "getTime is :" + getTime());
			}
			break;

		case R.id.cancel_but:
			if (mOnclickCancelDateListener != null) {
				mOnclickCancelDateListener.onClick();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 设置确定按钮监听
	 */
	public void setGetDateButtonListener(String text, OnClickGetDateListener listener) {
		// Sets the confirm label and listener; the click handler is registered again, though
		// initView already did so.
		Log.e("datedlg", "setGetDateButtonListener is :" + text);
		left_Click_Space_TextView.setText(text);
		true_but.setOnClickListener(this);
		setmOnclickGetDateListener(listener);
	}

	/**
	 * 设置取消按钮监听
	 */
	public void setCancelGetDateButtonListener(String text, OnclickCancelDateListener listener) {
		// Same as the confirm setter, for the cancel label and listener.
		right_Click_Space_TextView.setText(text);
		cancel_but.setOnClickListener(this);
		setmOnclickCancelDateListener(listener);
	}

	/**
	 * 确定按钮
	 * 
	 */
	public interface OnClickGetDateListener {
		/**
		 * Receives the text built by getTime.
		 */
		public void onClick(String text);
	}

	/**
	 * 取消按钮
	 * 
	 */
	public interface OnclickCancelDateListener {
		/**
		 * Called when the cancel button is clicked; it receives no value.
		 */
		public void onClick();
	}

	/**
	 * Plain accessors for the two listener fields; null means the matching button does nothing.
	 */
	public OnClickGetDateListener getmOnclickGetDateListener() {
		return mOnclickGetDateListener;
	}

	public void setmOnclickGetDateListener(OnClickGetDateListener mOnclickGetDateListener) {
		this.mOnclickGetDateListener = mOnclickGetDateListener;
	}

	public OnclickCancelDateListener getmOnclickCancelDateListener() {
		return mOnclickCancelDateListener;
	}

	public void setmOnclickCancelDateListener(OnclickCancelDateListener mOnclickCancelDateListener) {
		this.mOnclickCancelDateListener = mOnclickCancelDateListener;
	}

}
