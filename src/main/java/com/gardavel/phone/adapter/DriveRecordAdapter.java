/*
 * Shows drive records as a list grouped under day headers. initDateHead walks the records in order
 * and opens a new section wherever a record's formatted day differs from the previous one. It
 * stores each label in mSections and the section's first row in mPositions. It reruns on every
 * notifyDataSetChanged, and getView, the SectionIndexer methods and the header callbacks all read
 * these two lists. As scroll listener, the adapter asks a HeadListView to configure its header and
 * calls the load-more listener when scrolling stops on the last row.
 */
package com.gardavel.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gardavel.phone.R;
import com.gardavel.phone.netcenter.entry.DriveRecorder;
import com.gardavel.phone.widget.HeadListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DriveRecordAdapter extends BaseAdapter implements
		SectionIndexer, HeadListView.HeaderAdapter, AbsListView.OnScrollListener {

	private ArrayList<DriveRecorder> datas;
	private LayoutInflater inflater;
	/**
	 * The two lists have equal length, and mPositions is ascending, which the binary search below
	 * relies on.
	 */
	private List<String> mSections;
	private List<Integer> mPositions;

	private int lastItem;

	private LoadMoreListener listener;

	public void setListener(LoadMoreListener listener) {
		this.listener = listener;
	}

	public DriveRecordAdapter(LayoutInflater inflater,
			ArrayList<DriveRecorder> datas) {
		this.inflater = inflater;
		this.datas = datas;
		this.initDateHead();
	}

	/**
	 * Sections follow list order, so a day that appears in two separate runs of records gets two
	 * sections.
	 */
	private void initDateHead() {
		if (mSections == null) {
			mSections = new ArrayList<String>();
		} else {
			mSections.clear();
		}
		if (mPositions == null) {
			mPositions = new ArrayList<Integer>();
		} else {
			mPositions.clear();
		}
		for (int i = 0; i < datas.size(); i++) {
			if (i == 0) {
				mSections.add(getSection(String.valueOf(datas.get(i).timeMillis)));
				mPositions.add(i);
			} else if (i != datas.size()) {
				String date1 = getSection(String
						.valueOf(datas.get(i - 1).timeMillis));
				String date2 = getSection(String
						.valueOf(datas.get(i).timeMillis));
				if (!date1.equals(date2)) {
					mSections.add(date2);
					mPositions.add(i);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public DriveRecorder getItem(int position) {
		return (datas == null || datas.size() <= 0) ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.drive_record_list_item, null);

		DriveRecorder item = getItem(position);

		// 开始
		int spaceIndex = item.startTime.indexOf(" ");
		String startTime = "00:00";
		// The substring starts at the space itself. For example, a 19-character value with its
		// space at index 10 yields indexes 10 to 15: the space plus five time characters. A value
		// that is too short keeps the "00:00" default.
		if (spaceIndex + 6 <= item.startTime.length()) {
			startTime = item.startTime.substring(spaceIndex, spaceIndex + 6);
		}
		((TextView) convertView.findViewById(R.id.driving_start_time_tv))
				.setText(startTime);
		((TextView) convertView.findViewById(R.id.driving_start_address_tv))
				.setText(item.onAddr);

		// 结束
		spaceIndex = item.endTime.indexOf(" ");
		String eTime = "00:00";
		if (spaceIndex + 6 <= item.endTime.length()) {
			eTime = item.endTime.substring(spaceIndex, spaceIndex + 6);
		}
		((TextView) convertView.findViewById(R.id.driving_stop_time_tv))
				.setText(eTime);
		((TextView) convertView.findViewById(R.id.driving_stop_address_tv))
				.setText(item.offAddr);
		// 里程
		((TextView) convertView.findViewById(R.id.driving_mileage_tv))
				.setText("行驶" + item.mileage + "米");
		// 时长
		((TextView) convertView.findViewById(R.id.driving_stay_time_tv))
				.setText("停留" + item.downTime);

		LinearLayout layout_list_section = (LinearLayout) convertView
				.findViewById(R.id.layout_list_section);
		TextView section_text = (TextView) convertView
				.findViewById(R.id.section_text);
		int section = getSectionForPosition(position);
		// A row shows its inline header only when it is the first row of its section.
		if (getPositionForSection(section) == position) {
			layout_list_section.setVisibility(View.VISIBLE);
			section_text.setText(mSections.get(section));
		} else {
			layout_list_section.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The index of the last row on screen, read by onScrollStateChanged.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		if (view instanceof HeadListView) {
			((HeadListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more fires only when the last visible row is the adapter's last row and scrolling
		// has just stopped.
		if (lastItem == getCount() - 1) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				listener.load();
			}
		}
	}

	/**
	 * Returns 0 outside the data, 2 for the last row of a section that has another section after
	 * it, and 1 otherwise. For example, with sections starting at rows 0 and 3, row 2 gives 2 and
	 * row 1 gives 1.
	 */
	@Override
	public int getHeaderState(int position) {
		if (position < 0 || position >= getCount()) {
			return 0;
		}
		int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);

		if (nextSectionPosition != -1
				&& position == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configureHeader(View header, int position, int alpha) {
		int section = getSectionForPosition(position);

		Object[] sections = getSections();

		if (section >= 0 && section < sections.length) {
			String title = (String) sections[section];
			((TextView) header.findViewById(R.id.section_text)).setText(title);
		}
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < 0 || sectionIndex >= mPositions.size()) {
			return -1;
		}

		return mPositions.get(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// On an exact hit binarySearch returns the section index; otherwise it returns -(insertion
		// point) - 1. With mPositions [0, 3, 7] and position 5 it returns -3, and -(-3) - 2 gives
		// section 1, the section starting at row 3.
		int index = Arrays.binarySearch(mPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	/**
	 * Formats epoch milliseconds, passed as text, into the day label that groups rows.
	 * Long.valueOf throws NumberFormatException on non-numeric text.
	 */
	public static String getSection(String timeMillis) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  EEEE");
		long millis = Long.valueOf(timeMillis);
		return sdf.format(new Date(millis));
	}

	/**
	 * Rebuilds the sections before notifying, so rows redrawn afterwards get headers that match
	 * the current data.
	 */
	@Override
	public void notifyDataSetChanged() {
		this.initDateHead();
		super.notifyDataSetChanged();
	}

	public interface LoadMoreListener {
		void load();
	}

}
