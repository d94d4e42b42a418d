/*
 * Shows a list of PoiInfo places, each with a title, an optional address line and an icon picked
 * by the type given at construction. The adapter owns its list, which starts empty and changes
 * only through clear, add and addAll. Each of these calls notifyDataSetChanged so the list
 * redraws.
 */
package com.gardavel.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavel.phone.R;
import com.gardavel.phone.netcenter.entry.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiListAdapter extends BaseAdapter {
	int type;
	LayoutInflater inflater;
	ArrayList<PoiInfo> datas;

	public PoiListAdapter(LayoutInflater inflater, int type) {
		this.inflater = inflater;
		this.type = type;
		datas = new ArrayList<PoiInfo>();
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	public void add(PoiInfo obj) {
		datas.add(obj);
		notifyDataSetChanged();
	}

	public void addAll(List<PoiInfo> infos) {
		datas.addAll(infos);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public PoiInfo getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View currentView, ViewGroup parent) {
		// A new row is inflated on every call, and currentView is never reused.
		View view = inflater.inflate(R.layout.poi_list_item, null);
		TextView title = (TextView) view.findViewById(R.id.title_tv);
		TextView address = (TextView) view.findViewById(R.id.descript_tv);
		ImageView search_iv = (ImageView) view.findViewById(R.id.search_iv);
		// Type 1 sets the search icon and type 2 the history icon. Any other value keeps the
		// layout's own image.
		if (type == 1) {
			search_iv.setImageResource(R.drawable.btn_ss);
		} else if (type == 2) {
			search_iv.setImageResource(R.drawable.ic_history);
		}
		PoiInfo info = getItem(position);
		title.setText(info.title);
		// The address line is hidden when address is null or only whitespace.
		if (info.address != null && !"".equals(info.address.trim())) {
			address.setVisibility(View.VISIBLE);
			address.setText(info.address);
		} else {
			address.setVisibility(View.GONE);
		}
		return view;
	}
}
