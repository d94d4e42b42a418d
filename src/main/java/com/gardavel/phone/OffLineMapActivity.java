/*
 * Manages offline city map packs on two ViewPager pages kept in step with a radio group: the packs
 * the server offers, and the finished downloads found in the mapzip cache directory.
 * queryOfflineMapList fetches the offered list. updateDownloadStatus then sets each pack's state
 * from the download records held by DataCenterService and rebuilds the local page. Live progress
 * arrives through the registered IDownloadCallback, which is moved to the UI thread and applied
 * per pack by onDownloadResult. The callback is registered in onCreate and removed in onDestroy.
 * Deleting checked local packs removes their file, their download record and their saved pack
 * record, then recomputes both pages.
 */
package com.gardavel.phone;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.multidownload.aidl.DlEntity;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;
import com.gardavel.phone.adapter.AdviewAdapter;
import com.gardavel.phone.adapter.LocalMapAdapter;
import com.gardavel.phone.adapter.OfflineMapAdapter;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.OfflineMapInfo;
import com.gardavel.phone.netcenter.entry.PackMessageInfo;
import com.gardavel.phone.netcenter.entry.PackUpdateInfo;
import com.gardavel.phone.service.DataCenterService;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.PathUtil;
import com.gardavel.phone.tools.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图：第一页是可下载的城市地图包，第二页是已下载到手机的地图包(可勾选删除)。
 * 下载完成的地图包在连上HUD时由DataCenterService.transZipToWifi发送给HUD
 */
public class OffLineMapActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "OffLineMapActivity";

	ViewPager vPager;
	RadioGroup rg_choice;

	ListView dl_listview;
	TextView msg_dl_no_data;
	OfflineMapAdapter dlAdapter;
	ArrayList<OfflineMapInfo.OfflineMap> offlineMaps = new ArrayList<OfflineMapInfo.OfflineMap>();

	ListView listview;
	TextView msg_no_data;
	LocalMapAdapter localAdapter;
	ArrayList<PackMessageInfo> localMaps = new ArrayList<PackMessageInfo>();
	/**
	 * The finished download behind each row of localMaps, at the same index.
	 */
	ArrayList<DlEntity> localDownloads = new ArrayList<DlEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offlinemap);
		initTitleBar();
		initPages();

		DataCenterService.registerDownloadCallback(callback);
		// This runs before the server list arrives, so offlineMaps is still empty here and the
		// call only fills the local page from finished downloads.
		updateDownloadStatus();
		queryOfflineMapList();
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText(R.string.offline_map);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void initPages() {
		View downloadPage = getLayoutInflater().inflate(R.layout.layout_offlinemap_download, null);
		dl_listview = (ListView) downloadPage.findViewById(R.id.dl_listview);
		msg_dl_no_data = (TextView) downloadPage.findViewById(R.id.msg_dl_no_data);
		dlAdapter = new OfflineMapAdapter(this, offlineMaps);
		dl_listview.setAdapter(dlAdapter);

		View managerPage = getLayoutInflater().inflate(R.layout.layout_offlinemap_manager, null);
		listview = (ListView) managerPage.findViewById(R.id.listview);
		msg_no_data = (TextView) managerPage.findViewById(R.id.msg_no_data);
		managerPage.findViewById(R.id.btn_offlinemap_del).setOnClickListener(this);
		localAdapter = new LocalMapAdapter(this, localMaps);
		listview.setAdapter(localAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PackMessageInfo info = localMaps.get(position);
				// Tapping a row only flips its check mark; nothing is deleted until the delete
				// button is pressed.
				info.isChecked = !info.isChecked;
				localAdapter.notifyDataSetChanged();
			}
		});

		ArrayList<View> pages = new ArrayList<View>();
		pages.add(downloadPage);
		pages.add(managerPage);
		vPager = (ViewPager) findViewById(R.id.vPager);
		vPager.setAdapter(new AdviewAdapter(pages));

		rg_choice = (RadioGroup) findViewById(R.id.rg_choice);
		rg_choice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_two selects page 1 and any other button selects page 0; onPageSelected maps
				// back the same way, so the radio group and the pager stay in step.
				vPager.setCurrentItem(checkedId == R.id.rb_two ? 1 : 0);
			}
		});
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				rg_choice.check(position == 1 ? R.id.rb_two : R.id.rb_one);
			}
		});
		rg_choice.check(R.id.rb_one);
	}

	private void queryOfflineMapList() {
		if (getUserIfo() == null) {
			return;
		}
		if (!ToolUtils.checkNetwork(this)) {
			ToolUtils.showNetWorkSetDialog(this);
			return;
		}
		ToolUtils.showProgress(this, "正在获取离线地图");
		HttpNetWorkCenter.getInstance().queryOfflineMapList(getUserIfo().sn, new HttpNetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				ToolUtils.closeProgress();
				if (238 == reNet && data != null) {
					DataCenterLog.i(TAG, new String(data));
					OfflineMapInfo info = HttpResultParser.paserOfflineMapList(new String(data));
					// A non-zero retCode leaves the previous list as it was and shows the server
					// message; a null parse result shows nothing.
					if (info != null && info.retCode == 0) {
						offlineMaps.clear();
						offlineMaps.addAll(info.offlineMapList);
						updateDownloadStatus();
					} else if (info != null) {
						App.showToast(info.message);
					}
				} else {
					App.showToast("获取数据失败");
				}
				// The empty notice is updated after every reply, failed ones included.
				msg_dl_no_data.setVisibility(offlineMaps.size() == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Sets each city pack's state from the download records, and rebuilds the local page.
	 */
	private void updateDownloadStatus() {
		List<DlEntity> all = new ArrayList<DlEntity>();
		// If the service call throws, all stays empty, so no pack can be classed as paused and
		// started stays null.
		try {
			all = DataCenterService.getAllDownload();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		List<DlEntity> finished = DataCenterService.getAllFinishDownload();
		// States are tried in a fixed order: downloading, finished, update available, paused,
		// default. A pack that is both finished and listed for update therefore shows as finished.
		// started is the download record that gives the progress in the downloading and paused
		// cases.
		for (OfflineMapInfo.OfflineMap map : offlineMaps) {
			DlEntity started = findByUrl(all, map.packPath);
			if (DataCenterService.getDownloadStatus(map.packPath)) {
				map.downloadStatu = OfflineMapInfo.TYPE_DOWNLOADING;
				map.progress = getProgress(started);
			} else if (findByUrl(finished, map.packPath) != null) {
				map.downloadStatu = OfflineMapInfo.TYPE_FINISH;
				map.progress = 100;
			} else if (hasUpdate(map)) {
				map.downloadStatu = OfflineMapInfo.TYPE_HASUPDATE;
			} else if (started != null) {
				map.downloadStatu = OfflineMapInfo.TYPE_PAUSE;
				map.progress = getProgress(started);
			} else {
				map.downloadStatu = OfflineMapInfo.TYPE_DEFAULT;
				map.progress = 0;
			}
		}
		dlAdapter.notifyDataSetChanged();
		updateLocalMaps(finished);
	}

	private static DlEntity findByUrl(List<DlEntity> list, String url) {
		if (list != null) {
			for (DlEntity e : list) {
				if (e.url != null && e.url.equals(url)) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * The progress is read only once the download knows its length.
	 */
	private static int getProgress(DlEntity e) {
		// A missing record gives 0, and so does one whose length is zero or less.
		if (e != null && e.length > 0) {
			return DataCenterService.getProgressForUrl(e.url);
		}
		return 0;
	}

	/**
	 * True when the upgrade check (MainActivity) found a newer map pack for this area than the
	 * HUD holds.
	 */
	private boolean hasUpdate(OfflineMapInfo.OfflineMap map) {
		for (PackUpdateInfo info : App.mApplication.getBaiduPackUpdateInfo()) {
			// Packs are matched by areaId alone; a pack with a null areaId never counts as
			// updated.
			if (map.areaId != null && map.areaId.equals(info.areaId)) {
				return true;
			}
		}
		return false;
	}

	private OfflineMapInfo.OfflineMap findMap(String url) {
		for (OfflineMapInfo.OfflineMap map : offlineMaps) {
			if (map.packPath != null && map.packPath.equals(url)) {
				return map;
			}
		}
		return null;
	}

	/**
	 * The local page lists the finished downloads kept in the map cache directory.
	 */
	private void updateLocalMaps(List<DlEntity> finished) {
		localMaps.clear();
		localDownloads.clear();
		String mapDir = new File(PathUtil.getExternCachePath("mapzip")).getPath();
		if (finished != null) {
			for (DlEntity e : finished) {
				File file = new File(e.path);
				// Only files that exist and sit directly in the mapzip cache directory are listed;
				// a finished download stored elsewhere, or whose file is gone, is skipped. Each
				// kept row's record goes into localDownloads at the same index.
				if (!file.exists() || !mapDir.equals(file.getParent())) {
					continue;
				}
				PackMessageInfo info = new PackMessageInfo();
				OfflineMapInfo.OfflineMap map = findMap(e.url);
				if (map != null) {
					info.cityName = map.cityName;
					info.areaId = map.areaId;
					info.version = map.version;
					info.packType = map.packType;
				} else {
					// A file with no matching offered pack, e.g. one listed before the server list
					// has loaded, is shown under its file name with no area, version or pack type.
					info.cityName = file.getName();
				}
				// LocalMapAdapter shows the size from bytes.
				info.packSize = String.valueOf(file.length());
				localMaps.add(info);
				localDownloads.add(e);
			}
		}
		localAdapter.notifyDataSetChanged();
		msg_no_data.setVisibility(localMaps.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * transZipToWifi sends a finished download to the HUD only with this "packId,areaId,version"
	 * record, kept under the download url (packType stands for packId, as in MainActivity).
	 */
	private void saveZipInfo(OfflineMapInfo.OfflineMap map) {
		String value = map.packType + "," + map.areaId + "," + map.version;
		// The record is written only when it differs from the stored one, since this runs on every
		// progress callback.
		if (!value.equals(ConfigurationData.readSpDataString(getApplicationContext(), map.packPath, ""))) {
			ConfigurationData.saveSpDataString(getApplicationContext(), map.packPath, value);
		}
	}

	IDownloadCallback callback = new IDownloadCallback.Stub() {

		@Override
		public void downloadCallBck(final FileResultEntity entity) throws RemoteException {
			// The callback comes in on a binder thread, so the work moves to the UI thread before
			// it touches the lists and adapters.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDownloadResult(entity);
				}
			});
		}
	};

	private void onDownloadResult(FileResultEntity entity) {
		OfflineMapInfo.OfflineMap map = findMap(entity.getUrl());
		// Callbacks for urls that are not in the offered list are ignored, and nothing is saved
		// for them.
		if (map == null) {
			return;
		}
		saveZipInfo(map);
		int status = entity.getStatus();
		if (status == FileResultEntity.STATUS_START || status == FileResultEntity.STATUS_LOADING) {
			map.downloadStatu = OfflineMapInfo.TYPE_DOWNLOADING;
			map.progress = entity.getProgress();
			dlAdapter.notifyDataSetChanged();
		} else if (status == FileResultEntity.STATUS_FINISH) {
			map.downloadStatu = OfflineMapInfo.TYPE_FINISH;
			map.progress = 100;
			dlAdapter.notifyDataSetChanged();
			updateLocalMaps(DataCenterService.getAllFinishDownload());
		} else {
			map.downloadStatu = OfflineMapInfo.TYPE_PAUSE;
			dlAdapter.notifyDataSetChanged();
		}
	}

	private void deleteCheckedMaps() {
		boolean hasChecked = false;
		for (int i = 0; i < localMaps.size(); i++) {
			if (localMaps.get(i).isChecked) {
				hasChecked = true;
				// localDownloads is indexed in step with localMaps, so row i's download record
				// sits at the same index.
				DlEntity e = localDownloads.get(i);
				new File(e.path).delete();
				DataCenterService.clearByUrl(e.url, -1);
				// Removes the pack record that saveZipInfo stored under this url.
				ConfigurationData.remove(getApplicationContext(), e.url);
			}
		}
		if (!hasChecked) {
			App.showToast(R.string.offlinemap_del_empty);
			return;
		}
		// Recomputing refreshes both pages: deleted packs leave the local page and lose their
		// finished state on the first page.
		updateDownloadStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_offlinemap_del:
			deleteCheckedMaps();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this no download callback reaches this screen's lists or adapters.
		DataCenterService.unregisterDownloadCallback(callback);
	}
}
