/*
 * Lets a signed-in user set a new password by confirming an SMS code sent to the mobile number
 * held in the user info. onCreate copies that number into phoneNum, and the verify button passes
 * it to verifyMobile. On a successful request, verifyMobile starts a once-per-second countdown
 * Runnable on the same button, which keeps the button unclickable until it ends. The code is typed
 * into four one-character boxes: a TextWatcher moves focus forward and a key listener moves it
 * back on delete. The confirm button stops the countdown, joins the four boxes into the code,
 * checks both password fields, and sends the phone number, code and new password in one request.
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.datacenter.aidl.HttpParam;
import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description修改密码的Activity
 */
public class AccountPwdModifyActivity extends BaseActivity implements OnClickListener {

	/**
	 * Each box holds one character of the SMS code, in order; the tags 1 to 4 set in setUpView and
	 * the mapping in getEditTextFromIndex both depend on this order.
	 */
	EditText modify_pwd_verify_input1;
	EditText modify_pwd_verify_input2;
	EditText modify_pwd_verify_input3;
	EditText modify_pwd_verify_input4;

	TextView account_secure_no;
	Button txt_modify_pwd_phone_verify;
	Button account_secure_no_sure;
	EditText account_manage_password_new;
	EditText account_manage_password_new_again;
	/**
	 * Stays null when getUserIfo() returns null in onCreate, so verifyMobile then shows the
	 * bind-mobile prompt instead of sending anything.
	 */
	String phoneNum = null;
	/**
	 * Kept so clearReVerifyTimer can remove the pending countdown callback from the button; it is
	 * null until the first successful code request.
	 */
	Runnable reSendRunnable;

	List<HttpParam> params = new ArrayList<HttpParam>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_modify_pwd);
		initTitleBar();
		setUpView();
		if (getUserIfo() != null) {
			phoneNum = getUserIfo().userInfo.mobileno;
			account_secure_no.setText(phoneNum);
			Log.i("AccountSecureActivity",
					"AccountPwdModifyActivity userid:"
							+ getUserIfo().userInfo.userid + "  mobileno:"
							+ getUserIfo().userInfo.mobileno);
		}
	}

	private void setUpView() {
		account_secure_no = (TextView) findViewById(R.id.account_secure_no);

		txt_modify_pwd_phone_verify = (Button) findViewById(R.id.txt_modify_pwd_phone_verify);

		account_secure_no_sure = (Button) findViewById(R.id.account_secure_no_sure);
		account_secure_no.setOnClickListener(this);
		txt_modify_pwd_phone_verify.setOnClickListener(this);
		account_secure_no_sure.setOnClickListener(this);

		modify_pwd_verify_input1 = (EditText) findViewById(R.id.modify_pwd_verify_input1);
		modify_pwd_verify_input2 = (EditText) findViewById(R.id.modify_pwd_verify_input2);
		modify_pwd_verify_input3 = (EditText) findViewById(R.id.modify_pwd_verify_input3);
		modify_pwd_verify_input4 = (EditText) findViewById(R.id.modify_pwd_verify_input4);

		// keyListener reads these tags back with Integer.parseInt(String.valueOf(tag)) to find the
		// previous box, so they must stay the integers 1 to 4.
		modify_pwd_verify_input1.setTag(1);
		modify_pwd_verify_input2.setTag(2);
		modify_pwd_verify_input3.setTag(3);
		modify_pwd_verify_input4.setTag(4);

		// Each watcher carries its own box's position, so a character typed in box n moves focus
		// to box n+1.
		modify_pwd_verify_input1.addTextChangedListener(new EditTextChangeWatcher(1));
		modify_pwd_verify_input2.addTextChangedListener(new EditTextChangeWatcher(2));
		modify_pwd_verify_input3.addTextChangedListener(new EditTextChangeWatcher(3));
		modify_pwd_verify_input4.addTextChangedListener(new EditTextChangeWatcher(4));

		modify_pwd_verify_input1.setOnKeyListener(keyListener);
		modify_pwd_verify_input2.setOnKeyListener(keyListener);
		modify_pwd_verify_input3.setOnKeyListener(keyListener);
		modify_pwd_verify_input4.setOnKeyListener(keyListener);

		account_manage_password_new = (EditText) findViewById(R.id.account_manage_password_new);
		account_manage_password_new_again = (EditText) findViewById(R.id.account_manage_password_new_again);
	}

	private void initTitleBar() {
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_tv)).setText(R.string.account_manage_modify_pwd);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// account_secure_no also has this activity as its listener, but no case matches its id, so
		// tapping it does nothing.
		switch (v.getId()) {
		case R.id.txt_modify_pwd_phone_verify:
			verifyMobile(phoneNum, "1");
			break;
		case R.id.account_secure_no_sure:
			// Stops any running countdown before submitting, so the verify button is back to reget
			// and clickable whatever the password request returns.
			clearReVerifyTimer();
			modifyPwd();
			break;
		}
	}

	/**
	 * Sets the value of every entry whose name equals name, and appends a new entry only when none
	 * matched; for example, calls with ("a","1") and then ("a","2") leave one entry, a=2.
	 */
	private void hasAddHttParam(String name, String value) {
		boolean hasAdd = false;
		int size = params.size();
		for (int i = 0; i < size; i++) {
			HttpParam temp = params.get(i);
			String mName = temp.getName();
			if (mName.equals(name)) {
				hasAdd = true;
				temp.setValue(value);
			}
		}
		if (!hasAdd) {
			params.add(new HttpParam(name, value));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, but the event still goes to super, and its result is
		// returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each setText("") fires that box's watcher with a length of 0, which does not move focus.
	 */
	private void resetTextValue() {
		modify_pwd_verify_input1.setText("");
		modify_pwd_verify_input2.setText("");
		modify_pwd_verify_input3.setText("");
		modify_pwd_verify_input4.setText("");
	}

	/**
	 * Moves focus to the next code box once a digit has been entered.
	 */
	class EditTextChangeWatcher implements TextWatcher {

		private int index;

		public EditTextChangeWatcher(int i) {
			this.index = i;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only a box holding exactly one character advances focus; clearing it or pasting
			// several characters leaves focus where it is.
			if (s != null && s.length() == 1) {
				// Box 4 is the last box, so typing there moves focus nowhere.
				if (index < 4) {
					getEditTextFromIndex(index).clearFocus();
					getEditTextFromIndex(index + 1).requestFocusFromTouch();
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}

	/**
	 * Returns null for any index outside 1 to 4; keyListener relies on this when box 1 has no
	 * previous box.
	 */
	private EditText getEditTextFromIndex(int index) {
		EditText mTxt = null;
		switch (index) {
		case 1:
			mTxt = modify_pwd_verify_input1;
			break;
		case 2:
			mTxt = modify_pwd_verify_input2;
			break;
		case 3:
			mTxt = modify_pwd_verify_input3;
			break;
		case 4:
			mTxt = modify_pwd_verify_input4;
			break;
		}
		return mTxt;
	}

	// On delete in an empty code box, move focus back to the previous one
	private OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Log.i("AccountSecureActivity", " keyCode=" + keyCode + " event=" + event);
			if (TextUtils.isEmpty(((EditText) v).getText())) {
				Log.i("AccountSecureActivity", "EditText is null");
			}
			if (TextUtils.isEmpty(((EditText) v).getText())) {
				// Focus moves back only on the key-down of a delete in a box that is already
				// empty; the delete that removes a box's last character leaves focus there.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
					v.clearFocus();
					int mIndex = Integer.parseInt(String.valueOf(v.getTag()));
					// For example, tag 3 selects box 2, while tag 1 gives index 0, which maps to
					// null, so focus is only cleared.
					EditText mTxt = getEditTextFromIndex(mIndex - 1);
					if (mTxt != null) {
						mTxt.requestFocusFromTouch();
					}
				}
			}

			// Returning false lets the EditText still handle the key itself, so deletes and typing
			// behave normally.
			return false;
		}
	};

	private void clearReVerifyTimer() {
		// The button is unclickable only while a countdown is running, so otherwise there is
		// nothing to reset.
		if (!txt_modify_pwd_phone_verify.isClickable()) {
			if (reSendRunnable != null) {
				txt_modify_pwd_phone_verify.removeCallbacks(reSendRunnable);
			}
			txt_modify_pwd_phone_verify.setText(getResources().getString(R.string.reget));
			txt_modify_pwd_phone_verify.setClickable(true);
		}
	}

	/**
	 * Parses a reply into ResultInfo. The keys data, retCode, message and page are all required: a
	 * missing key throws JSONException and gives null, as empty input does.
	 */
	public ResultInfo parseResultData(String resultData) {

		if (!TextUtils.isEmpty(resultData)) {
			try {
				JSONObject object = new JSONObject(resultData);
				ResultInfo mResultInfo = new ResultInfo();
				mResultInfo.data = object.getString("data");
				mResultInfo.retCode = object.getInt("retCode");
				mResultInfo.message = object.getString("message");
				mResultInfo.page = object.getString("page");
				return mResultInfo;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	class ResultInfo {
		public int retCode;
		public String message;
		public String page;
		public String data;
	}

	public void verifyMobile(String mobileNo, String mobile_type) {
		// The number must be non-empty and exactly 11 characters long; a 10-character number, for
		// example, shows phone_number_err and sends nothing.
		if (mobileNo == null || mobileNo.equals("")) {
			App.showToast(getResources().getString(R.string.terminal_bind_mobile));
			return;
		} else {
			if (mobileNo.length() != 11) {
				App.showToast(getResources().getString(R.string.phone_number_err));
				return;
			}
		}
		if (ToolUtils.checkNetwork(this)) {
			ToolUtils.hideImputMethode(this);
			HttpNetWorkCenter.getInstance().verifyMobile(mobileNo, mobile_type, new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] result) {
					// A reply whose reNet is not 238, or that has no body, is dropped without a
					// toast, and the button stays clickable.
					if (238 == reNet && result != null) {
						DataCenterLog.i("AccountSecureActivity", new String(result));
						ResultInfo mResultInfo = parseResultData(new String(result));
						if (mResultInfo == null) {
							return;
						}
						if (mResultInfo.retCode == 0) {
							App.showToast("请求手机验证码成功");
							// Disabled before the countdown is scheduled, so a second tap cannot
							// send another request while the first one's timer runs.
							txt_modify_pwd_phone_verify.setClickable(false);
							// Counts down once per second until the code may be requested again
							reSendRunnable = new Runnable() {
								// times is decremented before it is shown. The first tick, one
								// second after posting, shows 299, and the 300th tick, about 300
								// seconds in, restores reget and makes the button clickable.
								int times = 300;

								@Override
								public void run() {
									times--;
									if (times <= 0) {
										txt_modify_pwd_phone_verify.setText(getResources().getString(R.string.reget));
										txt_modify_pwd_phone_verify.setClickable(true);
									} else {
										txt_modify_pwd_phone_verify.setText(getResources().getString(R.string.resend_validation_request, times));
										txt_modify_pwd_phone_verify.setClickable(false);
										// The Runnable reposts itself on the button;
										// clearReVerifyTimer cancels exactly this callback.
										txt_modify_pwd_phone_verify.postDelayed(this, 1000);
									}
								}
							};
							txt_modify_pwd_phone_verify.postDelayed(reSendRunnable, 1000);
						} else {
							App.showToast(mResultInfo.message);
						}
					}
				}
			});
		} else {
			ToolUtils.showNetWorkSetDialog(this);
		}

	}

	private void modifyPwd() {
		String input1 = modify_pwd_verify_input1.getText().toString();
		String input2 = modify_pwd_verify_input2.getText().toString();
		String input3 = modify_pwd_verify_input3.getText().toString();
		String input4 = modify_pwd_verify_input4.getText().toString();
		// Joins the boxes in order, and empty boxes add nothing. Only an all-empty code is
		// rejected here: two filled boxes send a two-character code.
		String verifyCode = input1 + input2 + input3 + input4;
		if ("".equals(verifyCode) || verifyCode == null) {
			Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		final String nPsw = account_manage_password_new.getText().toString();
		String secondPsw = account_manage_password_new_again.getText().toString();
		if ("".equals(nPsw) || nPsw == null) {
			Toast.makeText(getApplicationContext(), "输入新密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(secondPsw) || secondPsw == null) {
			Toast.makeText(getApplicationContext(), "再次输入密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Compared only after both fields are known to be non-empty, using exact, case-sensitive
		// string equality.
		if (!secondPsw.equals(nPsw)) {
			Toast.makeText(getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		HttpNetWorkCenter.getInstance().updPasswordBySms(phoneNum, verifyCode, nPsw, new HttpNetResult() {

			@Override
			public void onResult(int callingId, int reNet, byte[] result) {
				// Unlike verifyMobile, this callback does not check reNet; any non-null body is
				// parsed.
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(new String(result));
						// retCode is read here as a string, and JSONObject.getString also converts
						// a numeric value to its text form.
						String resultCode = obj.getString("retCode");
						String msg = obj.getString("message");
						if ("0".endsWith(resultCode)) {
							Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
							// On success, opens MainActivity with the logout action, finishes, and
							// then stores nPsw under the key password through ConfigurationData.
							startActivity(new Intent(AccountPwdModifyActivity.this, MainActivity.class).setAction("action_gardavel_logout"));
							finish();
							ConfigurationData.saveSpDataString(getApplicationContext(), "password", nPsw);
						} else {
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply that is not JSON, or that lacks retCode or message, shows the
						// same failure toast as an empty body.
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
