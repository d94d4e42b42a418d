/*
 * Runs a three-screen flow for binding a device: an agreement panel, then entry of a 16-character
 * serial code, then a phone number with a four-box verification code. The `type` field records
 * whether the serial step or the phone step is showing, and `onClick` uses it to decide what Next
 * and Back do. A serial code that passes the local check is sent to `checkSn`, and the screen
 * advances only when the server accepts it. In the phone step, a successful code request starts a
 * countdown on the request button. Next then runs `compareVerifyCode` and then `checkPhoneBind`,
 * which passes the serial, phone and code to the next activity.
 */
package com.gardavel.phone.binding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.torteren.datacenter.entity.UserLoginACK;
import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.tools.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindHudStepActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "BindHudStepActivity";
	/**
	 * Agreement panel shown first; `acceptProtocol` hides it and reveals the serial step.
	 */
	View bind_hud_step0_layout;
	ScrollView protocol_content_scroll;
	// /*第一步*/---开始-----------------------------
	RelativeLayout bind_hud_step1_layout;// 扫描二维码UI
	ImageView img_qr_scan;
	EditText ed_qr_scan;// 编辑输入框

	// /*第二步*/------------------------------
	RelativeLayout bind_hud_step2_layout;// 手机验证UI
	EditText txt_bind_hud_input_phone;// 手机输入框
	Button txt_bind_hud_phone_verify;// 手机验证码按钮--点击获取
	EditText bind_hud_verify_input1;
	EditText bind_hud_verify_input2;
	EditText bind_hud_verify_input3;
	EditText bind_hud_verify_input4;
	Button btn_accept;
	/* 整个界面通用项--------------------------- */
	private Context mContext;// 上下文
	private Button btn_back;// 返回
	private Button btn_bind_hud_next;// 下一步按钮
	private TextView title_tv;
	public final static int SCAN_CODE = 1;
	/**
	 * Becomes "1" once the agreement is accepted; only the AccountManagerActivity intent carries
	 * it onward.
	 */
	String accept_eagreement = "0";
	/**
	 * Starts at the serial step, so Back during the agreement screen also finishes the activity.
	 */
	int type = TYPE_BIND_SN;// 当type=1时，表示第一步是扫描sn串码
	/**
	 * Set only after the server accepts the serial; `phoneNum` and `verifyCode` are set when Next
	 * is pressed in the phone step, and all three are forwarded as intent extras.
	 */
	private String deviceSN = null;
	private String phoneNum = null;
	private String verifyCode = null;
	/**
	 * Overwritten on every `getLoginUserId` call.
	 */
	UserLoginACK userACK;
	public final static int TYPE_BIND_SN = 1;// 扫描sn串码
	public final static int TYPE_BIND_PHONE = 2;// 提交手机号码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_hud_step);
		mContext = this;
		initView();
	}

	private void initView() {
		protocol_content_scroll = (ScrollView) findViewById(R.id.protocol_content_scroll);
		bind_hud_step0_layout = findViewById(R.id.bind_hud_step0_layout);
		/* -------扫描二维码--开始-------------- */
		bind_hud_step1_layout = (RelativeLayout) findViewById(R.id.bind_hud_step1_layout);
		img_qr_scan = (ImageView) findViewById(R.id.img_qr_scan);
		ed_qr_scan = (EditText) findViewById(R.id.ed_qr_scan);
		/* -------扫描二维码--结束--------------- */
		/* -------输入手机号 -----开始---------------------- */
		bind_hud_step2_layout = (RelativeLayout) findViewById(R.id.bind_hud_step2_layout);
		txt_bind_hud_input_phone = (EditText) findViewById(R.id.txt_bind_hud_input_phone);
		txt_bind_hud_phone_verify = (Button) findViewById(R.id.txt_bind_hud_phone_verify);
		bind_hud_verify_input1 = (EditText) findViewById(R.id.bind_hud_verify_input1);
		bind_hud_verify_input2 = (EditText) findViewById(R.id.bind_hud_verify_input2);
		bind_hud_verify_input3 = (EditText) findViewById(R.id.bind_hud_verify_input3);
		bind_hud_verify_input4 = (EditText) findViewById(R.id.bind_hud_verify_input4);
		/* -------输入手机号 -----结束---------------------- */
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_bind_hud_next = (Button) findViewById(R.id.btn_bind_hud_next);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("CarPro智能HUD用户协议");

		btn_back.setOnClickListener(this);
		img_qr_scan.setOnClickListener(this);
		btn_bind_hud_next.setOnClickListener(this);
		txt_bind_hud_phone_verify.setOnClickListener(this);

		// 为验证码输入框设置序号
		bind_hud_verify_input1.setTag(1);
		bind_hud_verify_input2.setTag(2);
		bind_hud_verify_input3.setTag(3);
		bind_hud_verify_input4.setTag(4);
		// 注册文本监听
		bind_hud_verify_input1.addTextChangedListener(new EditTextChangeWatcher(
				1));
		bind_hud_verify_input2.addTextChangedListener(new EditTextChangeWatcher(
				2));
		bind_hud_verify_input3.addTextChangedListener(new EditTextChangeWatcher(
				3));
		bind_hud_verify_input4.addTextChangedListener(new EditTextChangeWatcher(
				4));
		// 注册按键监听
		bind_hud_verify_input1.setOnKeyListener(keyListener);
		bind_hud_verify_input2.setOnKeyListener(keyListener);
		bind_hud_verify_input3.setOnKeyListener(keyListener);
		bind_hud_verify_input4.setOnKeyListener(keyListener);
		findViewById(R.id.btn_refusing).setOnClickListener(this);
		btn_accept = (Button) findViewById(R.id.btn_accept);
		btn_accept.setOnClickListener(this);
	}

	/*
	 * 验证手机辨认码
	 * 
	 * @param mobile------手机号码
	 * 
	 * @param phoneType------手机类型
	 */
	public void verifyMobile(String mobile, String phoneType) {
		// Input is rejected before any network call: an empty number shows the missing-mobile
		// prompt, and any length other than 11 (for example a 10-digit number) shows the format
		// error.
		if (null == mobile || mobile.equals("")) {
			String nullPrompt = getResources().getString(
					R.string.terminal_bind_mobile);
			App.showToast(nullPrompt);
			return;
		} else {
			if (mobile.length() != 11) {
				App.showToast(getResources().getString(R.string.phone_number_err));
				return;
			}
		}

		// Without a network connection the settings dialog is shown and no request is made.
		if (ToolUtils.checkNetwork(this)) {
			ToolUtils.hideImputMethode(this);
			HttpNetWorkCenter.getInstance().verifyMobile(mobile, phoneType,
					new HttpNetResult() {

						@Override
						public void onResult(int callingId, int reNet,
								byte[] data) {
							// The reply is handled only when `reNet` equals 238 and a body is
							// present; any other reply is ignored without feedback.
							if (238 == reNet
									&& data != null) {
								DataCenterLog.i(TAG, new String(data));
								ResultInfo mResultInfo = parseResultData(new String(
										data));
								if (mResultInfo == null) {
									return;
								}
								if (mResultInfo.retCode == 0) {// 请求手机验证成功！
									App.showToast("请求手机验证码成功");
									txt_bind_hud_phone_verify
											.setClickable(false);
									// 发送请启动验证请求成功后，开始启动定时器，并启动定时器
									reSendRunnable = new Runnable() {
										int times = 300;

										@Override
										public void run() {
											times--;
											if (times <= 0) {
												txt_bind_hud_phone_verify
														.setText(getResources()
																.getString(
																		R.string.reget));
												txt_bind_hud_phone_verify
														.setClickable(true);
												return;// 当倒计时时间减为0时，return跳出，不在运行线程runnable
											} else {
												txt_bind_hud_phone_verify
														.setText(getResources()
																.getString(
																		R.string.resend_validation_request,
																		times));
												txt_bind_hud_phone_verify
														.setClickable(false);
											}
											// postdelayed方法将RUN
											// 线程推入UI线程执行队列 在指定时间1000ms后
											txt_bind_hud_phone_verify
													.postDelayed(this, 1000);
										}
									};
									// The first tick is delayed by one second, matching the
									// interval the runnable reposts itself with.
									txt_bind_hud_phone_verify.postDelayed(
											reSendRunnable, 1000);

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

	/**
	 * Keeps the latest countdown so `clearReVerifyTimer` and `onDestroy` can remove it from the
	 * button's queue.
	 */
	Runnable reSendRunnable;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止倒计时，不再持有已关闭的界面
		if (reSendRunnable != null) {
			// Removing the pending tick stops the countdown from updating the button after the
			// activity is destroyed.
			txt_bind_hud_phone_verify.removeCallbacks(reSendRunnable);
		}
	}

	// 清除重新发送定时器
	private void clearReVerifyTimer() {
		// A non-clickable request button is taken to mean the countdown is running; otherwise
		// nothing needs resetting.
		if (txt_bind_hud_phone_verify.isClickable() == false) {
			if (reSendRunnable != null) {
				txt_bind_hud_phone_verify.removeCallbacks(reSendRunnable);// 移除runnable
			}
			txt_bind_hud_phone_verify.setText(getResources().getString(
					R.string.reget));
			txt_bind_hud_phone_verify.setClickable(true);
		}
	}

	/**
	 * 验证码验证 正确后 ，调用抬头验证手机绑定状态 
	 * @param mobile   手机号码
	 * @param code   验证码
	 */
	private void compareVerifyCode(final String mobile, String code) {

		// On success this calls `checkPhoneBind` with the `phoneNum` field rather than the
		// `mobile` parameter, using device type "13".
		HttpNetWorkCenter.getInstance().compareVerifyCode("1", mobile,
				code, new HttpNetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						// No body shows a network-unavailable toast. A body without `retCode` or
						// `message` throws JSONException and shows a generic error toast.
						// `getString` converts a numeric retCode to text, so a numeric 0 still
						// matches "0".
						if (data != null) {
							// 请求成功
							try {
								JSONObject obj = new JSONObject(new String(data));
								String resCode = obj.getString("retCode");
								if ("0".equals(resCode)) {
									//抬头验证手机是否绑定
									checkPhoneBind(phoneNum,"13");
									
								} else {
									String msg = obj.getString("message");
									Toast toast = Toast.makeText(
											BindHudStepActivity.this, msg, Toast.LENGTH_SHORT);
									toast.show();
								}
							} catch (JSONException e) {
								// 解析异常
								Toast toast = Toast.makeText(
										BindHudStepActivity.this, "请求出错", Toast.LENGTH_SHORT);
								toast.show();
							}
						} else {
							// 请求失败
							Toast toast = Toast.makeText(
									BindHudStepActivity.this, "网络不可用",  Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				});

	}

	/*
	 * 注册用户
	 * 
	 * @param type-------注册类型
	 * 
	 * @param no---------手机号码/邮箱地址
	 * 
	 * @param pwd--------注册密码
	 * 
	 * @param verifyCode-验证码
	 */
	public void registerUser(String type, String no, String verifyCode,
			String pwd) {
		// `checkPhoneInfo` must pass before the network check and the request.
		if (checkPhoneInfo() == false)
			return;

		if (ToolUtils.checkNetwork(this)) {
			ToolUtils.hideImputMethode(this);
			HttpNetWorkCenter.getInstance().registerUser(type, no, verifyCode,
					pwd, new HttpNetResult() {

						@Override
						public void onResult(int callingId, int reNet,
								byte[] data) {
							if (238 == reNet
									&& data != null) {
								DataCenterLog.i(TAG, new String(data));
								ResultInfo mResultInfo = parseResultData(new String(
										data));
								// 注册成功或手机号已存在时不提示
								if (mResultInfo != null
										&& mResultInfo.retCode != 0
										&& mResultInfo.retCode != 1008) {
									App.showToast(mResultInfo.message);
								}
							}

						}

					});
		} else {
			ToolUtils.showNetWorkSetDialog(this);
		}
	}

	/**
	 * 验证手机是否与设备绑定。
	 * 
	 * @param mobile
	 * @param deviceType
	 */
	public void checkPhoneBind(String mobile, String deviceType) {

		// Applies the same empty and 11-digit checks as `verifyMobile`, but uses nested branches
		// instead of early returns.
		if (mobile == null || mobile.equals("")) {
			String nullPrompt = getResources().getString(
					R.string.terminal_bind_mobile);
			App.showToast(nullPrompt);
		} else {
			if (mobile.length() != 11) {
				App.showToast(getResources().getString(R.string.phone_number_err));
			} else {
				if (ToolUtils.checkNetwork(this)) {
					ToolUtils.hideImputMethode(this);
					HttpNetWorkCenter.getInstance().checkPhoneBind(mobile,
							deviceType, new HttpNetResult() {
								@Override
								public void onResult(int callingId, int reNet,
										byte[] data) {
									if (238 == reNet
											&& data != null) {
										DataCenterLog.i(TAG, new String(data));
										ResultInfo mResultInfo = parseResultData(new String(
												data));
										// An unparseable reply shows a data-empty toast instead of
										// being ignored.
										if (mResultInfo == null) {
											App.showToast("数据为空");
											return;
										}

										if (mResultInfo.retCode == 0) {// 手机号码验证通过！
											// getLoginUserId returns -1 when no login info is cached.
											// A userid of 0 or more goes straight to
											// BindDeviceActivity. Otherwise the account screen
											// opens and also receives accept_eagreement. Both
											// branches finish this activity.
											if (getLoginUserId() >= 0) {// 如果已经登录过
												//成功跳到绑定设备
												Intent intent = new Intent(BindHudStepActivity.this, BindDeviceActivity.class);
												intent.putExtra("sn", deviceSN);
												intent.putExtra("phone", phoneNum);
												intent.putExtra("verify_code",verifyCode);
												startActivity(intent);
												finish();
											} else if (getLoginUserId() < 0) {
												Intent intent = new Intent(
														BindHudStepActivity.this,
														AccountManagerActivity.class);
												intent.putExtra("sn", deviceSN);
												intent.putExtra("phone", phoneNum);
												intent.putExtra("verify_code",verifyCode);
												intent.putExtra("accept_eagreement",accept_eagreement);
												startActivity(intent);
												finish();
											}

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
		}
	}


	/**
	 * Reads the cached login through `getUserIfo` on each call and returns -1 when there is none.
	 */
	private int getLoginUserId() {
		userACK = getUserIfo();
		if (userACK == null) {
			return -1;
		} else {
			return userACK.userInfo.userid;
		}
	}

	/**
	 * 验证扫描的SN码信息 ，此处仅验证SN不为空且长度为16位
	 */
	private boolean checkSnInfo() {
		// Only the length is checked, not the characters: empty text gives the missing-serial
		// prompt, and 15 or 17 characters give the length error.
		String snString = ed_qr_scan.getText().toString();
		if (ed_qr_scan == null || ed_qr_scan.length() == 0) {
			String nullPrompt = getResources().getString(
					R.string.terminal_bind_device_sn);
			App.showToast(nullPrompt);
			return false;
		}
		if(ed_qr_scan.length() != 16){
			String snLengthError = getResources().getString(
					R.string.bind_hud_scan_sn_length_error);
			App.showToast(snLengthError);
			return false;
		}
		return true;
	}

	/**
	 * 验证手机号码信息 手机号码和验证码不为空
	 */
	private boolean checkPhoneInfo() {
		// Returns false with a prompt when the phone field is empty or the request button's text
		// is empty. The phone length is not checked here.
		String mobileString = txt_bind_hud_input_phone.getText().toString();
		String codeString = txt_bind_hud_phone_verify.getText().toString();
		String nullPrompt;
		if (txt_bind_hud_input_phone == null
				|| txt_bind_hud_input_phone.length() == 0) {
			nullPrompt = getResources().getString(R.string.terminal_bind_mobile);
			App.showToast(nullPrompt);
			return false;
		}
		if (txt_bind_hud_phone_verify == null
				|| txt_bind_hud_phone_verify.length() == 0) {
			nullPrompt = getResources().getString(
					R.string.terminal_bind_check_code);
			App.showToast(nullPrompt);
			return false;
		}
		return true;
	}

	// 清空文本域
	private void resetTextValue() {
		// Empties all four verification-code boxes.
		bind_hud_verify_input1.setText("");
		bind_hud_verify_input2.setText("");
		bind_hud_verify_input3.setText("");
		bind_hud_verify_input4.setText("");
	}

	/**
	 * Backspace pressed in an empty box moves focus to the box whose tag is one lower. In box 1
	 * this looks up index 0, which yields null, so focus is only cleared. Returning false lets the
	 * key still reach the EditText.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Log.i(TAG, " keyCode=" + keyCode + " event=" + event);
			Log.i(TAG, ((EditText) v).getText().toString());
			if (TextUtils.isEmpty(((EditText) v).getText())) {
				Log.i(TAG, "EditText is null");
			}
			// 删除键监听
			if (TextUtils.isEmpty(((EditText) v).getText())
					&& keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				v.clearFocus();
				EditText et = getEditTextFromIndex(Integer.parseInt(String
						.valueOf(v.getTag())) - 1);
				if (et != null) {
					et.requestFocusFromTouch();
				}
			}
			return false;
		}
	};

	/**
	 * Maps positions 1 to 4 to the code boxes; any other index returns null.
	 */
	private EditText getEditTextFromIndex(int index) {
		EditText editText = null;
		switch (index) {
		case 1:
			editText = bind_hud_verify_input1;
			break;
		case 2:
			editText = bind_hud_verify_input2;
			break;
		case 3:
			editText = bind_hud_verify_input3;
			break;
		case 4:
			editText = bind_hud_verify_input4;
			break;
		default:
			break;
		}
		return editText;
	}

	/**
	 * When a box holds exactly one character, focus moves to the next box; for example, typing in
	 * box 2 focuses box 3. Box 4 keeps focus, and pasting two characters does not advance.
	 */
	class EditTextChangeWatcher implements TextWatcher {
		private int index;

		public EditTextChangeWatcher(int index) {
			this.index = index;
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "afterTextChanged --s=" + s.toString());
			// A length of exactly 1 is required, so clearing a box (length 0) never moves focus
			// forward.
			if (s != null && s.length() == 1) {
				if (index < 4) {
					getEditTextFromIndex(index).clearFocus();
					getEditTextFromIndex(index + 1).requestFocusFromTouch();
				}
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
		switch (v.getId()) {
		case R.id.btn_back:
			// At the phone step, Back stops any countdown, shows the serial screen again and
			// resets `type`, keeping `deviceSN` as it was.
			if (type == TYPE_BIND_SN) {
				finish();
			} else if (type == TYPE_BIND_PHONE) {
				//如果定时器在工作，则先清楚定时器
				clearReVerifyTimer();
				//恢复第一界面
				bind_hud_step1_layout.setVisibility(View.VISIBLE);
				bind_hud_step2_layout.setVisibility(View.GONE);
				title_tv.setText("扫描SN串码");
				type = TYPE_BIND_SN;
			}
			break;
		case R.id.img_qr_scan:
			Intent intent = new Intent(BindHudStepActivity.this,
					CaptureActivity.class);
			// 采用startActivityForResult跳转
			startActivityForResult(intent, SCAN_CODE);
			break;
		case R.id.txt_bind_hud_phone_verify:
			// 请求验证码
			verifyMobile(txt_bind_hud_input_phone.getText().toString(), "2");
			break;
		case R.id.btn_bind_hud_next:
			if (type == TYPE_BIND_SN) {// 访问下一步
				//保存SN码到deviceSN
				if(checkSnInfo()){
					// The progress dialog is closed first in the callback, whatever the reply.
					ToolUtils.showProgress(BindHudStepActivity.this, "正在检查SN");
					HttpNetWorkCenter.getInstance().checkSn(ed_qr_scan.getText().toString(), new HttpNetResult() {
						@Override
						public void onResult(int callingId, int reNet, byte[] data) {
							ToolUtils.closeProgress();
							if(data != null){
								BaseInfo info = HttpResultParser.paserResponse(new String(data));
								// On acceptance the serial is read from the field again at
								// callback time and stored in `deviceSN`; a rejection with an
								// empty message shows nothing.
								if (info.retCode == 0) {// SN检查通过！
									// 如果扫描SN码成功
									bind_hud_step1_layout.setVisibility(View.GONE);
									bind_hud_step2_layout.setVisibility(View.VISIBLE);
									title_tv.setText("手机号码");
									type = TYPE_BIND_PHONE;
									deviceSN = ed_qr_scan.getText().toString();
								}else{
									if(!TextUtils.isEmpty(info.message)){
										Toast.makeText(BindHudStepActivity.this, info.message, Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					});
				}
				
			} else if (type == TYPE_BIND_PHONE) {// 访问验证
				//保存手机号码到phoneNum
				phoneNum = txt_bind_hud_input_phone.getText().toString();
				String input1 = bind_hud_verify_input1.getText().toString();// 第一个文本框输入的值并保存
				String input2 = bind_hud_verify_input2.getText().toString();// 第二个文本框输入的值并保存
				String input3 = bind_hud_verify_input3.getText().toString();// 第三个文本框输入的值并保存
				String input4 = bind_hud_verify_input4.getText().toString();// 第四个文本框输入的值并保存
				//保存验证码到verifyCode
				verifyCode = input1 + input2 + input3 + input4;
				Log.i(TAG, "verifyCode:" + verifyCode);
				//点击完成！抬头验证码是否正确
				compareVerifyCode(phoneNum, verifyCode);
			}
			break;

		// 拒绝协议
		case R.id.btn_refusing:
			finish();
			break;
		case R.id.btn_accept:
			acceptProtocol();
			break;
		default:
			break;
		}

	}
	/*
	 * 接受协议
	 */
	private void acceptProtocol(){
		// `type` is already the serial step, so only the views, the title and the agreement flag
		// change.
		title_tv.setText("扫描SN串码");
		bind_hud_step0_layout.setVisibility(View.GONE);
		btn_bind_hud_next.setVisibility(View.VISIBLE);
		bind_hud_step1_layout.setVisibility(View.VISIBLE);
		accept_eagreement = "1";
	}
	
	/*
	 * 扫描二维码回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SCAN_CODE:// 扫描二维码
			// Only a successful scan fills the field; the user must still press Next to have it
			// checked.
			if (resultCode == RESULT_OK) {
				String scanResult = data.getStringExtra("scan_result");
				ed_qr_scan.setText(scanResult);
			}
			break;

		default:
			break;
		}
	}
	
	//监听ScrollView拉到最下方才能开始使用
	class TouchListenerImpl implements View.OnTouchListener {

		/**
		 * Enables Accept once the scroll is within 100 px of the bottom. For example, a child
		 * height of 2000, scrollY of 1450 and view height of 500 gives a gap of 50, which enables
		 * it. Returning false lets the ScrollView keep scrolling.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY = v.getScrollY();
				int height = v.getHeight();
				int scrollViewMeasuredHeight = protocol_content_scroll
						.getChildAt(0).getMeasuredHeight();
				if (Math.abs((scrollViewMeasuredHeight - (scrollY + height))) < 100) {
					btn_accept.setClickable(true);
					btn_accept
							.setBackgroundResource(R.drawable.btn_accept_normal);
				}
				break;
			}
			return false;
		}
	}

	/**
	 * 解析返回的数据
	 * 
	 * @param strResult
	 * @return
	 */
	public ResultInfo parseResultData(String strResult) {
		// Returns null for empty input, for invalid JSON, or when any of `data`, `retCode`,
		// `message` or `page` is missing.
		ResultInfo result = null;
		if (TextUtils.isEmpty(strResult)) {
			return null;
		}
			try {
				JSONObject object = new JSONObject(strResult);
				result = new ResultInfo();
				result.data = object.getString("data");
				result.retCode = object.getInt("retCode");
				result.message = object.getString("message");
				result.page = object.getString("page");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		return result;
	}

	/**
	 * Holds the four fields `parseResultData` reads; `retCode` 0 is treated as success by its
	 * callers.
	 */
	class ResultInfo {
		public String data;
		public int retCode;
		public String message;
		public String page;
	}
}
