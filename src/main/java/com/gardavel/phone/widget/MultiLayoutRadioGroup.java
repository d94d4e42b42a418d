/*
 * Keeps at most one RadioButton checked among all RadioButtons nested anywhere below this layout.
 * onFinishInflate walks the inflated tree once and gives every RadioButton the shared child
 * listener. mCheckedId holds the checked id, or -1 for none. mProtectFromCheckedChange silences
 * the child listener while the group changes buttons itself.
 */
package com.gardavel.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit in nested layouts. Checking one button, by a tap or by
 * check(id), unchecks the others and calls the OnCheckedChangeListener.
 */
public class MultiLayoutRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MultiLayoutRadioGroup group, int checkedId);
	}

	private int mCheckedId = -1;
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	/**
	 * A tap that checks a button unchecks the previous one by its id and then reports the new id.
	 * The unchecking call comes back here with isChecked false and returns at once.
	 */
	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			mProtectFromCheckedChange = true;
			if (mCheckedId != -1 && mCheckedId != buttonView.getId()) {
				setCheckedStateForView(mCheckedId, false);
			}
			mProtectFromCheckedChange = false;
			setCheckedId(buttonView.getId());
		}
	};

	public MultiLayoutRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		attachButtons(this);
	}

	/**
	 * Buttons added after inflation are never walked and so are not grouped. If several buttons
	 * start checked, the last one found sets mCheckedId.
	 */
	private void attachButtons(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				button.setOnCheckedChangeListener(mChildListener);
				if (button.isChecked()) {
					mCheckedId = button.getId();
				}
			} else if (child instanceof ViewGroup) {
				attachButtons((ViewGroup) child);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/**
	 * Checks the button with this id and unchecks the others; the listener is called unless that
	 * button was checked already.
	 */
	public void check(int id) {
		// check(-1) unchecks the current button and still calls the listener with -1, even when
		// nothing was checked.
		if (id != -1 && id == mCheckedId) {
			return;
		}
		// Without the flag, checking the new button would run the child listener and report the
		// same id a second time.
		mProtectFromCheckedChange = true;
		if (mCheckedId != -1) {
			setCheckedStateForView(mCheckedId, false);
		}
		if (id != -1) {
			setCheckedStateForView(id, true);
		}
		mProtectFromCheckedChange = false;
		setCheckedId(id);
	}

	private void setCheckedId(int id) {
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		// findViewById searches the whole subtree, which is how nested buttons are reached. An id
		// with no RadioButton changes nothing on screen, yet check still stores and reports that
		// id.
		View checkedView = findViewById(viewId);
		if (checkedView instanceof RadioButton) {
			((RadioButton) checkedView).setChecked(checked);
		}
	}
}
