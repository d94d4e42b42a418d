/*
 * Lets the user pick a road in the current city for a road reminder. onCreate looks up the city's
 * code and asks the server for its roads. showRoads sorts them by pinyin initial and then by full
 * pinyin. RoadAdapter groups the rows into sections, shows a section header on each group's first
 * row and feeds the pinned header that HeadListView keeps at the top while scrolling. A tap
 * returns the road and city to the caller.
 */
package com.gardavel.phone.listviewpinned;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.HeadListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择道路：当前城市的道路按拼音首字母分组，组名固定在列表顶部。
 * 选中后以road、roadId、cityName、cityId返回，返回键不带数据
 */
public class ListViewPinnedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Log tag for the raw server answer.
	 */
	private final String TAG = "ListViewPinnedActivity";

	/**
	 * Fallback city, replaced in onCreate when the app has a location result.
	 */
	String city = "深圳市";
	/**
	 * Looked up once in onCreate; an empty cityCode means the server has no road list for this
	 * city.
	 */
	ZCCityCode cityCode;

	HeadListView list_view;
	TextView no_msg;
	RoadAdapter adapter;
	/**
	 * The adapter reads this list directly, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<RoadInfo> roads = new ArrayList<RoadInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listviewpinned);
		App app = (App) getApplication();
		// The located city replaces the fallback only when it is not empty, so the title never
		// goes blank.
		if (app.locResult != null && !TextUtils.isEmpty(app.locResult.getCity())) {
			city = app.locResult.getCity();
		}
		initTitleBar();

		no_msg = (TextView) findViewById(R.id.no_msg);
		list_view = (HeadListView) findViewById(R.id.list_view);
		adapter = new RoadAdapter();
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(this);
		// The adapter also listens to scrolling, so it can move the pinned header as the first
		// visible row changes.
		list_view.setOnScrollListener(adapter);
		// 绑定头部view
		list_view.setPinnedHeaderView(getLayoutInflater().inflate(
				R.layout.section_row_view, list_view, false));

		// Done before any query, because the road list request needs the code and not the city
		// name.
		cityCode = ZCCityCodeDBOper.getInstance(getApplicationContext())
				.queryZCCityCodeByCity(city, ZCCityCodeDBOper.OFFER_ZHANGCHENG);
		// An empty code shows the message and sends no request.
		if (TextUtils.isEmpty(cityCode.cityCode)) {
			no_msg.setText("当前城市暂不支持路况定制");
			no_msg.setVisibility(View.VISIBLE);
		} else {
			queryRoadList();
		}
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText(city);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void queryRoadList() {
		// With no network only the settings dialog is shown, and no progress dialog is left open.
		if (ToolUtils.checkNetwork(this)) {
			ToolUtils.showProgress(this, "正在获取道路");
			HttpNetWorkCenter.getInstance().getRoadList(cityCode.cityCode, new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					// Closed first, so the progress dialog goes away on every outcome below.
					ToolUtils.closeProgress();
					// Only status 238 with a body is parsed; any other result shows the general
					// failure toast.
					if (238 == reNet && data != null) {
						DataCenterLog.i(TAG, new String(data));
						RoadListACK ack = HttpResultParser.paserRoadList(new String(data));
						// A nonzero retCode shows the server's message; an answer that cannot be
						// parsed shows nothing.
						if (ack != null && ack.retCode == 0) {
							showRoads(ack.data);
						} else if (ack != null) {
							App.showToast(ack.message);
						}
					} else {
						App.showToast("获取道路失败");
					}
				}
			});
		} else {
			ToolUtils.showNetWorkSetDialog(this);
		}
	}

	private void showRoads(ArrayList<RoadInfo> data) {
		// The list is refilled rather than replaced, because the adapter holds no list of its own.
		roads.clear();
		roads.addAll(data);
		// Sorted by initial, then by the whole pinyin, so each initial's roads sit together.
		Collections.sort(roads, new Comparator<RoadInfo>() {
			@Override
			public int compare(RoadInfo lhs, RoadInfo rhs) {
				// getSection gives "#" for names not starting with A–Z. "#" sorts before the
				// letters, so those roads come first. Example: "123hao" gives "#", and "binhelu"
				// gives "B" and comes after it.
				int res = getSection(lhs).compareTo(getSection(rhs));
				if (res == 0) {
					res = pinyin(lhs).compareTo(pinyin(rhs));
				}
				return res;
			}
		});
		// The adapter's override rebuilds the sections from the newly sorted list before the rows
		// are redrawn.
		adapter.notifyDataSetChanged();
		no_msg.setText("暂无道路数据");
		// The message is set every time but shown only when the server sent no roads.
		no_msg.setVisibility(roads.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private static String pinyin(RoadInfo info) {
		// A missing pinyin counts as empty text, so such a road goes into the "#" group.
		return info.name_py == null ? "" : info.name_py.toUpperCase();
	}

	/**
	 * The upper-case first letter of the road's pinyin; "#" when it does not start with a letter.
	 */
	private static String getSection(RoadInfo info) {
		String py = pinyin(info);
		// Only plain A–Z counts; any other first character, such as a digit or a space, gives "#".
		if (py.length() > 0 && py.charAt(0) >= 'A' && py.charAt(0) <= 'Z') {
			return py.substring(0, 1);
		}
		return "#";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RoadInfo info = (RoadInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("road", info.name);
		intent.putExtra("roadId", info.id);
		// The city name sent back is this screen's city, not a field of the road.
		intent.putExtra("cityName", city);
		intent.putExtra("cityId", info.cityId);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * mSections holds the initials and mPositions the first list index of each initial.
	 */
	class RoadAdapter extends BaseAdapter implements SectionIndexer,
			HeadListView.HeaderAdapter, AbsListView.OnScrollListener {
		/**
		 * Built by initSections; parallel lists, one entry per group.
		 */
		private List<String> mSections = new ArrayList<String>();
		private List<Integer> mPositions = new ArrayList<Integer>();

		/**
		 * Relies on roads being sorted by section; otherwise one initial could appear twice.
		 * Example: initials #, #, B, B, B, D give mSections [#, B, D] and mPositions [0, 2, 5].
		 */
		private void initSections() {
			mSections.clear();
			mPositions.clear();
			for (int i = 0; i < roads.size(); i++) {
				String section = getSection(roads.get(i));
				// A new section starts at the first row, or wherever the initial differs from the
				// row above.
				if (i == 0 || !section.equals(getSection(roads.get(i - 1)))) {
					mSections.add(section);
					mPositions.add(i);
				}
			}
		}

		@Override
		public int getCount() {
			return roads.size();
		}

		@Override
		public RoadInfo getItem(int position) {
			return roads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.row_view, null);
			}
			((TextView) convertView.findViewById(R.id.row_title)).setText(getItem(position).name);

			View layout_list_section = convertView.findViewById(R.id.layout_list_section);
			// Example with mPositions [0, 2, 5]: row 2 is in section 1, which starts at 2, so it
			// shows the "B" header; row 3 does not.
			int section = getSectionForPosition(position);
			// The section header is shown only on the first road of each initial.
			if (getPositionForSection(section) == position) {
				layout_list_section.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.section_text)).setText(mSections.get(section));
			} else {
				layout_list_section.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Sections are rebuilt before the base class tells the list to redraw, so getView
			// never reads sections from the old data.
			initSections();
			super.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The header's position and text are recomputed from the first visible row on every
			// scroll step.
			if (view instanceof HeadListView) {
				((HeadListView) view).configureHeaderView(firstVisibleItem);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * 0 outside the data, 2 on the last road of an initial (the header is pushed up), else 1.
		 */
		@Override
		public int getHeaderState(int position) {
			// Row indexes outside the data, such as during an empty list, give state 0.
			if (position < 0 || position >= getCount()) {
				return 0;
			}
			// For the last section the next index has no start, so the result is -1 and the state
			// stays 1. Example with mPositions [0, 2, 5]: row 4 is in section 1, the next section
			// starts at 5, so row 4 gives 2.
			int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
			if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
				return 2;
			}
			return 1;
		}

		@Override
		public void configureHeader(View header, int position, int alpha) {
			int section = getSectionForPosition(position);
			// getSectionForPosition gives -1 for an index outside the data; then the header keeps
			// its old text.
			if (section >= 0 && section < mSections.size()) {
				((TextView) header.findViewById(R.id.section_text)).setText(mSections.get(section));
			}
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// An index outside the sections gives -1; getHeaderState relies on this for "no next
			// section".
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
			// binarySearch on the boxed starts gives the index on an exact hit and otherwise
			// -(insertion point) - 1. Example with [0, 2, 5] and row 4: the insertion point is 2,
			// the search returns -3, and -(-3) - 2 = 1, the section holding row 4.
			int index = Arrays.binarySearch(mPositions.toArray(), position);
			return index >= 0 ? index : -index - 2;
		}

		@Override
		public Object[] getSections() {
			// A new array each call, so callers cannot change the adapter's sections through it.
			return mSections.toArray();
		}
	}
}
