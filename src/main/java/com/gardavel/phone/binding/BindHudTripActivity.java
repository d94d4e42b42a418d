/*
 * Entry screen for binding a device: the button and the large image both open BindHudStepActivity
 * and close this screen, and Back just closes it.
 */
package com.gardavel.phone.binding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavel.phone.R;
import com.gardavel.phone.base.BaseActivity;

/**
 * 绑定HUD引导页
 * 
 */
public class BindHudTripActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "BindHudTripActivity";
	private Button btn_back;
	private ImageView btn_bind_hud_img;
	private Button btn_first_bind_hud;
	private TextView title_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_hud_trip);
		initView();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_first_bind_hud = (Button) findViewById(R.id.btn_first_bind_hud);
		btn_bind_hud_img = (ImageView) findViewById(R.id.btn_bind_hud_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("绑定HUD");
		btn_back.setOnClickListener(this);
		btn_first_bind_hud.setOnClickListener(this);
		btn_bind_hud_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// --返回按钮
		case R.id.btn_back:
			finish();
			break;
		// --第一次上HUD的按钮 或 第一次上HUD的大图
		case R.id.btn_bind_hud_img:
		// Either view starts the binding steps; this screen then finishes so Back from there does
		// not return here.
		case R.id.btn_first_bind_hud:
			Intent intent = new Intent(BindHudTripActivity.this, BindHudStepActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}
