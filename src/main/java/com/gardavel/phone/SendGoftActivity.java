/*
 * Lets a logged-in user send a gift to a friend id shown on screen, either coins or music
 * depending on the "sendType" extra. initWidget reads that type once and uses it to set the title
 * and hide or show the music row. onClick reads the same type field again to decide which Gift
 * fields to fill. The send path checks login, then the music text (music only), then the friend
 * id, builds a Gift that expires one month ahead, and passes it to HttpNetWorkCenter, whose
 * callback only shows a success or failure toast.
 */
package com.gardavel.phone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.netcenter.entry.Gift;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 赠送礼物activity
 */
public class SendGoftActivity extends BaseActivity implements View.OnClickListener {

	RelativeLayout rlMusic;
	RelativeLayout rlFriend;
	TextView tvMusic;
	TextView tvFriend;
	/**
	 * Only 2 selects music, both here and in onClick; any other value, including 1, is handled as
	 * coins.
	 */
	int type = 1; // 类型 音乐：2 金币：1

	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendgoft);

		initWidget();
	}

	private void initWidget() {
		// A missing extra falls back to 1, so the screen opens in coin mode.
		type = getIntent().getIntExtra("sendType", 1);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		title = (TextView) findViewById(R.id.title_tv);

		findViewById(R.id.btn_send).setOnClickListener(this);

		tvMusic = (TextView) findViewById(R.id.tv_select_music);
		tvFriend = (TextView) findViewById(R.id.tv_select_friend);

		tvMusic.setText("王菲-匆匆那年");
		tvFriend.setText("20001");

		rlMusic = (RelativeLayout) findViewById(R.id.rl_select_music);
		rlFriend = (RelativeLayout) findViewById(R.id.rl_select_friend);

		rlMusic.setOnClickListener(this);
		rlFriend.setOnClickListener(this);

		if (2 == type) {
			title.setText(R.string.send_music);
			rlMusic.setVisibility(View.VISIBLE);

		} else {
			title.setText(R.string.send_goldcoin);
			// GONE takes the music row out of the layout entirely, so the friend row moves up for
			// coin gifts.
			rlMusic.setVisibility(View.GONE);
		}

	}

	@SuppressLint("SimpleDateFormat")
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:

			// userId stays 0 when getUserIfo() returns null, and the <= 0 check below then handles
			// that as not logged in.
			int userId = 0;
			if (null != getUserIfo()) {
				userId = getUserIfo().userInfo.userid;
			}
			DataCenterLog.d(String.valueOf(userId));
			// 必须已经登录
			if (userId <= 0) {
				App.showToast(R.string.alert_login);
				// break leaves the switch, so nothing is sent and no Gift is built.
				break;
			}
			Gift info = new Gift();

			// Music fields are filled only for type 2; a coin gift leaves them at whatever Gift
			// starts with.
			if (2 == type) {

				String musicText = tvMusic.getText().toString();
				if (TextUtils.isEmpty(musicText)) {

					App.showToast(R.string.must_select_musci);

					break;

				}

				info.musicName = "匆匆那年";
				info.musicUrl = "http://yinyueshiting.baidu.com/data2/music/134378762/124380645248400128.mp3?xcode=2cce8627e7202b9f2ae02d566cacd7b72f7167fd0a01384c";
				info.singer = "王菲";

			}

			String friendId = tvFriend.getText().toString();
			if (TextUtils.isEmpty(friendId)) {

				App.showToast(R.string.must_select_friend);
				break;

			}

			// proType is sent exactly as read from the intent extra.
			info.proType = type;
			info.sendUser = String.valueOf(userId);
			info.reviceUser = friendId;
			Calendar curr = Calendar.getInstance();
			// The month is moved forward by one and the lenient Calendar normalises any overflow.
			// For example, January 31 becomes "February 31", which is read as March 3 in a
			// non-leap year, and December rolls into January of the next year.
			curr.set(Calendar.MONTH, curr.get(Calendar.MONTH) + 1);
			Date date = curr.getTime();

			// Formatted in the device's default time zone with a 24-hour clock.
			info.outDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(date);
			info.osType = 1; // 1为安卓

			HttpNetWorkCenter.getInstance().sendVisualPro(info,
					new HttpNetResult() {
						public void onResult(int callingId, int reNet,
								byte[] data) {

							// 从网络获得数据
							String result = "";
							// With null data, result stays "", and that empty string is what the
							// parser receives.
							if (data != null) {
								result = new String(data);
								DataCenterLog.d("SendGoftActivity", result);
							}

							// Only reNet 238 has its body parsed; every other reNet value is
							// reported as a failed send without looking at the data.
							if (reNet == 238) {
								BaseInfo info = HttpResultParser
										.paserResponse(result);

								// A retCode of 0 in the parsed reply is the only outcome that
								// shows the success toast.
								if (info.retCode == 0) {
									App.showToast(R.string.send_suc);
								} else {
									App.showToast(R.string.send_fail);
								}

							} else {
								// 赠送失败
								App.showToast(R.string.send_fail);
							}
						}
					});

			break;

		default:

			break;
		}

	}

}
