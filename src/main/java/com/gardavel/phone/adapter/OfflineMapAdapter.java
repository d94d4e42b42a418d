/*
 * Drives a list of offline map downloads. Each row shows the city and size, a percentage with a
 * progress bar, and either a start/pause/download icon or a finished/has-update label, chosen by
 * the row's downloadStatu. Taps on the icon or on the update label call DataCenterService to pause
 * a download or start one. Started downloads go to the external "mapzip" cache folder under the
 * item's fileName. The icon's view tag stores the drawable id it currently shows, and the icon's
 * click handler reads that tag back to decide whether a tap pauses or starts.
 */
package com.gardavel.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.phone.R;
import com.gardavel.phone.netcenter.entry.OfflineMapInfo;
import com.gardavel.phone.service.DataCenterService;
import com.gardavel.phone.tools.PathUtil;
import com.gardavel.phone.tools.ToolUtils;

import java.util.List;

public class OfflineMapAdapter extends BaseAdapter {
	Context context;
	List<OfflineMapInfo.OfflineMap> data = null;

	public OfflineMapAdapter(Context context, List<OfflineMapInfo.OfflineMap> data) {
		this.context = context;
		this.data = data;

	}

	public List<OfflineMapInfo.OfflineMap> getDatas() {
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
					R.layout.offlinemap_dllist_item, null);
			viewholder = new ViewHolder();
			viewholder.content = (TextView) convertView
					.findViewById(R.id.offlinemap_dl_tv);
			viewholder.progress = (TextView) convertView.findViewById(R.id.offlinemap_dl_progress);
			viewholder.iv = (ImageView) convertView.findViewById(R.id.offlinemap_dl_iv);
			viewholder.sb = (ProgressBar) convertView.findViewById(R.id.offlinemap_dl_sb);
			viewholder.tvDownloaded = (TextView) convertView.findViewById(R.id.offlinemap_dl_finish);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Final so both click listeners below capture this row's item. The icon listener is set
		// again on every bind, so a recycled row acts on the item at its current position.
		final OfflineMapInfo.OfflineMap info = data.get(position);
		StringBuffer sb = new StringBuffer();
		// Below 1024*1024 the size is shown in KB, otherwise in MB, and both use two decimals.
		if (info.packSize < 1024 * 1024) {
			sb.append(info.cityName).append("      ").append(String.format("%.2f", info.packSize / 1024))
			.append("KB");
		} else {
			sb.append(info.cityName)
			.append("      ")
			.append(String.format("%.2f", (info.packSize / 1024 / 1024)))
			.append("MB");
		}
		viewholder.content.setText(sb.toString());
		// The same progress value is used for the "NN%" text and for the bar.
		viewholder.progress.setText(new StringBuffer().append(info.progress).append("%").toString());
		viewholder.sb.setProgress(info.progress);
		// Finished rows hide the icon and the percentage and show a label that can't be clicked.
		if (info.downloadStatu == OfflineMapInfo.TYPE_FINISH) {
			viewholder.iv.setVisibility(View.INVISIBLE);
			viewholder.tvDownloaded.setText(R.string.offlinemap_finish_download);
			viewholder.tvDownloaded.setClickable(false);
			viewholder.tvDownloaded.setVisibility(View.VISIBLE);
			viewholder.progress.setVisibility(View.INVISIBLE);
		}else if (info.downloadStatu == OfflineMapInfo.TYPE_HASUPDATE) {
			viewholder.iv.setVisibility(View.INVISIBLE);
			viewholder.tvDownloaded.setText(R.string.offlinemap_has_update);
			viewholder.tvDownloaded.setClickable(true);
			viewholder.tvDownloaded.setVisibility(View.VISIBLE);
			viewholder.progress.setVisibility(View.INVISIBLE);
			// The label's tag carries this row's ViewHolder, so the click handler can reach the
			// row's other views.
			viewholder.tvDownloaded.setTag(viewholder);
			viewholder.tvDownloaded.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					String str = tv.getText().toString();
					// Does nothing unless the label still shows the has-update text.
					if (str.equals(context.getResources().getString(R.string.offlinemap_has_update))) {
						// When ToolUtils.isCanDownload returns false, a toast asks the user to
						// download over Wi-Fi and the row is left unchanged.
						if (!ToolUtils.isCanDownload(context)) {
							Toast.makeText(context, "请在Wifi情况下下载", Toast.LENGTH_SHORT).show();
							return;
						}
						ViewHolder viewholder = (ViewHolder) v.getTag();
						// Switches the row to the downloading look before the request and tags the
						// icon with the pause drawable, so the next tap on the icon pauses.
						viewholder.iv.setImageResource(R.drawable.btn_pause);
						viewholder.iv.setTag(R.drawable.btn_pause);
						viewholder.iv.setVisibility(View.VISIBLE);
						viewholder.progress.setVisibility(View.VISIBLE);
						viewholder.tvDownloaded.setVisibility(View.GONE);
						String dateDir = new StringBuffer().append(PathUtil.getExternCachePath("mapzip")).append("/").
								append(info.fileName).toString();
						DataCenterService.download(info.packPath, dateDir, 3);
					}
				}
			});
		}else {
			// Any other status shows the icon and the percentage: paused shows start, downloading
			// shows pause, and any other value shows download.
			viewholder.iv.setVisibility(View.VISIBLE);
			viewholder.progress.setVisibility(View.VISIBLE);
			viewholder.tvDownloaded.setVisibility(View.GONE);
			if (info.downloadStatu == OfflineMapInfo.TYPE_PAUSE) {
				viewholder.iv.setImageResource(R.drawable.btn_start);
				viewholder.iv.setTag(R.drawable.btn_start);
			} else if (info.downloadStatu == OfflineMapInfo.TYPE_DOWNLOADING) {
				viewholder.iv.setImageResource(R.drawable.btn_pause);
				viewholder.iv.setTag(R.drawable.btn_pause);
			}else {
				viewholder.iv.setImageResource(R.drawable.btn_download);
				viewholder.iv.setTag(R.drawable.btn_download);
			}
		}
		viewholder.iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView view = (ImageView) v;
				// The tag is the drawable id set in getView or by an earlier tap, and the pause
				// drawable means a download is running.
				int resId = (Integer) view.getTag();
				if (resId == R.drawable.btn_pause) {
					// The icon is flipped here directly, so the row shows start without waiting
					// for another bind.
					view.setImageResource(R.drawable.btn_start);
					view.setTag(R.drawable.btn_start);
					DataCenterService.pause(info.packPath);
				} else {
					// The start and download icons both begin the same download, behind the same
					// isCanDownload check as the update label.
					if (!ToolUtils.isCanDownload(context)) {
						Toast.makeText(context, "请在Wifi情况下下载", Toast.LENGTH_SHORT).show();
						return;
					}
					view.setImageResource(R.drawable.btn_pause);
					view.setTag(R.drawable.btn_pause);
					String dateDir = new StringBuffer().append(PathUtil.getExternCachePath("mapzip")).append("/").
							append(info.fileName).toString();
					DataCenterService.download(info.packPath, dateDir, 3);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView content;
		TextView progress;
		ImageView iv;
		ProgressBar sb;
		TextView tvDownloaded;
	}
}
