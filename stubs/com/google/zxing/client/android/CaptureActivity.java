/*
 * Stand-in for the barcode scanner's CaptureActivity (the camera, a device): the user types the
 * code the camera would read, and "确定" returns it under "scan_result" with RESULT_OK. Back
 * returns RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText input = new EditText(this);
		input.setHint("请输入二维码内容");
		input.setSingleLine(true);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = input.getText().toString().trim();
				if (code.length() > 0) {
					setResult(RESULT_OK, new Intent().putExtra("scan_result", code));
					finish();
				}
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(input);
		layout.addView(ok);
		setContentView(layout);
	}
}
