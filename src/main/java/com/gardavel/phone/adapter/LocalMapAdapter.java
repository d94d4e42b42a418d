/*
 * Feeds a list view of map packs, one row per PackMessageInfo, each showing the city name, the
 * pack size and a checkbox bound to isChecked. The caller's list is stored as given, and getDatas
 * returns that same reference, so callers can read each item's isChecked. Each inflated row keeps
 * a ViewHolder in its tag, so a recycled view is rebound without looking up its child views again.
 */
package com.gardavel.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gardavel.phone.R;
import com.gardavel.phone.netcenter.entry.PackMessageInfo;

import java.util.List;

public class LocalMapAdapter extends BaseAdapter {
	Context context;
	List<PackMessageInfo> data = null;

	public LocalMapAdapter(Context context, List<PackMessageInfo> data) {
		this.context = context;
		this.data = data;

	}

	public List<PackMessageInfo> getDatas() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.offlinemap_list_item, null);
			viewholder = new ViewHolder();
			viewholder.content = (TextView) convertView
					.findViewById(R.id.offlinemap_tv);
			viewholder.cb = (CheckBox) convertView
					.findViewById(R.id.offlinemap_cb);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		PackMessageInfo info = data.get(position);

		StringBuffer sb = new StringBuffer();
		long size = 0;
		// A null or empty packSize counts as 0 bytes. A non-numeric string makes Long.parseLong
		// throw NumberFormatException.
		if (!TextUtils.isEmpty(info.packSize)) {
			size = Long.parseLong(info.packSize);
		}
		// Sizes under 1 MiB are shown as an unrounded KB float, so 2048 gives "2.0KB". At 1 MiB or
		// more the size is shown in MB with two decimals, so 3145728 gives "3.00MB".
		if (size < 1024 * 1024) {
			sb.append(info.cityName).append("      ").append(size / 1024f)
					.append("KB");
		} else {
			sb.append(info.cityName)
					.append("      ")
					.append(String.format("%.2f", (size / 1024f / 1024f)))
					.append("MB");
		}
		viewholder.content.setText(sb.toString());
		viewholder.cb.setChecked(info.isChecked);
		return convertView;
	}

	class ViewHolder {
		CheckBox cb;
		TextView content;
	}
}
