/*
 * Lets the user look for other users in four ways: by the address book's phone numbers, by current
 * position, by car type, or by city. Each click first passes the back, login and network checks in
 * onClick. It then sends one request through HttpNetWorkCenter while a progress dialog shows. The
 * reply callback closes the dialog and, on success, hands the raw reply text to a list screen
 * through showFriends. Nearby replies are parsed here first, so an error or an empty result ends
 * in a toast; the other three replies go on to the list screen unparsed.
 */
package com.gardavel.phone;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.AroundFriendsInfo;
import com.gardavel.phone.netcenter.entry.ContactsInfo;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;

/**
 * 添加车友：手机通讯录、附近的车友、同车型车友、同城车友四种查找方式，
 * 查到的结果交给ContactsFriendsListActivity或SortFriendsListActivity显示
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = "AddFriendsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_tv)).setText("添加车友");
		findViewById(R.id.btn_back).setOnClickListener(this);

		findViewById(R.id.add_mobile_contacts_friends_img).setOnClickListener(this);
		findViewById(R.id.add_mobile_contacts_friends_txt).setOnClickListener(this);
		findViewById(R.id.add_nearby_friends_img).setOnClickListener(this);
		findViewById(R.id.add_nearby_friends_txt).setOnClickListener(this);
		findViewById(R.id.add_same_car_type_friends_img).setOnClickListener(this);
		findViewById(R.id.add_same_car_type_friends_txt).setOnClickListener(this);
		findViewById(R.id.add_same_city_friends_img).setOnClickListener(this);
		findViewById(R.id.add_same_city_friends_txt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back is handled before the login and network checks, so the screen can always be closed.
		if (v.getId() == R.id.btn_back) {
			finish();
			return;
		}
		// Every search needs the logged-in user; without one the click goes no further here.
		if (getUserIfo() == null) {
			return;
		}
		if (!ToolUtils.checkNetwork(this)) {
			ToolUtils.showNetWorkSetDialog(this);
			return;
		}
		String userId = String.valueOf(getUserIfo().userInfo.userid);
		App app = (App) getApplication();
		switch (v.getId()) {
		case R.id.add_mobile_contacts_friends_img:
		case R.id.add_mobile_contacts_friends_txt:
			findContactsFriends(userId);
			break;
		case R.id.add_nearby_friends_img:
		case R.id.add_nearby_friends_txt:
			// Nearby search needs the position held in App.locResult; without it no request is
			// sent and no progress dialog is opened.
			if (app.locResult == null) {
				App.showToast("无法获取当前位置");
				break;
			}
			ToolUtils.showProgress(this, "正在查找附近的车友");
			HttpNetWorkCenter.getInstance().findAroundFriends(userId,
					String.valueOf(app.locResult.getLatitude()),
					String.valueOf(app.locResult.getLongitude()), new HttpNetResult() {
						@Override
						public void onResult(int callingId, int reNet, byte[] data) {
							ToolUtils.closeProgress();
							// A reply counts as received only when reNet equals 238 and data is
							// non-null; anything else shows the failure toast.
							if (238 == reNet && data != null) {
								DataCenterLog.i(TAG, new String(data));
								AroundFriendsInfo info = AroundFriendsInfo.parseContactsFriendsData(new String(data));
								if (info == null) {
									App.showToast("获取数据失败");
								} else if (info.retCode != 0) {
									App.showToast(info.message);
								} else if (info.contactsFriendsList.size() == 0) {
									App.showToast("附近没有车友");
								} else {
									// Nearby entries have the shape ContactsFriendsListActivity parses.
									showFriends(ContactsFriendsListActivity.class, new String(data), "附近的车友");
								}
							} else {
								App.showToast("获取数据失败");
							}
						}
					});
			break;
		case R.id.add_same_car_type_friends_img:
		case R.id.add_same_car_type_friends_txt:
			ToolUtils.showProgress(this, "正在查找同车型车友");
			HttpNetWorkCenter.getInstance().findSameCarTypeFriends(userId,
					new SortFriendsResult("同车型车友"));
			break;
		case R.id.add_same_city_friends_img:
		case R.id.add_same_city_friends_txt:
			// Same-city search needs both a position and a non-empty city name taken from it.
			if (app.locResult == null || TextUtils.isEmpty(app.locResult.getCity())) {
				App.showToast("无法获取当前城市");
				break;
			}
			ToolUtils.showProgress(this, "正在查找同城车友");
			HttpNetWorkCenter.getInstance().findSameCityFriends(userId,
					app.locResult.getCity(), new SortFriendsResult("同城车友"));
			break;
		}
	}

	/**
	 * Sends the phone numbers of the address book, comma separated, to find the users among them.
	 */
	private void findContactsFriends(String userId) {
		ArrayList<ContactsInfo> contacts = readContacts();
		// Empty also covers a failed contacts query, since readContacts then returns an empty list
		// and no request is sent.
		if (contacts.size() == 0) {
			App.showToast("通讯录中没有联系人");
			return;
		}
		// Numbers are joined with commas and no trailing separator, e.g. "123" and "456" give
		// "123,456"; duplicate numbers are sent as they are.
		StringBuffer mobiles = new StringBuffer();
		for (ContactsInfo info : contacts) {
			if (mobiles.length() > 0) {
				mobiles.append(",");
			}
			mobiles.append(info.phone);
		}
		ToolUtils.showProgress(this, "正在查找通讯录好友");
		HttpNetWorkCenter.getInstance().findContactsFriends(userId, mobiles.toString(), new HttpNetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				ToolUtils.closeProgress();
				if (238 == reNet && data != null) {
					DataCenterLog.i(TAG, new String(data));
					showFriends(ContactsFriendsListActivity.class, new String(data), "通讯录好友");
				} else {
					App.showToast("获取数据失败");
				}
			}
		});
	}

	/**
	 * Reads every phone row of the contacts provider, skipping rows with an empty number and
	 * turning a null name into "". A SecurityException is caught and the list read so far is
	 * returned, and the cursor is closed in every case.
	 */
	private ArrayList<ContactsInfo> readContacts() {
		ArrayList<ContactsInfo> list = new ArrayList<ContactsInfo>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String phone = cursor.getString(1);
				if (TextUtils.isEmpty(phone)) {
					continue;
				}
				ContactsInfo info = new ContactsInfo();
				info.name = cursor.getString(0) == null ? "" : cursor.getString(0);
				// Spaces and dashes of the stored number are dropped.
				info.phone = phone.replaceAll("[\\s-]", "");
				list.add(info);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Opens cls with the reply text under "data" and the screen title under "title"; both list
	 * screens are started the same way.
	 */
	private void showFriends(Class<?> cls, String data, String title) {
		Intent intent = new Intent(this, cls);
		// The list screens parse the raw reply themselves.
		intent.putExtra("data", data);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/**
	 * Answers in the friends-list shape go to SortFriendsListActivity.
	 */
	private class SortFriendsResult extends HttpNetResult {
		/**
		 * Title handed on to SortFriendsListActivity, so one class serves both the car-type and
		 * the city search.
		 */
		String title;

		SortFriendsResult(String title) {
			this.title = title;
		}

		@Override
		public void onResult(int callingId, int reNet, byte[] data) {
			ToolUtils.closeProgress();
			// Unlike the nearby search, the reply is not parsed here, so any received reply opens
			// the list screen.
			if (238 == reNet && data != null) {
				DataCenterLog.i(TAG, new String(data));
				showFriends(SortFriendsListActivity.class, new String(data), title);
			} else {
				App.showToast("获取数据失败");
			}
		}
	}
}
