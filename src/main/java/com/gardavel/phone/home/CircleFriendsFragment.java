/*
 * Shows the signed-in user's friend list fetched over HTTP, offers a popup menu off the title
 * bar's right button for adding friends or sending gifts, and stores incoming new-friend push
 * messages in a content provider. onCreateView casts the host activity and inflates both the page
 * and the popup content. onActivityCreated then wires the views, requests the friend list and
 * registers the push listener. The network callback replaces mFriendsList and notifies the
 * adapter, which reads that same field for its row count and row contents.
 */
package com.gardavel.phone.home;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torteren.datacenter.msgdistribute.MsgDistribute;
import com.torteren.datacenter.msgdistribute.MsgInfo;
import com.torteren.datacenter.msgdistribute.ReceiveMessageListener;
import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.AddFriendsActivity;
import com.gardavel.phone.NewFriendsActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.RegisterActivity;
import com.gardavel.phone.SendGoftActivity;
import com.gardavel.phone.app.App;
import com.gardavel.phone.database.NewFriendsProvider;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.FriendsInfo;
import com.gardavel.phone.netcenter.entry.NewFriendInfo;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;

public class CircleFriendsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Cast in onCreateView; views are looked up through the activity rather than the fragment's
	 * own view, so initView needs the fragment layout already attached, which onActivityCreated
	 * provides.
	 */
	CategoryActivity activity;
	private ImageView btn_right;
	// 新的朋友
	private LinearLayout add_new_friends_layout;
	// 好友数据
	private ListView mFriendsListView;
	private EfficientAdapter adapter;
	/**
	 * Shared by the network callback, which swaps the whole reference, and the adapter, which
	 * reads it on every call; it starts empty, so the list shows no rows until the first
	 * successful reply.
	 */
	private ArrayList<FriendsInfo.FriendItem> mFriendsList = new ArrayList<FriendsInfo.FriendItem>();
	private PopupWindow pw;
	private View pwView;
	private TextView title_tv;
	private final String TAG = "CircleFriendsFragment";
	private boolean debug = RegisterActivity.debug;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (CategoryActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_circle_friends, null);
		// Inflated once and kept so initView can build the PopupWindow around it and attach its
		// button listeners.
		pwView = inflater.inflate(R.layout.friends_add_item, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before updateUI, because the network callback calls
		// adapter.notifyDataSetChanged and the adapter is only created in initView.
		initView();
		updateUI();
		registerNewFriendListener();
	}

	private void initView() {

		btn_right = (ImageView) activity.findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.btn_tj);
		btn_right.setOnClickListener(this);

		add_new_friends_layout = (LinearLayout) activity.findViewById(R.id.add_new_friends_layout);
		add_new_friends_layout.setOnClickListener(this);

		mFriendsListView = (ListView) activity.findViewById(R.id.myListView);
		mFriendsListView.setOnItemClickListener(this);
		adapter = new EfficientAdapter(activity);
		mFriendsListView.setAdapter(adapter);

		// A background drawable plus outside touch lets a tap outside the popup dismiss it;
		// focusability is switched on after construction.
		pw = new PopupWindow(pwView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		// All three popup buttons share this fragment's onClick, which dismisses the popup before
		// starting the chosen screen.
		pwView.findViewById(R.id.btn_add_friend).setOnClickListener(this);
		pwView.findViewById(R.id.btn_send_goldcoin).setOnClickListener(this);
		pwView.findViewById(R.id.btn_send_music).setOnClickListener(this);
	}

	private void updateUI() {
		// With no user info the request is skipped and the list stays empty.
		if (getUserIfo() != null) {
			findMyFriendUserInfo(String.valueOf(getUserIfo().userInfo.userid));
		}
	}

	public void findMyFriendUserInfo(String userId) {
		// Without a network connection a settings dialog is shown instead of sending the request.
		if (ToolUtils.checkNetwork(activity)) {
			HttpNetWorkCenter.getInstance().findMyFriendUserInfo(userId, new HttpNetResult() {

				@Override
				public void onResult(int callingId, int reNet, byte[] data) {

					// Only reNet 238 with non-null data is handled; any other code or null data
					// leaves the list unchanged and shows nothing.
					if (reNet == 238 && null != data) {
						DataCenterLog.i(TAG, new String(data));
						FriendsInfo mFriendsInfo = FriendsInfo.parseFriendsInfoData(new String(data));
						// A reply that fails to parse shows a toast and keeps the previous list.
						if (mFriendsInfo == null) {
							App.showToast("获取数据失败");
							return;
						}

						if (mFriendsInfo.retCode == 0) {
							Log.i(TAG, "mFriendsInfo.friendsList.size==" + mFriendsInfo.friendsList.size());
							// Assigning the new list is enough for the adapter, since it reads
							// this field on each call rather than holding its own copy.
							mFriendsList = mFriendsInfo.friendsList;
							adapter.notifyDataSetChanged();
						} else {
							App.showToast(mFriendsInfo.message);
						}
					}

				}
			});
		} else {
			ToolUtils.showNetWorkSetDialog(activity);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_right:
			// Shows the popup menu anchored just below the title bar's right button.
			pw.showAsDropDown(btn_right);
			break;
		case R.id.btn_add_friend:
			pw.dismiss();
			intent = new Intent(activity, AddFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.add_new_friends_layout:
			intent = new Intent(activity, NewFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_send_goldcoin:
			pw.dismiss();
			intent = new Intent(activity, SendGoftActivity.class);
			// Both gift buttons open the same activity; the gold coin button passes sendType 1 and
			// the music button passes 2.
			intent.putExtra("sendType", 1);
			startActivity(intent);
			break;
		case R.id.btn_send_music:
			pw.dismiss();
			intent = new Intent(activity, SendGoftActivity.class);
			intent.putExtra("sendType", 2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void registerNewFriendListener() {
		// Each message this listener receives is parsed as a new-friend record and inserted as one
		// database row.
		MsgDistribute.getInstance().registerMsgListen(new ReceiveMessageListener(3) {
			@Override
			public void receive(MsgInfo msg) {
				Log.i(TAG, "msg.content:" + msg.content);
				NewFriendInfo mNewFriendInfo = NewFriendInfo.parseNewFriendInfoData(msg.content);
				Log.i(TAG, "userId:" + mNewFriendInfo.userId);
				Log.i(TAG, "nickName:" + mNewFriendInfo.nickName);
				Log.i(TAG, "signature:" + mNewFriendInfo.signature);
				/** 保存在数据库中 **/
				ContentValues values = new ContentValues();
				values.put("new_friend_rid", mNewFriendInfo.rid);
				values.put("new_friend_brandPy", mNewFriendInfo.brandPy);
				values.put("new_friend_sex", mNewFriendInfo.sex);
				values.put("new_friend_headLogoUrl", mNewFriendInfo.headLogoUrl);
				values.put("new_friend_status", mNewFriendInfo.status);
				values.put("new_friend_nickName", mNewFriendInfo.nickName);
				values.put("new_friend_userId", mNewFriendInfo.userId);
				values.put("new_friend_carName", mNewFriendInfo.carName);
				values.put("new_friend_signature", mNewFriendInfo.signature);
				// Every newly received row starts with new_friend_agree set to the string "-1".
				values.put("new_friend_agree", "-1");
				// Inserted through the activity's content resolver, so the fragment must still be
				// attached to its activity when a message arrives.
				activity.getContentResolver().insert(NewFriendsProvider.NEW_FRIENDS_CONTENT_URI, values);
			}
		});
	}

	/**
	 * Reads the outer mFriendsList directly, so it always reflects the latest assigned list.
	 */
	private class EfficientAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mFriendsList.size();
		}

		/**
		 * getItem and getItemId both return the row position, so callers receive an index rather
		 * than a FriendItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i(TAG, "====================================position==>" + position);
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; the ViewHolder caches its
			// child views so later calls skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.circle_friends_item, null);

				holder = new ViewHolder();
				holder.text_nickname = (TextView) convertView.findViewById(R.id.text_nickname);
				holder.text_userid = (TextView) convertView.findViewById(R.id.text_userid);
				holder.friend_img = (ImageView) convertView.findViewById(R.id.friend_img);
				holder.btn_add_friend = (ImageView) convertView.findViewById(R.id.btn_add_friend);
				holder.btn_add_friend.setOnClickListener(this);
				holder.btn_add_friend.setTag(mFriendsList.get(position));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mFriendsList != null && mFriendsList.size() > 0) {
				String nickName = mFriendsList.get(position).nickName;
				// A null or empty nickname is set to "" explicitly, so a recycled row never keeps
				// the previous friend's name.
				if (nickName != null && !nickName.equals("")) {
					holder.text_nickname.setText(nickName);
				} else {
					holder.text_nickname.setText("");
				}
				holder.text_userid.setText(mFriendsList.get(position).userId);
			}
			return convertView;
		}

		/**
		 * Holds a row's child views; it is stored as the row view's tag.
		 */
		class ViewHolder {
			TextView text_nickname;
			TextView text_userid;
			ImageView friend_img;
			ImageView btn_add_friend;
		}

		@Override
		public void onClick(View v) {
			v.getId();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void setTitle(TextView title) {
		// Supplies the title text when the host calls setTitle for this page.
		title.setText("好友圈");
	}

}
