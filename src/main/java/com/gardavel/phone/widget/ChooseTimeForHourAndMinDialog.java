/*
 * Shows a dialog with two number wheels, hours 0 to 23 and minutes 0 to 59, and both start at the
 * current time. The constructor loads the layout and wires each wheel to its own plus and minus
 * spaces. The confirm button formats both values with NumberPicker's shared two-digit formatter
 * and passes the string to the confirm listener. The cancel button calls the cancel listener.
 * Neither button closes the dialog by itself, so the caller decides when to dismiss it. Button
 * texts and listeners are set after construction.
 */
package com.gardavel.phone.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gardavel.phone.R;

import java.util.Calendar;

/**
 * Time picker dialog with an hour and a minute picker. The confirm listener receives the chosen
 * time as a zero-padded "HH:mm" string, so that times compare as strings.
 */
public class ChooseTimeForHourAndMinDialog extends Dialog implements View.OnClickListener {

	private NumberPicker mHourSpinner;
	private NumberPicker mMinuteSpinner;

	private View true_but;
	private View cancel_but;
	private TextView dialog_title_textView;
	private TextView left_Click_Space_TextView;
	private TextView right_Click_Space_TextView;

	OnClickGetTimeListener mOnClickGetTimeListener;
	OnclickCancelTimeListener mOnclickCancelTimeListener;

	public ChooseTimeForHourAndMinDialog(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView adds content, and
		// initView can only find its views once the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_h_m_layout);
		initView();
	}

	private void initView() {
		Calendar calendar = Calendar.getInstance();
		mHourSpinner = initPicker(R.id.hour_picker_p, R.id.hour_increment_p, R.id.hour_decrement_p, 23);
		mMinuteSpinner = initPicker(R.id.minute_picker_p, R.id.minute_increment_p, R.id.minute_decrement_p, 59);
		// Both wheels start at the device's local time, for example 14 and 7 for 14:07, and
		// callers can overwrite them with setCurrentHourP and setCurrentMinuteP.
		setCurrentHourP(calendar.get(Calendar.HOUR_OF_DAY));
		setCurrentMinuteP(calendar.get(Calendar.MINUTE));

		dialog_title_textView = (TextView) findViewById(R.id.time_dialog_title);
		left_Click_Space_TextView = (TextView) findViewById(R.id.left_click_space_text);
		right_Click_Space_TextView = (TextView) findViewById(R.id.right_click_space_text);
		true_but = findViewById(R.id.true_but);
		cancel_but = findViewById(R.id.cancel_but);
		true_but.setOnClickListener(this);
		cancel_but.setOnClickListener(this);
	}

	/**
	 * Sets up one picker from 0 to max, and steps it by one while its plus or minus space is
	 * pressed.
	 */
	private NumberPicker initPicker(int pickerId, int incrementId, int decrementId, int max) {
		final NumberPicker picker = (NumberPicker) findViewById(pickerId);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setFormatter(NumberPicker.sTwoDigitFormatter);
		// Each press steps the wheel exactly once, on ACTION_DOWN. Returning true consumes the
		// whole gesture, and nothing else reacts to holding the space, so the step does not
		// repeat.
		findViewById(incrementId).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					picker.increment_Click();
				}
				return true;
			}
		});
		findViewById(decrementId).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					picker.decrement_Click();
				}
				return true;
			}
		});
		return picker;
	}

	/**
	 * This String overload writes into the layout's title view, while the window's own title bar
	 * is removed by FEATURE_NO_TITLE.
	 */
	public void setTitle(String text) {
		dialog_title_textView.setText(text);
	}

	public void setCurrentHourP(int hour) {
		mHourSpinner.setValue(hour);
	}

	public void setCurrentMinuteP(int minute) {
		mMinuteSpinner.setValue(minute);
	}

	private String getTime() {
		// With hour 9 and minute 5 this yields "09:05".
		return NumberPicker.sTwoDigitFormatter.format(mHourSpinner.getValue()) + ":"
				+ NumberPicker.sTwoDigitFormatter.format(mMinuteSpinner.getValue());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.true_but:
			// The listener dismisses the dialog if it wants to.
			if (mOnClickGetTimeListener != null) {
				mOnClickGetTimeListener.onClick(getTime());
			}
			break;
		case R.id.cancel_but:
			if (mOnclickCancelTimeListener != null) {
				mOnclickCancelTimeListener.onClick();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置确定按钮监听
	 */
	public void setGetTimeButtonListener(String text, OnClickGetTimeListener listener) {
		// The text goes on the left text space, while the click itself is taken by true_but. A
		// null listener leaves the confirm button doing nothing.
		left_Click_Space_TextView.setText(text);
		mOnClickGetTimeListener = listener;
	}

	/**
	 * 设置取消按钮监听
	 */
	public void setCancelGetTimeButtonListener(String text, OnclickCancelTimeListener listener) {
		right_Click_Space_TextView.setText(text);
		mOnclickCancelTimeListener = listener;
	}

	/**
	 * 确定按钮
	 */
	public interface OnClickGetTimeListener {
		public void onClick(String time);
	}

	/**
	 * 取消按钮
	 */
	public interface OnclickCancelTimeListener {
		public void onClick();
	}
}
