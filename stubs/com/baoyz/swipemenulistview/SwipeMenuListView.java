/*
 * Stand-in for the SwipeMenuListView library (no registry serves it): a ListView whose rows slide
 * sideways. Swiping a row to the left shows the buttons its SwipeMenuCreator made; a click on one
 * reaches OnMenuItemClickListener with the row's position, its menu and the button's index, and
 * closes the row.
 */
package com.baoyz.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The adapter's rows are wrapped in a row that holds the content and, beyond its right edge, the
 * menu; sliding scrolls the row. One row is open at a time: touching another row closes it.
 */
public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * A fixed slide time, while the library lets the caller set the open and close interpolators.
	 */
	private static final int SLIDE_MILLIS = 200;

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private MenuRow touchedRow;
	private MenuRow openRow;
	private float downX;
	private float downY;
	private int downScroll;
	private boolean swiping;

	/**
	 * Only this constructor: unlike the library, there is none taking a Context alone, so the list
	 * can only come from a layout.
	 */
	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	/**
	 * The library also has setOnSwipeListener; this class has no listeners but the menu creator
	 * and this one.
	 */
	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return follow(event) || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean wasSwiping = swiping;
		if (!follow(event)) {
			return super.onTouchEvent(event);
		}
		if (!wasSwiping) {
			// The list stops treating this touch as a press or a scroll.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return true;
	}

	/** Follows a touch; true while it slides a row. */
	private boolean follow(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			View child = position == INVALID_POSITION ? null
					: getChildAt(position - getFirstVisiblePosition());
			touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
			if (openRow != null && openRow != touchedRow) {
				openRow.slide(false);
			}
			downScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Rows only open by a swipe to the left, since only a positive dx scrolls the menu in;
			// the library can also be set to the other direction with setSwipeDirection.
			float dx = downX - event.getX();
			if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(event.getY() - downY)) {
				swiping = true;
			}
			if (swiping) {
				int scroll = Math.round(downScroll + dx);
				touchedRow.scrollTo(Math.max(0, Math.min(touchedRow.menuView.getWidth(), scroll)), 0);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				touchedRow.slide(touchedRow.getScrollX() > touchedRow.menuView.getWidth() / 2);
				return true;
			}
			return false;
		default:
			return swiping;
		}
	}

	/** Hands the adapter's rows out wrapped in MenuRows. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = (MenuRow) convertView;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null || row.content != content) {
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new MenuRow(content, menu);
			}
			// A reused row starts closed.
			row.scrollTo(0, 0);
			if (openRow == row) {
				openRow = null;
			}
			return row;
		}
	}

	/** A row: the adapter's view, and right of it the menu's buttons, shown by scrolling. */
	private class MenuRow extends ViewGroup {
		final View content;
		final LinearLayout menuView;

		MenuRow(View content, final SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			this.content = content;
			menuView = new LinearLayout(getContext());
			for (int i = 0; i < menu.items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.items.get(i);
				ImageView button = new ImageView(getContext());
				button.setBackground(item.background);
				if (item.icon != 0) {
					button.setImageResource(item.icon);
				}
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = getPositionForView(MenuRow.this);
						slide(false);
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width,
						LayoutParams.MATCH_PARENT));
			}
			addView(content);
			addView(menuView);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			content.measure(widthMeasureSpec, heightMeasureSpec);
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
			setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			int width = right - left;
			content.layout(0, 0, width, bottom - top);
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), bottom - top);
		}

		/** Slides the menu fully in or out. */
		void slide(boolean open) {
			openRow = open ? this : null;
			ObjectAnimator.ofInt(this, "scrollX", open ? menuView.getWidth() : 0)
					.setDuration(SLIDE_MILLIS).start();
		}
	}
}
