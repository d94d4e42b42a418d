/*
 * Screen showing the installed version name and offering an update when App holds PackUpdateInfo.
 * onCreate wires the back and check buttons and the NEW badge, onClick routes to finish or
 * checkUpdate, and confirming the dialog calls download, which builds a target path in the update
 * cache directory and hands the package url to DataCenterService.
 */
package com.gardavel.phone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.entry.PackUpdateInfo;
import com.gardavel.phone.service.DataCenterService;
import com.gardavel.phone.tools.PathUtil;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.CustomDialog;

import java.io.File;

/**
 * 关于界面：显示当前版本，有新版本时(MainActivity检查升级后保存在App中)可下载更新，
 * 下载进度和安装由MainActivity的下载回调处理
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	TextView version_tv;
	TextView upd_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.title_tv)).setText("关于");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.check_upd).setOnClickListener(this);

		version_tv = (TextView) findViewById(R.id.version_tv);
		version_tv.setText(ToolUtils.getAppVersionName(this, "当前版本："));

		upd_txt = (TextView) findViewById(R.id.upd_txt);
		// The badge is decided once here and is not refreshed if the update info changes while
		// this screen is open.
		PackUpdateInfo info = App.mApplication.getAppPackUpdateInfo();
		if (info != null) {
			upd_txt.setText("NEW");
			upd_txt.setVisibility(View.VISIBLE);
		} else {
			upd_txt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.check_upd:
			checkUpdate();
			break;
		}
	}

	private void checkUpdate() {
		// Read again on each click; null means no newer version was recorded, so only a toast is
		// shown.
		final PackUpdateInfo info = App.mApplication.getAppPackUpdateInfo();
		if (info == null) {
			App.showToast("当前已是最新版本");
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.check_upd);
		builder.setMessage(getString(R.string.upd_message) + "\n" + info.versionName);
		// info is final so this listener uses the value captured when the dialog was built.
		builder.setPositiveButton(R.string.upd, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				download(info);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void download(PackUpdateInfo info) {
		// Without a network the settings dialog is offered and nothing is downloaded.
		if (!ToolUtils.checkNetwork(this)) {
			ToolUtils.showNetWorkSetDialog(this);
			return;
		}
		// Only the last path segment of the server's file name is kept, so the package lands in
		// the update cache directory.
		String path = new StringBuffer().append(PathUtil.getExternCachePath("updatezip"))
				.append("/").append(new File(info.fileName).getName()).toString();
		// MainActivity's download callback matches this url with App's update info, shows the
		// progress and installs the package when it is done.
		DataCenterService.download(info.packPath, path, 3);
		App.showToast("正在下载新版本");
	}
}
