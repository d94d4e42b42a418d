/*
 * Shows a list of contacts parsed from the "data" intent extra, with the title taken from the
 * "title" extra and an add button on each row. The parsed items replace mContactsItemList, which
 * the inner adapter reads directly for both the row count and row content. If the signed-in user
 * from getUserIfo has a non-zero userid, a group lookup is sent at start. Pressing a row's add
 * button sends an add-friend request for that row's userId. Both requests only log the response.
 */
package com.gardavel.phone;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.ContactsFriendsInfo;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;

public class ContactsFriendsListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "ContactsFriendsListActivity";
	private boolean debug = RegisterActivity.debug;

	private ListView mFriendsListView = null;
	private EfficientAdapter adapter = null;

	private TextView title_tv;

	ContactsFriendsInfo contactsFriendsInfo = null;

	/**
	 * Starts empty, so the adapter reports zero rows until updateUI succeeds.
	 */
	private ArrayList<ContactsFriendsInfo.ContactsFriendItem> mContactsItemList = new ArrayList<ContactsFriendsInfo.ContactsFriendItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_friends_list);

		initView();
		// Runs after initView because updateUI notifies the adapter that initView creates.
		updateUI(getIntent().getStringExtra("data"));

		if (getUserIfo() != null && getUserIfo().userInfo.userid != 0) {
			findUserGroup(String.valueOf(getUserIfo().userInfo.userid));
		}
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getIntent().getStringExtra("title"));

		mFriendsListView = (ListView) findViewById(R.id.myListView);
		mFriendsListView.setOnItemClickListener(this);
		adapter = new EfficientAdapter(this);
		mFriendsListView.setAdapter(adapter);
	}

	private void updateUI(String data) {
		// Only a non-null result with retCode 0 replaces the list. Otherwise a toast is shown and
		// the list keeps its earlier content.
		contactsFriendsInfo = ContactsFriendsInfo.parseContactsFriendsData(data);
		if (contactsFriendsInfo == null) {
			App.showToast("获取数据失败");
		} else {
			if (contactsFriendsInfo.retCode == 0) {
				Log.i(TAG,
						"mFriendsInfo.friendsList.size=="
								+ contactsFriendsInfo.contactsFriendsList.size());
				mContactsItemList = contactsFriendsInfo.contactsFriendsList;
				adapter.notifyDataSetChanged();
			} else {
				App.showToast(contactsFriendsInfo.message);
			}
		}
	}
	
	/**
	 * Sends the lookup for userId. A response with code 238 and non-null data is only logged, and
	 * with no network the settings dialog is shown instead.
	 */
	public void findUserGroup(String userId) {
		if(ToolUtils.checkNetwork(this)) {
			HttpNetWorkCenter.getInstance().findUserGroup(userId,new HttpNetResult() {
						@Override
						public void onResult(int callingId, int reNet,
								byte[] data) {
							if (238 == reNet
									&& data != null) {
								DataCenterLog.i(TAG, new String(data));
							}

						}
					});
		} else {
			ToolUtils.showNetWorkSetDialog(this);
		}
	}
	
	/**
	 * Follows the same pattern as findUserGroup and passes the group id to the request unchanged.
	 */
	public void addFriend(String userId, String friendId, String groupId) {
		if(ToolUtils.checkNetwork(this)) {
			HttpNetWorkCenter.getInstance().addFriend(userId,friendId, groupId, new HttpNetResult() {
						@Override
						public void onResult(int callingId, int reNet,
								byte[] data) {
							if (238 == reNet
									&& data != null) {
								DataCenterLog.i(TAG, new String(data));
							}

						}
					});
		} else {
			ToolUtils.showNetWorkSetDialog(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Serves as the click listener for every row's add button. The row is found from the item
	 * stored in the button's tag, not from a view position.
	 */
	private class EfficientAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mContactsItemList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView text_nickname;
			TextView text_userid;
			ImageView friend_img;
			ImageView btn_add_friend;
		}

		/**
		 * Rows reuse their view and ViewHolder through the tag. The listener is attached only when
		 * a row is first inflated, since this one adapter is the listener shared by all rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {	
			Log.i(TAG, "====================================position==>"
					+ position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.friends_icon_item,
						null);

				holder = new ViewHolder();
				holder.text_nickname = (TextView) convertView
						.findViewById(R.id.text_nickname);
				holder.text_userid = (TextView) convertView
						.findViewById(R.id.text_userid);
				holder.friend_img = (ImageView) convertView
						.findViewById(R.id.friend_img);
				holder.btn_add_friend = (ImageView) convertView
						.findViewById(R.id.btn_add_friend);
				
				holder.btn_add_friend.setOnClickListener(this);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// recycled rows must point the add button at the current item
			holder.btn_add_friend.setTag(mContactsItemList.get(position));
			if (mContactsItemList != null && mContactsItemList.size() > 0) {
				String nickName = mContactsItemList.get(position).nickName;
				// A null or empty nickname clears the text, so a recycled row does not keep
				// showing the previous item's name.
				if (nickName != null && !nickName.equals("")) {
					holder.text_nickname.setText(nickName);
				} else {
					holder.text_nickname.setText("");
				}
				holder.text_userid.setText(mContactsItemList.get(position).userId);
			}
			
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_add_friend:
				// With no user, or with userid 0, the click does nothing. The group id sent is
				// always "-1".
				if (getUserIfo() != null && getUserIfo().userInfo.userid != 0) {
					ContactsFriendsInfo.ContactsFriendItem mContactsFriendItem = (ContactsFriendsInfo.ContactsFriendItem)v.getTag();
					addFriend(String.valueOf(getUserIfo().userInfo.userid),
							mContactsFriendItem.userId, "-1");
				}
				break;
			}
		}
	}
}
