/*
 * Extends the platform NumberPicker with three things: a two-digit formatter shared with the time
 * dialog, a scroll listener that reports this subclass, and one-step moves used by outside plus
 * and minus controls.
 */
package com.gardavel.phone.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * The platform number wheel with the app's scroll listener and a one-step increment/decrement
 * for the plus and minus spaces beside it.
 */
public class NumberPicker extends android.widget.NumberPicker {

	/**
	 * Shows values below ten with a leading zero ("07").
	 */
	static final Formatter sTwoDigitFormatter = new Formatter() {
		@Override
		public String format(int value) {
			// Locale.US keeps ASCII digits, and "%02d" pads only up to two digits, so 7 gives "07"
			// and 123 stays "123".
			return String.format(Locale.US, "%02d", value);
		}
	};

	public interface OnScrollListener {
		/**
		 * scrollState 0: the wheel has stopped.
		 */
		void onScrollStateChange(NumberPicker view, int scrollState);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(final OnScrollListener listener) {
		// Wrapping the listener lets callers receive this subclass instead of the platform type.
		// Passing null clears it.
		super.setOnScrollListener(listener == null ? null : new android.widget.NumberPicker.OnScrollListener() {
			@Override
			public void onScrollStateChange(android.widget.NumberPicker view, int scrollState) {
				listener.onScrollStateChange(NumberPicker.this, scrollState);
			}
		});
	}

	public void increment_Click() {
		changeValueByOne(1);
	}

	public void decrement_Click() {
		changeValueByOne(-1);
	}

	/**
	 * Steps the value by one; past an end it wraps around when the wheel wraps, else it stops.
	 */
	private void changeValueByOne(int step) {
		// Example with a range of 0 to 59: from 59, a step of +1 gives 60. That becomes 0 when the
		// wheel wraps and stays 59 when it does not.
		int value = getValue() + step;
		if (value > getMaxValue()) {
			value = getWrapSelectorWheel() ? getMinValue() : getMaxValue();
		} else if (value < getMinValue()) {
			value = getWrapSelectorWheel() ? getMaxValue() : getMinValue();
		}
		setValue(value);
	}
}
