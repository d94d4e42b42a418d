/*
 * Sets a new password for an account that has already passed SMS verification. The account and
 * verification number come from intent extras and are passed straight to updPasswordBySms together
 * with the typed password. registe checks that both fields are filled and equal, then shows a
 * progress dialog. The reply callback closes that dialog, reads the JSON retCode, and either
 * finishes the activity or shows the server's message.
 */
package com.gardavel.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.tools.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends Activity {
	EditText firstPw_edt;
	EditText secondPw_edt;
	
	
	/**
	 * Both values come from extras in onCreate and are sent unchanged; if an extra is absent they
	 * stay null.
	 */
	String account;
	String verifyNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);

		initTitleBar();
		
		Intent intent = getIntent();
		account = intent.getStringExtra("account_text");
		verifyNo = intent.getStringExtra("verify_no");
		
		firstPw_edt = (EditText) findViewById(R.id.password_edt);
		secondPw_edt = (EditText) findViewById(R.id.submit_pwd_edt);
		
		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				registe();
			}
		});
	}

	/**
	 * The checks run in order and stop at the first one that fails, which shows a toast and sends
	 * no request.
	 */
	protected void registe() {
		String firstPw = firstPw_edt.getText().toString();
		String secondPw = secondPw_edt.getText().toString();
		
		if(TextUtils.isEmpty(firstPw)){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			
		}else if(TextUtils.isEmpty(secondPw)){
			Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
			
		}else if(!firstPw.equals(secondPw)){
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			
		}else{
			ToolUtils.showProgress(this, "正在修改密码");
			HttpNetWorkCenter.getInstance().updPasswordBySms(account, verifyNo, firstPw, new HttpNetResult() {
				public void onResult(int callingId, int reNet, byte[] data) {
					// The progress dialog is closed before any branch runs, so it goes away on
					// success, on error and when data is null.
					ToolUtils.closeProgress();
					if(null != data){
						try {
							JSONObject obj = new JSONObject(new String(data));
							// JSONObject.getString coerces a numeric value, so retCode 0 and "0"
							// both match below; a missing key throws and reaches the catch.
							String resCode = obj.getString("retCode");
							//修改成功
							if("0".equals(resCode)){
								// The application context is used because the activity finishes
								// right after the toast.
								Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
								SetPasswordActivity.this.finish();
								
							}else{
								// A reply with a non-zero code but no "message" key throws here
								// and ends in the generic error toast.
								String msg = obj.getString("message");
								Toast.makeText(SetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
								
							}
						} catch (JSONException e) {
							Toast.makeText(SetPasswordActivity.this, "请求出错", Toast.LENGTH_SHORT).show();
						}
					}else{
						// Null data, whatever reNet says, is reported as the network being
						// unavailable.
						Toast.makeText(SetPasswordActivity.this, "网络不可用", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("填写密码");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetPasswordActivity.this.finish();
			}
		});
	}
}
