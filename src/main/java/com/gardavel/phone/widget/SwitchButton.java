/*
 * Draws a two-state switch itself. onMeasure asks for 52 by 30 dp plus padding. onDraw paints a
 * pill-shaped track in the on or off color, with a white knob at the matching end.
 */
package com.gardavel.phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a track with a round knob. A tap flips it; setChecked, from a tap or
 * from code, calls the OnCheckedChangeListener when the state changes.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = Color.rgb(0x2b, 0xa2, 0x45);
	private static final int COLOR_OFF = Color.rgb(0xb4, 0xb4, 0xb4);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clicks reach CompoundButton's click handling, which toggles the state and so ends in
		// setChecked.
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redraws after every state change, because both the knob position and the track color
		// come from isChecked.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// A radius of half the height makes the track's ends round. A 60 px track gives radius 30
		// and a knob of 30 - 30/8 = 26.25 px, centered one radius in from the left or right end.
		float radius = mRect.height() / 2;
		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		float knob = radius - radius / 8;
		float cx = isChecked() ? mRect.right - radius : mRect.left + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, mRect.centerY(), knob, mPaint);
	}
}
