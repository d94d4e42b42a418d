/*
 * Shows the logged-in user's profile and lets each field be changed. Text fields and sex go
 * through a dialog into updateUserInfo. It sends one key and value with the user id and, when the
 * server accepts, writes the value into the UserLoginACK object and redraws through showUserInfo.
 * A new head photo comes from the camera or a picker via onActivityResult, ends up in the file at
 * photoPath, and is sent by uploadPhoto, whose reply gives the new photo address. Nickname and
 * photo changes are broadcast, and onResume redraws the screen each time it comes back.
 */
package com.gardavel.phone.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torteren.datacenter.aidl.HttpParam;
import com.torteren.datacenter.entity.UserInfo;
import com.torteren.datacenter.entity.UserLoginACK;
import com.torteren.datacenter.utils.DataCenterLog;
import com.squareup.picasso.Picasso;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.tools.PathUtil;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 个人信息界面：头像、昵称、性别、个性签名、邮箱的查看和修改，手机号、用户ID，
 * 进入账户安全，退出登录。头像和昵称修改后通知侧边菜单刷新
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "AccountActivity";

	/**
	 * Request codes handed to the photo dialog and matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_PHOTO = 1;
	private static final int REQUEST_CODE_PICK = 2;

	ImageView head_icon_iv;
	TextView nick_name_detail_tv;
	TextView sex_tv;
	TextView sign_show_tv;
	TextView email_detail_tv;
	TextView phone_detail_tv;
	TextView userid_detail_tv;

	/**
	 * The camera writes the new photo here, and a picked photo is saved here before the upload.
	 */
	String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initTitleBar();
		setUpView();
		// One fixed file is reused for every photo change, so each new photo overwrites the last
		// one.
		photoPath = PathUtil.getExternCachePath("headicon") + "/head_icon.jpg";
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("个人信息");
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void setUpView() {
		head_icon_iv = (ImageView) findViewById(R.id.head_icon_iv);
		nick_name_detail_tv = (TextView) findViewById(R.id.nick_name_detail_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		sign_show_tv = (TextView) findViewById(R.id.sign_show_tv);
		email_detail_tv = (TextView) findViewById(R.id.email_detail_tv);
		phone_detail_tv = (TextView) findViewById(R.id.phone_detail_tv);
		userid_detail_tv = (TextView) findViewById(R.id.userid_detail_tv);

		findViewById(R.id.head_icon_rl).setOnClickListener(this);
		findViewById(R.id.nick_rl).setOnClickListener(this);
		findViewById(R.id.sex_rl).setOnClickListener(this);
		findViewById(R.id.sign_rl).setOnClickListener(this);
		findViewById(R.id.email_rl).setOnClickListener(this);
		findViewById(R.id.account_secure_rl).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUserInfo();
	}

	private void showUserInfo() {
		// With no logged-in user this returns quietly and the views keep what they showed.
		UserLoginACK ack = getUserIfoNoToast();
		if (ack == null) {
			return;
		}
		UserInfo info = ack.userInfo;
		nick_name_detail_tv.setText(info.nickname);
		sex_tv.setText(getSexText(info.sex));
		sign_show_tv.setText(info.signature);
		email_detail_tv.setText(info.email);
		phone_detail_tv.setText(info.mobileno);
		userid_detail_tv.setText(String.valueOf(info.userid));
		// An empty photo address falls back to the default image; otherwise Picasso loads the
		// address into the view.
		if (!TextUtils.isEmpty(info.photoid)) {
			Picasso.with(getApplicationContext()).load(info.photoid).into(head_icon_iv);
		} else {
			head_icon_iv.setImageResource(R.drawable.photo_default);
		}
	}

	/**
	 * sex: 1 男, 2 女; any other value is not set.
	 */
	private String getSexText(int sex) {
		if (sex == 1) {
			return getString(R.string.man);
		} else if (sex == 2) {
			return getString(R.string.female);
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		// Read once for all branches: the profile dialogs need it, while back, photo, account
		// security and logout do not.
		UserLoginACK ack = getUserIfoNoToast();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.head_icon_rl:
			ToolUtils.showPhotoDialog(this, photoPath, REQUEST_CODE_PHOTO, REQUEST_CODE_PICK);
			break;
		case R.id.nick_rl:
			if (ack != null) {
				showEditDialog(getString(R.string.modify_nick_name), R.layout.modify_nick, "nickname",
						ack.userInfo.nickname);
			}
			break;
		case R.id.sign_rl:
			if (ack != null) {
				showEditDialog(getString(R.string.modify_self_sign), R.layout.modify_sign, "signature",
						ack.userInfo.signature);
			}
			break;
		case R.id.email_rl:
			if (ack != null) {
				showEditDialog("修改邮箱", R.layout.modify_email, "email", ack.userInfo.email);
			}
			break;
		case R.id.sex_rl:
			if (ack != null) {
				showSexDialog(ack.userInfo.sex);
			}
			break;
		case R.id.account_secure_rl:
			startActivity(new Intent(this, AccountSecureActivity.class));
			break;
		case R.id.logout:
			// MainActivity logs out when it receives this action.
			startActivity(new Intent(this, MainActivity.class).setAction("action_gardavel_logout"));
			finish();
			break;
		}
	}

	private void showEditDialog(String title, int layout, final String key, String value) {
		View view = getLayoutInflater().inflate(layout, null);
		final EditText et = (EditText) view.findViewById(R.id.input_edt);
		// The dialog starts with the current value, and key names the profile field that is sent
		// to the server.
		et.setText(value);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(title);
		builder.setContentView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = et.getText().toString().trim();
				// Blank or all-space input is refused with a toast, returning before the dismiss
				// call below.
				if (TextUtils.isEmpty(text)) {
					App.showToast(R.string.no_empty);
					return;
				}
				dialog.dismiss();
				updateUserInfo(key, text);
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

	private void showSexDialog(int sex) {
		View view = getLayoutInflater().inflate(R.layout.dialog_modify_sex, null);
		final RadioGroup sex_group = (RadioGroup) view.findViewById(R.id.sex_group);
		if (sex == 1) {
			sex_group.check(R.id.man_rb);
		} else if (sex == 2) {
			sex_group.check(R.id.female_rb);
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("修改性别");
		builder.setContentView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int checkedId = sex_group.getCheckedRadioButtonId();
				// When neither button is checked, e.g. the stored sex is neither 1 nor 2 and none
				// was picked, nothing is sent.
				if (checkedId == -1) {
					return;
				}
				dialog.dismiss();
				// Any checked button other than man_rb sends "2".
				updateUserInfo("sex", checkedId == R.id.man_rb ? "1" : "2");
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

	/**
	 * Sends one profile field; after the server accepts it the stored user is changed too.
	 */
	private void updateUserInfo(final String key, final String value) {
		final UserLoginACK ack = getUserIfo();
		if (ack == null) {
			return;
		}
		if (!ToolUtils.checkNetwork(this)) {
			ToolUtils.showNetWorkSetDialog(this);
			return;
		}
		ArrayList<HttpParam> params = new ArrayList<HttpParam>();
		// Only the user id and the one changed field are sent, e.g. userId and nickname.
		params.add(new HttpParam("userId", String.valueOf(ack.userInfo.userid)));
		params.add(new HttpParam(key, value));
		ToolUtils.showProgress(this, "正在保存");
		HttpNetWorkCenter.getInstance().updUserInfo(params, new HttpNetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				ToolUtils.closeProgress();
				if (238 == reNet && data != null) {
					DataCenterLog.i(TAG, new String(data));
					BaseInfo info = HttpResultParser.paserResponse(new String(data));
					// On success the matching field of ack is set and the screen is redrawn from
					// it; sex is parsed back to 1 or 2.
					if (info.retCode == 0) {
						if ("nickname".equals(key)) {
							ack.userInfo.nickname = value;
							// Of the profile fields only the nickname is broadcast; signature,
							// email and sex change on this screen alone.
							sendBroadcast(new Intent(com.slidingmenu.lib.BaseActivity.ACTION_UPDATE_NICKNAME));
						} else if ("signature".equals(key)) {
							ack.userInfo.signature = value;
						} else if ("email".equals(key)) {
							ack.userInfo.email = value;
						} else if ("sex".equals(key)) {
							ack.userInfo.sex = Integer.parseInt(value);
						}
						showUserInfo();
						App.showToast("修改成功");
					} else {
						App.showToast(info.message);
					}
				} else {
					App.showToast("修改失败");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker leaves the current photo unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_PICK) {
			// The picker returns the cropped photo inline.
			Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
			// The inline bitmap is written to photoPath first, because uploadPhoto sends that
			// file.
			if (bitmap == null || !saveBitmap(bitmap)) {
				App.showToast("获取图片失败");
				return;
			}
			uploadPhoto();
		} else if (requestCode == REQUEST_CODE_PHOTO) {
			// The camera writes to photoPath itself, so the upload runs only when that file
			// exists.
			if (new File(photoPath).exists()) {
				uploadPhoto();
			}
		}
	}

	private boolean saveBitmap(Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoPath);
			// Returns compress's own result for a JPEG at quality 90; an IOException gives false,
			// and the stream is closed either way.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The server answers with the address of the stored photo in data.
	 */
	private void uploadPhoto() {
		final UserLoginACK ack = getUserIfo();
		if (ack == null) {
			return;
		}
		if (!ToolUtils.checkNetwork(this)) {
			ToolUtils.showNetWorkSetDialog(this);
			return;
		}
		ToolUtils.showProgress(this, "正在上传头像");
		HttpNetWorkCenter.getInstance().uploadUserPhoto(String.valueOf(ack.userInfo.userid), photoPath,
				new HttpNetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						ToolUtils.closeProgress();
						if (238 == reNet && data != null) {
							DataCenterLog.i(TAG, new String(data));
							BaseInfo info = HttpResultParser.paserResponse(new String(data));
							// Success needs retCode 0 and a non-empty address. The address becomes
							// photoid, the view reloads from it and the head icon broadcast goes
							// out.
							if (info.retCode == 0 && !TextUtils.isEmpty(info.dataStr)) {
								ack.userInfo.photoid = info.dataStr;
								showUserInfo();
								sendBroadcast(new Intent(com.slidingmenu.lib.BaseActivity.ACTION_UPDATE_HEAD_ICON));
								App.showToast("修改成功");
							} else {
								App.showToast(info.message);
							}
						} else {
							App.showToast("上传头像失败");
						}
					}
				});
	}
}
