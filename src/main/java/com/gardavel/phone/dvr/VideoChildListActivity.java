/*
 * Shows the files of one dash-camera video group, passed in by intent, and opens VideoPlayActivity
 * with the tapped file's FileInfo. For the emergency-lock group it also moves the FTP service's
 * working directory back up when the screen finally closes.
 */
package com.gardavel.phone.dvr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavel.ftp4j.service.WifiServiceManager;
import com.gardavel.ftp4j.utill.FileInfo;
import com.gardavel.phone.R;
import com.gardavel.phone.base.BaseActivity;

import java.util.ArrayList;

/**
 * 行车记录仪一个分组(某天、最近15分钟或紧急锁定)的录像列表，点击录像进入下载播放
 */
public class VideoChildListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * VideoChildInfo.type of the emergency-lock group, whose files were listed inside RO.
	 */
	private static final int TYPE_RO = 1;

	/**
	 * Filled from the intent in onCreate and never reloaded; the screen shows what the caller
	 * listed.
	 */
	ListView video_list;
	int type;
	ArrayList<FileInfo> fileList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dvr_videochildlist);

		Intent intent = getIntent();
		// With no type extra the group counts as type 0, which never triggers the directory change
		// on close.
		type = intent.getIntExtra("filinfo_list_type", 0);
		fileList = intent.getParcelableArrayListExtra("filinfo_list");
		// A missing extra becomes an empty list, so the adapter never sees null.
		if (fileList == null) {
			fileList = new ArrayList<FileInfo>();
		}

		// The title comes from the caller; a missing extra leaves the title empty.
		initTitleBar(intent.getStringExtra("title_name"));
		video_list = (ListView) findViewById(R.id.listview);
		video_list.setAdapter(new FileListAdapter());
		video_list.setOnItemClickListener(this);
	}

	private void initTitleBar(String name) {
		((TextView) findViewById(R.id.title_tv)).setText(name);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The list returns the FileInfo from FileListAdapter.getItem for that row.
		FileInfo info = (FileInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, VideoPlayActivity.class);
		// FileInfo is passed as a Parcelable, the same way the list arrived.
		intent.putExtra("file_info", info);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listing RO left the FTP directory there; downloads from the other groups resolve names
		// against the last listed directory, so leaving this group goes back up.
		if (type == TYPE_RO && isFinishing()) {
			// isFinishing is false when the screen is only recreated, for example after a
			// rotation. In that case the directory stays where the recreated screen expects it.
			WifiServiceManager.getInstance().getUdpService().changeDirectoryUp();
		}
	}

	class FileListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public FileInfo getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; rows are looked up by position only.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled; name and icon are both set again below, so nothing stale remains.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.dvr_file_list_item, null);
			}
			TextView name = (TextView) view.findViewById(R.id.name_tv);
			name.setText(getItem(position).getName());
			ImageView icon_iv = (ImageView) view.findViewById(R.id.icon_iv);
			// Every row shows the default video icon; no frame is read for these files.
			icon_iv.setImageResource(R.drawable.ic_video_default);
			return view;
		}
	}
}
