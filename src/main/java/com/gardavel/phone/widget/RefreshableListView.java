/*
 * Adds a pull-to-refresh header to a ListView. The header is inflated once, measured for its
 * natural height and hidden by a negative top padding of that height. onTouchEvent turns finger
 * travel at the top of the list into padding and moves mState through normal, pull, release and
 * refreshing. setState sets the header's arrow, spinner and text to match each state. The listener
 * runs when a released pull ends, and the header stays open until completeRefreshing.
 */
package com.gardavel.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavel.phone.R;

/**
 * ListView with pull-to-refresh: pulling the top of the list down far enough and letting go calls
 * the OnRefreshListener; completeRefreshing hides the header again.
 */
public class RefreshableListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh(RefreshableListView view);
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private OnRefreshListener mOnRefreshListener;
	private View mHeaderContainer;
	private View mHeader;
	private View mArrow;
	private View mProgress;
	private TextView mText;
	private int mHeaderHeight;
	private int mState = STATE_NORMAL;
	/**
	 * Y position where the pull started. -1 means the gesture has not yet touched the top of the
	 * list.
	 */
	private float mDownY = -1;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderContainer = LayoutInflater.from(context).inflate(R.layout.refreshable_list_header, null);
		mHeader = mHeaderContainer.findViewById(R.id.refreshable_list_header);
		mArrow = mHeaderContainer.findViewById(R.id.refreshable_list_arrow);
		mProgress = mHeaderContainer.findViewById(R.id.refreshable_list_progress);
		mText = (TextView) mHeaderContainer.findViewById(R.id.refreshable_list_text);
		// The header is measured unspecified so its height is known before any layout, because the
		// hiding padding depends on it.
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
		// Added as a non-selectable header row, so list position 0 is this header.
		addHeaderView(mHeaderContainer, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Ends a refresh started by a pull and hides the header.
	 */
	public void completeRefreshing() {
		setState(STATE_NORMAL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Position 0 being visible means the refresh header row is on screen, so a pull can
			// begin here.
			mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_REFRESHING) {
				break;
			}
			// A gesture that began lower in the list starts its pull once scrolling brings
			// position 0 into view.
			if (mDownY < 0 && getFirstVisiblePosition() == 0) {
				mDownY = ev.getY();
			}
			if (mDownY >= 0) {
				// The pull is half the finger travel. With a header height of 80, moving 200 px
				// gives pull 100, padding 20 and the release state. Moving 120 px gives pull 60,
				// padding -20 and the pull state.
				int pull = (int) ((ev.getY() - mDownY) / 2);
				if (pull > 0) {
					setHeaderPadding(pull - mHeaderHeight);
					setState(pull > mHeaderHeight ? STATE_RELEASE : STATE_PULL);
					// Consuming the move keeps the list from scrolling while the header is being
					// pulled.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			// Only a pull past the header height starts a refresh. A shorter pull snaps the header
			// back to hidden.
			if (mState == STATE_RELEASE) {
				setState(STATE_REFRESHING);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else if (mState == STATE_PULL) {
				setState(STATE_NORMAL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_NORMAL:
			setHeaderPadding(-mHeaderHeight);
			mArrow.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mText.setText(R.string.pull_down_to_update);
			break;
		case STATE_PULL:
			mText.setText(R.string.pull_down_to_update);
			break;
		case STATE_RELEASE:
			mText.setText(R.string.release_to_update);
			break;
		case STATE_REFRESHING:
			setHeaderPadding(0);
			mArrow.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
	}

	private void setHeaderPadding(int top) {
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(), mHeader.getPaddingBottom());
	}
}
