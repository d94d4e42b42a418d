/*
 * Lists drive records as numbered rows, each showing a start-end clock range plus a line with
 * distance and duration. setDatas copies the given records into the adapter's own list and
 * refreshes. getView reuses row views through a ViewHolder kept in each view's tag.
 */
package com.gardavel.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardavel.phone.R;
import com.gardavel.phone.netcenter.entry.DriveRecorder;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DriveRecordTimeAdapter extends BaseAdapter {

	ArrayList<DriveRecorder> datas = new ArrayList<DriveRecorder>();

	LayoutInflater inflater;

	public DriveRecordTimeAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void setDatas(ArrayList<DriveRecorder> datas) {
		// Copies the caller's list rather than keeping it, so later changes to that list do not
		// reach the adapter until setDatas runs again.
		this.datas.clear();
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	public void clearDatas() {
		// Does not notify, so the list keeps showing its current rows until the next refresh.
		this.datas.clear();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public DriveRecorder getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = inflater.inflate(
					R.layout.layout_driverecord_time_item, null);
			holder.no_tv = (TextView) contentView.findViewById(R.id.no_tv);
			holder.time_tv = (TextView) contentView.findViewById(R.id.time_tv);
			holder.detail_tv = (TextView) contentView
					.findViewById(R.id.detail_tv);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		holder.no_tv.setText(new StringBuilder().append(position + 1)
				.append(".").toString());
		DriveRecorder item = getItem(position);

		// Keeps the text between the first space and the last three characters. For example, "x
		// 08:15:30" becomes "08:15".
		String text = new StringBuilder()
				.append(item.startTime.substring(
						item.startTime.indexOf(" ") + 1,
						item.startTime.length() - 3))
				.append("-")
				.append(item.endTime.substring(
						item.endTime.indexOf(" ") + 1,
						item.endTime.length() - 3)).toString();
		holder.time_tv.setText(text);

		StringBuilder detail = new StringBuilder();
		// 里程
		DecimalFormat mileageFormat = new DecimalFormat("###.##");
		int mileage = 0;
		try {
			// A value that is not an integer is logged and leaves the value at 0, so the row shows
			// "0m" or "0分".
			mileage = Integer.parseInt(item.mileage);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int duration = 0;
		try {
			duration = Integer.parseInt(item.duration);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String mil, dur;
		// Distances above 1000 are shown in km with up to two decimals, so 2500 gives "2.5km".
		// Exactly 1000 stays "1000m".
		if (mileage > 1000) {
			mil = new StringBuilder().append(mileageFormat.format(mileage / 1000f))
					.append("km").toString();
		} else {
			mil = new StringBuilder().append(mileage).append("m").toString();
		}
		// 时长
		if (duration > 60) {
			// Durations above 60 split into hours and leftover minutes, so 125 gives "2时5分" and
			// 120 gives "2时". A value of 60 stays "60分".
			dur = new StringBuilder().append(duration / 60).append("时")
					.toString();
			int minutes = duration % 60;
			if (minutes > 0) {
				dur = new StringBuilder().append(dur).append(minutes).append("分")
						.toString();
			}
		} else {
			dur = new StringBuilder().append(duration).append("分").toString();
		}
		detail.append("里程:").append(mil).append(" 时长:").append(dur);

		holder.detail_tv.setText(detail.toString());

		return contentView;
	}

	public class ViewHolder {
		public TextView no_tv;
		public TextView time_tv;
		public TextView detail_tv;
	}

}
