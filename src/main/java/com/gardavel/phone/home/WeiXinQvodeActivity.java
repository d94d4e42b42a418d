/*
 * Displays an image decoded from the file path passed in the "qvode_path" extra, with a button
 * that opens another app's launcher activity by its explicit component name. The title bar's back
 * button finishes the screen.
 */
package com.gardavel.phone.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavel.phone.R;

public class WeiXinQvodeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_qvode);
		setTitleBar();
		final String path = getIntent().getStringExtra("qvode_path");
		ImageView qvode_iv = (ImageView)findViewById(R.id.qvode_iv);
		// decodeFile returns null when the file cannot be decoded, which leaves the image view
		// empty.
		qvode_iv.setImageBitmap(BitmapFactory.decodeFile(path));
		findViewById(R.id.btn_start_wx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				ComponentName cmp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.LauncherUI");
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// The explicit component with MAIN and LAUNCHER opens that app's entry screen;
				// NEW_TASK runs it in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(cmp);
				startActivityForResult(intent, 0);
			}
		});
	}

	private void setTitleBar() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_tv)).setText("微信登录二维码");
	}
}
