/*
 * Runs a two-step password reset by SMS code: the user enters a phone number and requests a code,
 * then types the code into four one-character boxes and submits. Focus moves between the boxes
 * automatically: typing one character jumps forward, and backspace in an empty box jumps back.
 * Both the code request and the check validate the number locally first, then call
 * HttpNetWorkCenter and parse a JSON reply whose "retCode" of "0" means success. A successful
 * request starts a 300-tick countdown on the request button. A successful check opens
 * SetPasswordActivity with the number and code, then closes this screen.
 */
package com.gardavel.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.tools.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	/**
	 * Phone number field; both the code request and the submit read it fresh at the time of the
	 * click.
	 */
	EditText input_edt;
	
	
	/**
	 * Four one-character code boxes; their order 1 to 4 is fixed by the tags and watchers set up
	 * in onCreate.
	 */
	EditText bind_hud_verify_input1;
	EditText bind_hud_verify_input2;
	EditText bind_hud_verify_input3;
	EditText bind_hud_verify_input4;
	
	private String TAG = "ModifyPhone";
	
	Button btn_code;
	
	/**
	 * Number last used; the submit callback reads this field rather than a local copy, so it holds
	 * whatever submit stored just before sending.
	 */
	String mobileNo;
	
	/**
	 * Countdown task kept in a field so onDestroy can remove the same instance, which re-posts
	 * itself every second.
	 */
	Runnable reSendRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone);
		initTitleBar();
		
		input_edt = (EditText) findViewById(R.id.txt_bind_hud_input_phone);
		
		
		findViewById(R.id.next_btn).setOnClickListener(this);
		
		btn_code = (Button) findViewById(R.id.txt_bind_hud_phone_verify);
		btn_code.setOnClickListener(this);
		
		bind_hud_verify_input1 = (EditText) findViewById(R.id.bind_hud_verify_input1);
		bind_hud_verify_input2 = (EditText) findViewById(R.id.bind_hud_verify_input2);
		bind_hud_verify_input3 = (EditText) findViewById(R.id.bind_hud_verify_input3);
		bind_hud_verify_input4 = (EditText) findViewById(R.id.bind_hud_verify_input4);
		
		// The tag is the box's position; keyListener parses it back to an int to find the previous
		// box, so each value must match the box's place in getEditTextFromIndex.
		bind_hud_verify_input1.setTag(1);
		bind_hud_verify_input2.setTag(2);
		bind_hud_verify_input3.setTag(3);
		bind_hud_verify_input4.setTag(4);
		
		// Each watcher knows its own position, so it can move focus to position + 1 when its box
		// gets one character.
		bind_hud_verify_input1.addTextChangedListener(new EditTextChangeWatcher(1));
		bind_hud_verify_input2.addTextChangedListener(new EditTextChangeWatcher(2));
		bind_hud_verify_input3.addTextChangedListener(new EditTextChangeWatcher(3));
		bind_hud_verify_input4.addTextChangedListener(new EditTextChangeWatcher(4));
		
		bind_hud_verify_input1.setOnKeyListener(keyListener);
		bind_hud_verify_input2.setOnKeyListener(keyListener);
		bind_hud_verify_input3.setOnKeyListener(keyListener);
		bind_hud_verify_input4.setOnKeyListener(keyListener);
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止倒计时，不再持有已关闭的界面
		if (reSendRunnable != null) {
			btn_code.removeCallbacks(reSendRunnable);
		}
	}
	
	private void initTitleBar(){
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.title_tv)).setText("忘记密码");
		
	}

	/**
	 * Moves focus forward once a box holds exactly one character. The beforeTextChanged and
	 * onTextChanged callbacks only log.
	 */
	class EditTextChangeWatcher implements TextWatcher {

		private int index;

		public EditTextChangeWatcher(int index) {
			this.index = index;
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "afterTextChanged --s=" + s.toString());
			// index < 4 keeps the last box from asking for a fifth box, which getEditTextFromIndex
			// would return as null. Only length 1 triggers the jump: if the user pastes "12" into
			// box 1, focus stays put.
			if (s != null && s.length() == 1&&index<4) {
				getEditTextFromIndex(index).clearFocus();
				// 设置下一个Edittext
				getEditTextFromIndex(index+1).requestFocusFromTouch();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.i(TAG, "beforeTextChanged  s:" + s.toString());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i(TAG, "onTextChanged  s:" + s.toString());
		}

	}

	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txt_bind_hud_phone_verify:
			// The request sends type "1", and the code check in submit sends "2".
			verifyMobile(1);
			break;
		case R.id.next_btn:
			submit();
			break;
		}
	}

	private void submit() {
		String input1 = bind_hud_verify_input1.getText().toString();
		String input2 = bind_hud_verify_input2.getText().toString();
		String input3 = bind_hud_verify_input3.getText().toString();
		String input4 = bind_hud_verify_input4.getText().toString();
		
		// For example, boxes "1", "2", "3" and "4" give "1234". Empty boxes add nothing, so three
		// filled boxes give a length of 3 and fail checkedVerifyCode.
		final String verifyCode = input1+input2+input3+input4;
		mobileNo = input_edt.getText().toString();
		
		// && stops at the first failed check, so the user sees only one error toast at a time.
		if(checkedMobile(mobileNo)&&checkedVerifyCode(verifyCode)){
			HttpNetWorkCenter.getInstance().compareVerifyCode("2", mobileNo, verifyCode,
					new HttpNetResult() {
				
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					// A null reply is treated as no network, and a reply that is not valid JSON or
					// lacks the keys is reported as a request error.
					if (data != null) {
						try {
							JSONObject obj = new JSONObject(new String(data));
							String resCode = obj.getString("retCode");
							if ("0".equals(resCode)) {
								
								// SetPasswordActivity gets both the number and the checked code
								// under "account_text" and "verify_no", and this screen finishes
								// so Back does not return to it.
								Intent intent = new Intent(ForgetPasswordActivity.this, SetPasswordActivity.class);
								intent.putExtra("account_text", mobileNo);
								intent.putExtra("verify_no", verifyCode);
								startActivity(intent);
								finish();
								
							} else {// 失败
								String msg = obj.getString("message");
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), "请求出错",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "网络不可用",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
	}

	/**
	 * Checks only the combined length, which must be exactly 4; it shows a toast and returns false
	 * otherwise.
	 */
	private boolean checkedVerifyCode(String code) {
		boolean result = false;
		if(code.length()==4){
			result = true;
		}else{
			Toast.makeText(getApplicationContext(), "请输入4位验证码", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	private void verifyMobile(int type) {
		final String no = input_edt.getText().toString();
		if(checkedMobile(no)){
			HttpNetWorkCenter.getInstance().verifyMobile(no,
					String.valueOf(type), new HttpNetResult() {
						
						@Override
						public void onResult(int callingId, int reNet, byte[] data) {
							if (data != null) {
								try {
									JSONObject obj = new JSONObject(new String(data));
									String resCode = obj.getString("retCode");
									if ("0".equals(resCode)) {
										
										mobileNo = no;
										
										// The button stays locked until the countdown ends, which
										// keeps a second request from starting a second countdown.
										btn_code.setClickable(false);
										reSendRunnable=new Runnable() {
											
											// Starting value of 300 ticks, one per second. The
											// first run, one second after posting, shows 299, and
											// the 300th run reaches 0. It then shows the re-get
											// text and unlocks the button, about 300 seconds after
											// the request.
											int times = 300;

											@Override
											public void run() {
												times--;
												if (times <= 0) {
													btn_code.setText(getResources()
															.getString(R.string.reget));
													btn_code.setClickable(true);
												} else {
													btn_code.setText(getResources()
															.getString(
																	R.string.resend_validation_request,
																	times));
													btn_code.setClickable(false);
													// 每秒更新按钮上的文字
													btn_code.postDelayed(this, 1000);
												}
											}
										};
										
										// The first tick is delayed by one second; each later tick
										// re-posts itself from run().
										btn_code.postDelayed(reSendRunnable, 1000);
										
										
									} else {// 失败
										String msg = obj.getString("message");
										Toast.makeText(getApplicationContext(), msg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(getApplicationContext(), "请求出错",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), "网络不可用",
										Toast.LENGTH_SHORT).show();
							}
							
						}
					});
		}
		
		
	}

	/**
	 * Rejects an empty number first and then one that ValidationUtils.isMobileNO refuses, with a
	 * separate toast for each; returns true only when both pass.
	 */
	private boolean checkedMobile(String mobile) {
		boolean result =false;
		if(TextUtils.isEmpty(mobile)){
			Toast.makeText(getApplicationContext(), "请输入要修改手机号", Toast.LENGTH_SHORT).show();
		}else if(!ValidationUtils.isMobileNO(mobile)){
			Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}

	/**
	 * Maps positions 1 to 4 to the code boxes; any other position, such as 0 from box 1 stepping
	 * back, returns null.
	 */
	private EditText getEditTextFromIndex(int index){
		EditText focusView = null;
		switch (index) {
		case 1:
			focusView = bind_hud_verify_input1;
			break;
		case 2:
			focusView = bind_hud_verify_input2;
			break;
		case 3:
			focusView = bind_hud_verify_input3;
			break;
		case 4:
			focusView = bind_hud_verify_input4;
			break;
		}
		
		return focusView;
	}
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.i(TAG," keyCode="+keyCode+" event="+event);
            Log.i(TAG,((EditText)v).getText().toString());
            if (TextUtils.isEmpty(((EditText)v).getText())){
                Log.i(TAG,"EditText is null");
            }
            // Acts only on the key-down of delete in a box that is already empty. Deleting the
            // box's own character is left to the normal edit, so a second delete is needed to step
            // back.
            if(TextUtils.isEmpty(((EditText)v).getText()) && keyCode==KeyEvent.KEYCODE_DEL && event.getAction()==KeyEvent.ACTION_DOWN){
                v.clearFocus();
                // For example, box 3 (tag 3) moves focus to box 2. Box 1 asks for position 0, gets
                // null, and keeps no focus.
                View focusView =  getEditTextFromIndex(Integer.parseInt(String.valueOf(v.getTag()))-1);
                if(focusView!=null){
                	focusView.requestFocusFromTouch();
                }
            }
            // Returning false lets the EditText still handle the key itself.
            return false;
        }
    };
}
