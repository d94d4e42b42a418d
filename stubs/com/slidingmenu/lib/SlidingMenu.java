/*
 * Stand-in for the SlidingMenu library (no registry serves it): a view that holds the content
 * above a menu behind it. showMenu slides the content to the right, leaving the behind offset of
 * it in view, and showContent slides it back; with TOUCHMODE_FULLSCREEN a sideways drag anywhere
 * on the content moves it too. A tap on the content while the menu shows slides it back.
 */
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {
	/**
	 * This stub extends ViewGroup and lays out its two children itself, whereas the library's
	 * SlidingMenu extends RelativeLayout.
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private static final int SLIDE_MILLIS = 250;

	private final int touchSlop;
	private View menu;
	private View content;
	private Drawable shadow;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private int touchModeAbove;
	private OnOpenListener onOpenListener;
	private boolean menuShowing;
	/** How far the content is moved right, in pixels. */
	private int offset;
	private ValueAnimator slide;
	private float downX;
	private float downY;
	private int downOffset;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	/** Used by SlidingFragmentActivity.setBehindContentView. */
	public void setMenu(View menu) {
		if (this.menu != null) {
			removeView(this.menu);
		}
		this.menu = menu;
		addView(menu, 0);
		menu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
	}

	/** Used by SlidingFragmentActivity.setContentView. */
	public void setContent(View content) {
		if (this.content != null) {
			removeView(this.content);
		}
		this.content = content;
		addView(content);
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	/** The part of the content still in view when the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How much the menu is darkened while it is covered: 0 not at all, 1 fully. */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/**
	 * Only TOUCHMODE_FULLSCREEN lets a drag move the content in this stub, and any other value,
	 * such as the default 0, turns dragging off. In the library, 0 is TOUCHMODE_MARGIN, where a
	 * drag from the left edge still opens the menu.
	 */
	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (!menuShowing && onOpenListener != null) {
			onOpenListener.onOpen();
		}
		menuShowing = true;
		slideTo(menuWidth());
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void slideTo(int target) {
		if (slide != null) {
			slide.cancel();
		}
		slide = ValueAnimator.ofInt(offset, target).setDuration(SLIDE_MILLIS);
		slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		slide.start();
	}

	private void setOffset(int offset) {
		this.offset = offset;
		if (content != null) {
			content.setTranslationX(offset);
		}
		if (menu != null) {
			menu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
		}
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset),
					MeasureSpec.EXACTLY), exactHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (content != null) {
			content.layout(0, 0, right - left, bottom - top);
		}
		if (menu != null) {
			menu.layout(0, 0, menu.getMeasuredWidth(), bottom - top);
		}
		if (slide == null || !slide.isRunning()) {
			setOffset(menuShowing ? menuWidth() : 0);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == content && offset > 0) {
			// The menu darkens while the content covers it, and the content casts a shadow on it.
			int alpha = (int) (255 * fadeDegree * (1 - offset / (float) Math.max(1, menuWidth())));
			canvas.drawColor(Color.argb(Math.max(0, alpha), 0, 0, 0));
			if (shadow != null) {
				shadow.setBounds(offset - shadowWidth, 0, offset, getHeight());
				shadow.draw(canvas);
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downOffset = offset;
			dragging = false;
			// While the menu shows, touches on the content are the menu's to handle.
			return menuShowing && downX >= offset;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (touchModeAbove == TOUCHMODE_FULLSCREEN && downX >= offset
					&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				dragging = true;
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return event.getX() >= offset && (menuShowing || touchModeAbove == TOUCHMODE_FULLSCREEN);
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (!dragging && touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				if (slide != null) {
					slide.cancel();
				}
				setOffset(Math.max(0, Math.min(menuWidth(), Math.round(downOffset + dx))));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging && offset > menuWidth() / 2) {
				showMenu();
			} else {
				showContent();
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			slideTo(menuShowing ? menuWidth() : 0);
			return true;
		default:
			return true;
		}
	}
}
