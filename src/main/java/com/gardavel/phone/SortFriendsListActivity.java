/*
 * Shows a list of users parsed from the "data" extra, with the title taken from the "title" extra.
 * Each row has an add button that calls addFriend for that row's user. updateUI swaps the shared
 * mFriendItemList and notifies the inner adapter, which reads that list directly. On start,
 * findUserGroup is also requested for the logged-in user, but its reply is only logged. Tapping a
 * row itself does nothing.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.FriendsInfo;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;

public class SortFriendsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "SortFriendsListActivity";
	/**
	 * Copied from RegisterActivity.debug once, when this activity object is created.
	 */
	private boolean debug = RegisterActivity.debug;
	private Button btn_back;
	private TextView title_tv;
	private ListView mFriendsListView = null;
	private EfficientAdapter adapter = null;
	FriendsInfo mFriendsInfo = null;
	/**
	 * Starts empty so that getCount returns 0 until updateUI puts in the parsed list.
	 */
	private ArrayList<FriendsInfo.FriendItem> mFriendItemList = new ArrayList<FriendsInfo.FriendItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_show_friends_list);

		initView();
		// Must run after initView, because updateUI calls notifyDataSetChanged on the adapter
		// created there.
		updateUI(getIntent().getStringExtra("data"));
		if(null != getUserIfo()){
			findUserGroup(String.valueOf(getUserIfo().userInfo.userid));
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getIntent().getStringExtra("title"));

		mFriendsListView = (ListView) findViewById(R.id.myListView);
		mFriendsListView.setOnItemClickListener(this);
		adapter = new EfficientAdapter(this);

		btn_back.setOnClickListener(this);
		mFriendsListView.setAdapter(adapter);
	}

	private void updateUI(String data) {
		// A null parse result and a non-zero retCode both show a toast and leave the list as it
		// was.
		mFriendsInfo = FriendsInfo.parseFriendsInfoData(data);
		if(mFriendsInfo == null){
			App.showToast("获取数据失败");
		}else if (mFriendsInfo.retCode == 0) {
			Log.i(TAG, "mFriendsInfo.friendsList.size==" + mFriendsInfo.friendsList.size());
			// The adapter reads this field directly, so replacing the reference and notifying is
			// enough to redraw the rows.
			mFriendItemList = mFriendsInfo.friendsList;
			adapter.notifyDataSetChanged();

		} else {
			App.showToast(mFriendsInfo.message);
		}
	}

	public void findUserGroup(String userId) {
		// When offline, the network settings dialog is shown and no request is made.
		if(ToolUtils.checkNetwork(this)){
			HttpNetWorkCenter.getInstance().findUserGroup(userId, new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					// The reply is only logged, and only when reNet is 238 and data is non-null;
					// nothing in the UI changes.
					if(238 == reNet && null != data){
						DataCenterLog.i(TAG, new String(data));
					}
				}
			});
		}else{
			ToolUtils.showNetWorkSetDialog(this);
		}
	}

	
	/**
	 * The groupId is passed through unchanged; the row button always uses "-1".
	 */
	public void addFriend(String userId, String friendId, String groupId){
		if(ToolUtils.checkNetwork(this)){
			HttpNetWorkCenter.getInstance().addFriend(userId, friendId, groupId, new HttpNetResult() {
				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if(238 == reNet && null != data){
						DataCenterLog.i(TAG, new String(data));
					}
				}
			});
		}else{
			ToolUtils.showNetWorkSetDialog(this);
		}
		
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Inner class so that it can read mFriendItemList and call addFriend and getUserIfo on the
	 * activity.
	 */
	private class EfficientAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;

		class ViewHolder {
			TextView text_nickname;
			TextView text_userid;
			ImageView btn_add_friend;
			ImageView friend_img;
		}

		public EfficientAdapter(Context context) {
			super();
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mFriendItemList.size();
		}

		/**
		 * Returns the position rather than the FriendItem; the item is reached through the button
		 * tag instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			Log.i(TAG, "====================================position==>" + position);

			// Views are inflated and looked up only when there is no row to reuse. The adapter is
			// set once as the button's listener, and the tag set below tells it which friend was
			// clicked.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.friends_icon_item, null);

				holder = new ViewHolder();

				holder.text_nickname = (TextView) convertView.findViewById(R.id.text_nickname);// 昵称
				holder.text_userid = (TextView) convertView.findViewById(R.id.text_userid);// ID
				holder.friend_img = (ImageView) convertView.findViewById(R.id.friend_img);
				holder.btn_add_friend = (ImageView) convertView.findViewById(R.id.btn_add_friend);
				holder.btn_add_friend.setOnClickListener(this);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 复用的行也要绑定当前位置的好友
			holder.btn_add_friend.setTag(mFriendItemList.get(position));

			// getCount equals the list size, so position is always in range whenever this runs.
			if (mFriendItemList != null && mFriendItemList.size() > 0) {

				String nickName = mFriendItemList.get(position).nickName;
				// A null or empty nickname is written as "" so a reused row does not keep the
				// previous friend's name.
				if (null != nickName && !nickName.equals("")) {
					holder.text_nickname.setText(nickName);
				} else {
					holder.text_nickname.setText("");
				}
				holder.text_userid.setText(mFriendItemList.get(position).userId);
			}
			return convertView;
		}

		/**
		 * 设置listView item按钮事件
		 */
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_add_friend:
				if(null != getUserIfo()){
					// The tag written in getView gives the FriendItem for the row whose button was
					// pressed; a logged-out user's tap does nothing.
					FriendsInfo.FriendItem mFriendItem = (FriendsInfo.FriendItem) v.getTag();
					addFriend(String.valueOf(getUserIfo().userInfo.userid), mFriendItem.userId, "-1");
				}
				break;
			default:
				break;
			}
		}

	}

}
