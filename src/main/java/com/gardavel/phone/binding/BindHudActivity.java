/*
 * Entry screen for binding a device: the back button closes it, and the first-bind button opens
 * BindHudStepActivity.
 */
package com.gardavel.phone.binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardavel.phone.R;

public class BindHudActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private TextView title_tv;

	private Button btn_back;
	private Button btn_first_bind;

	int type;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_hud);
		mContext = this;

		// 初始化界面
		initView();

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		title_tv = (TextView) findViewById(R.id.title_tv);
		btn_first_bind = (Button) findViewById(R.id.btn_first_bind);

		btn_back.setOnClickListener(this);
		btn_first_bind.setOnClickListener(this);
	}

	/*-----------------------------------------------------------------------------*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_first_bind:
			Intent intent = new Intent(BindHudActivity.this, BindHudStepActivity.class);
			startActivity(intent);
			// Finishing right after starting BindHudStepActivity removes this screen from the back
			// stack, so pressing Back there does not return here.
			finish();
			break;
		default:
			break;
		}
	}

}
