/*
 * Draws one extra view over a ListView as a pinned section header. The header is not a list child.
 * onMeasure measures it, and onLayout places it at the top and asks configureHeaderView where it
 * belongs for the first visible row. dispatchDraw paints it after the rows so that it covers them.
 * The header state and its alpha come from the adapter, which has to implement HeaderAdapter.
 */
package com.gardavel.phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with a pinned section header: the header of the first visible row stays on top and is
 * pushed up by the next section. The adapter says per row how the header shows (HeaderAdapter).
 */
public class HeadListView extends ListView {

	public interface HeaderAdapter {
		/**
		 * 0: no header, 1: header on top, 2: the next section pushes the header up.
		 */
		int getHeaderState(int position);

		void configureHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private HeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public HeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Turns off the fading edge while a header is set, and requests a layout so the new header is
	 * measured and placed before it is drawn.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement HeaderAdapter leaves mAdapter null, so
		// configureHeaderView returns early and the header is never shown.
		mAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Places the pinned header for the row now at the top of the list.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int state = mAdapter.getHeaderState(position);
		switch (state) {
		case 0:
			mHeaderViewVisible = false;
			break;
		case 1:
			mAdapter.configureHeader(mHeaderView, position, MAX_ALPHA);
			// The header is laid out again only when an earlier push moved it, so a resting header
			// is not laid out on every call.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case 2:
			View firstView = getChildAt(0);
			// With no rows laid out, the visibility flag keeps its previous value.
			if (firstView == null) {
				break;
			}
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y = 0;
			int alpha = MAX_ALPHA;
			// Example: a header height of 60 and a first-row bottom of 45 give y = -15 and alpha
			// 255 * 45 / 60 = 191, so the header slides up 15 px and fades. Once the bottom is at
			// least 60, the header sits at 0 and is fully opaque.
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			}
			mAdapter.configureHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
