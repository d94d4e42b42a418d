/*
 * Binds a list of music entries to rows, each with a numbered title, a check box and a favourite
 * icon. The adapter keeps the list it was given, and getDatas returns that same list. Taps on the
 * check box or icon write isChecked and favorite straight into the caller's objects. Row views are
 * reused through a ViewHolder stored in each view's tag.
 */
package com.gardavel.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavel.phone.R;
import com.gardavel.phone.netcenter.entry.HudMusic;

import java.util.List;

public class HudMusicAdapter extends BaseAdapter {
	List<HudMusic.HudMusicInfo> data = null;
	Context context;

	public HudMusicAdapter(Context mContext, List<HudMusic.HudMusicInfo> data) {
		this.context = mContext;
		this.data = data;
	}

	public List<HudMusic.HudMusicInfo> getDatas() {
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.hudmusic_list_item, null);
			viewholder = new ViewHolder();
			viewholder.content = (TextView) convertView
					.findViewById(R.id.hud_music_item_cont);
			viewholder.cb = (CheckBox) convertView
					.findViewById(R.id.hud_music_item_cb);
			viewholder.iv = (ImageView) convertView
					.findViewById(R.id.hud_music_item_favor);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		HudMusic.HudMusicInfo info = getDatas().get(position);
		// Builds "number.name" and adds "-singer" only when a singer is set. For example, row 0
		// becomes "1.name-singer".
		StringBuffer sb = new StringBuffer();
		sb.append(position + 1).append(".");
		sb.append(info.name);
		if (!TextUtils.isEmpty(info.singer)) {
			sb.append("-").append(info.singer);
		}
		viewholder.content.setText(sb.toString());
		viewholder.cb.setChecked(info.isChecked);
		// The listener is set again on every bind, so a reused row's listener always targets its
		// current position. The box state is set from the stored flag inverted, not from the box's
		// own toggled state, so the view and the data stay in agreement.
		viewholder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = getDatas().get(position).isChecked;
				if (getDatas() != null) {
					CheckBox cb = (CheckBox) v;
					cb.setChecked(!isChecked);
					getDatas().get(position).isChecked = !isChecked ? true
							: false;
				}
			}
		});
		// A favorite of 1 shows the filled icon and any other value shows the empty one. A tap
		// flips the stored value between 1 and 0.
		if (info.favorite == 1) {
			viewholder.iv.setImageResource(R.drawable.favored);
		} else {
			viewholder.iv.setImageResource(R.drawable.favor);
		}
		viewholder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int favorite = getDatas().get(position).favorite;
				if (getDatas() != null) {
					ImageView iv = (ImageView) v;
					if (favorite == 1) {
						iv.setImageResource(R.drawable.favor);
						getDatas().get(position).favorite = 0;
					} else {
						iv.setImageResource(R.drawable.favored);
						getDatas().get(position).favorite = 1;
					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView content;
		CheckBox cb;
		ImageView iv;
	}
}
