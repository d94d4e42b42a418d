/*
 * Lets the user change the account's phone number in two steps. First a code is requested for the
 * number in the phone field. Then that code is typed into four one-character boxes and submitted.
 * verifyMobile stores the number in mobileNo only after the server accepts the code request, and
 * submit sends that stored number even if the field is edited later. Focus moves forward through
 * the boxes as each is filled, and moves back when delete is pressed in an empty box. After a
 * successful comparison the activity updates the cached user and hands the new number back to its
 * caller.
 */
package com.gardavel.phone.account;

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

import com.torteren.datacenter.entity.UserLoginACK;
import com.gardavel.phone.R;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.tools.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhone extends BaseActivity implements View.OnClickListener {
	private String TAG = "ModifyPhone";

	EditText input_edt;
	Button btn_code;
	EditText bind_hud_verify_input1;
	EditText bind_hud_verify_input2;
	EditText bind_hud_verify_input3;
	EditText bind_hud_verify_input4;

	/**
	 * Cached login data from the base activity. It may be null, so every access below checks it
	 * first.
	 */
	UserLoginACK ack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone);

		ack = getUserIfo();

		initTitleBar();

		input_edt = (EditText) findViewById(R.id.txt_bind_hud_input_phone);
		if (ack != null) {
			input_edt.setText(ack.userInfo.mobileno);
		}
		findViewById(R.id.next_btn).setOnClickListener(this);
		btn_code = (Button) findViewById(R.id.txt_bind_hud_phone_verify);
		btn_code.setOnClickListener(this);

		bind_hud_verify_input1 = (EditText) findViewById(R.id.bind_hud_verify_input1);
		bind_hud_verify_input2 = (EditText) findViewById(R.id.bind_hud_verify_input2);
		bind_hud_verify_input3 = (EditText) findViewById(R.id.bind_hud_verify_input3);
		bind_hud_verify_input4 = (EditText) findViewById(R.id.bind_hud_verify_input4);
		// The tags 1 to 4 match the indexes used by getEditTextFromIndex, so the key listener can
		// find the box before the one that got a key.
		bind_hud_verify_input1.setTag(1);
		bind_hud_verify_input2.setTag(2);
		bind_hud_verify_input3.setTag(3);
		bind_hud_verify_input4.setTag(4);
		bind_hud_verify_input1.addTextChangedListener(new EditTextChangeWatcher(1));
		bind_hud_verify_input2.addTextChangedListener(new EditTextChangeWatcher(2));
		bind_hud_verify_input3.addTextChangedListener(new EditTextChangeWatcher(3));
		bind_hud_verify_input4.addTextChangedListener(new EditTextChangeWatcher(4));

		bind_hud_verify_input1.setOnKeyListener(keyListener);
		bind_hud_verify_input2.setOnKeyListener(keyListener);
		bind_hud_verify_input3.setOnKeyListener(keyListener);
		bind_hud_verify_input4.setOnKeyListener(keyListener);

	}

	private void initTitleBar() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_tv)).setText("修改手机号");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txt_bind_hud_phone_verify:
			verifyMobile(0);
			break;
		case R.id.next_btn:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the four boxes into one code and asks the server to compare it against mobileNo.
	 * Nothing is sent unless mobileNo is a valid number and the code is exactly four characters.
	 * Before any successful code request mobileNo is null, which checkedMobile treats as empty and
	 * reports with a toast.
	 */
	private void submit() {
		String input1 = bind_hud_verify_input1.getText().toString();
		String input2 = bind_hud_verify_input2.getText().toString();
		String input3 = bind_hud_verify_input3.getText().toString();
		String input4 = bind_hud_verify_input4.getText().toString();
		String verifyCode = new StringBuilder(input1).append(input2).append(input3).append(input4)
				.toString();
		if (checkedMobile(mobileNo) && checkedVerifyCode(verifyCode)) {
			HttpNetWorkCenter.getInstance().compareVerifyCode("1", mobileNo, verifyCode,
					new HttpNetResult() {

						@Override
						public void onResult(int callingId, int reNet, byte[] data) {
							// A null body is reported as no network. A body that is not JSON, or
							// that lacks retCode or message, ends in the JSONException branch with
							// a generic error toast.
							if (data != null) {
								try {
									JSONObject obj = new JSONObject(new String(data));
									String resCode = obj.getString("retCode");
									// Only retCode "0" counts as success; any other value shows
									// the server's message text.
									if ("0".equals(resCode)) {
										// Updates the cached user, if any, before the result goes
										// back to the caller.
										if (ack != null) {
											ack.userInfo.mobileno = mobileNo;
										}
										Intent intent = new Intent();
										intent.putExtra("key", "mobileNo");
										intent.putExtra("value", mobileNo);
										// Returns result code 1000 with a key/value pair that
										// names the changed field and its new value.
										setResult(1000, intent);
										finish();
									} else {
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
	 * Checks only the length. For example, boxes "1", "2", "", "4" join to "124", which is
	 * rejected.
	 */
	private boolean checkedVerifyCode(String code) {
		boolean res = false;
		if (code.length() == 4) {
			res = true;
		} else {
			Toast.makeText(getApplicationContext(), "请输入4位验证码", Toast.LENGTH_SHORT).show();
		}
		return res;
	}

	/**
	 * The number the last accepted code was sent to. It is set only by a successful code request
	 * and read by submit.
	 */
	String mobileNo;

	// 验证码获取
	private void verifyMobile(int type) {
		final String no = input_edt.getText().toString();
		if (checkedMobile(no)) {
			HttpNetWorkCenter.getInstance().verifyMobile(no, String.valueOf(type),
					new HttpNetResult() {
						@Override
						public void onResult(int callingId, int reNet, byte[] data) {
							if (data != null) {
								try {
									JSONObject obj = new JSONObject(new String(data));
									String resCode = obj.getString("retCode");
									if ("0".equals(resCode)) {
										// Recording the number here ties the later submit to the
										// number the code actually went to, whatever the field
										// holds afterwards.
										mobileNo = no;
										btn_code.setClickable(false);
										// A countdown of 300 one-second ticks. Each run decrements
										// times and reposts itself while times is above zero, so
										// the button shows 299, 298 and so on. After the 300th run
										// it shows the re-get text and becomes clickable again.
										Runnable reSendRunnable = new Runnable() {
											int times = 300;

											@Override
											public void run() {
												times--;
												if (times <= 0) {
													btn_code.setText(getResources().getString(
															R.string.reget));
													btn_code.setClickable(true);
												} else {
													btn_code.setText(getResources().getString(
															R.string.resend_validation_request,
															times));
													btn_code.setClickable(false);
													btn_code.postDelayed(this, 1000);
												}
											}
										};
										btn_code.postDelayed(reSendRunnable, 1000);
									} else {
										String msg = obj.getString("message");
										Toast.makeText(ModifyPhone.this, msg, Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									Toast.makeText(ModifyPhone.this, "请求出错", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(ModifyPhone.this, "网络不可用", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}
	}

	/**
	 * Returns true only for non-empty input that ValidationUtils accepts. Each rejected case shows
	 * its own toast, so callers simply stop on false.
	 */
	private boolean checkedMobile(String mobile) {
		boolean res = false;
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(ModifyPhone.this, "请输入要修改手机号", Toast.LENGTH_SHORT).show();
		} else {
			if (ValidationUtils.isMobileNO(mobile)) {
				res = true;
			} else {
				Toast.makeText(ModifyPhone.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}
		}
		return res;
	}

	/**
	 * Maps box index 1 to 4 to its field. Any other index, including 0 and 5, gives null.
	 */
	private EditText getEditTextFromIndex(int index) {
		EditText txt = null;
		switch (index) {
		case 1:
			txt = bind_hud_verify_input1;
			break;
		case 2:
			txt = bind_hud_verify_input2;
			break;
		case 3:
			txt = bind_hud_verify_input3;
			break;
		case 4:
			txt = bind_hud_verify_input4;
			break;
		default:
			break;
		}
		return txt;
	}

	// 验证码输入框 监听器
	class EditTextChangeWatcher implements TextWatcher {
		private int index;

		public EditTextChangeWatcher(int index) {
			this.index = index;
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "afterTextChanged --s=" + s.toString());
			// One character in boxes 1 to 3 moves focus to the next box. The index < 4 guard keeps
			// box 4 from asking for a box 5, which would be null.
			if (s != null && s.length() == 1 && index < 4) {
				getEditTextFromIndex(index).clearFocus();
				getEditTextFromIndex(index + 1).requestFocusFromTouch();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.i(TAG, "beforeTextChanged  s:" + s.toString());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.i(TAG, "onTextChanged  s:" + s.toString());
		}
	}

	// 验证码输入框 联动 焦点移动 DEL键 捕获
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			Log.i(TAG, " keyCode=" + keyCode + " event=" + event);
			Log.i(TAG, ((EditText) view).getText().toString());
			if (TextUtils.isEmpty(((EditText) view).getText())) {
				Log.i(TAG, "EditText is null");
			}
			// Only a delete key-down in a box that is already empty moves focus back, so deleting
			// a character inside a box still works normally.
			if (TextUtils.isEmpty(((EditText) view).getText()) && (keyCode == KeyEvent.KEYCODE_DEL)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				// switch focus to prev EditText
				view.clearFocus();
				// The tag holds the box index. For box 1 the index becomes 0, getEditTextFromIndex
				// returns null, and focus stays put.
				EditText txt = getEditTextFromIndex(Integer.parseInt(String.valueOf(view.getTag())) - 1);
				if (txt != null) {
					txt.requestFocusFromTouch();
				}
				// Both paths return false, so the key event is never consumed and the box still
				// handles it.
				return false;
			}
			return false;
		}
	};

}
