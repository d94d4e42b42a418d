/*
 * Shows the pending friend requests stored in the local friends provider as a list, each row with
 * a button to accept the request. The adapter reads the activity's mNewFriendsList field directly,
 * so updateUI can swap in a fresh query result and just notify it. Tapping a row's accept button
 * sends a status update to the server. When the reply arrives, the row is marked agreed in the
 * provider and the list is reloaded. initView must run before updateUI, because updateUI notifies
 * the adapter that initView creates.
 */
package com.gardavel.phone;

import android.content.Context;
import android.content.Intent;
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
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.database.FriendsProviderUtils;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.NewFriendInfo;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;

public class NewFriendsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private final String TAG ="NewFriendsActivity";
	private boolean debug;	
	private TextView title_tv;
	private ImageView btn_right;
	private ListView mFriendsListView;
	private EfficientAdapter adapter = null;
	/**
	 * The adapter reads this field for its count and its rows, and updateUI replaces it wholesale,
	 * so nothing may keep a reference to an older list.
	 */
	private ArrayList<NewFriendInfo> mNewFriendsList = new ArrayList<NewFriendInfo>();
	
	public NewFriendsActivity()
	{
		// Copies RegisterActivity's static flag once, at construction time.
		this.debug = RegisterActivity.debug;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends);
		initView();
		updateUI();
	}
	
    private void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("新的好友");
		
		btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		
	    mFriendsListView = (ListView)findViewById(R.id.myListView);
		mFriendsListView.setOnItemClickListener(this);
		adapter = new EfficientAdapter(this);
		mFriendsListView.setAdapter(adapter);
		
	}
	
	/**
	 * Re-queries the provider and notifies the adapter; the adapter then sees the new list because
	 * it dereferences the field on every call.
	 */
	private void updateUI()
	{	
		mNewFriendsList = FriendsProviderUtils.newFriendsQuery(this);	
		Log.i(TAG, "mNewFriendsList.size():"+mNewFriendsList.size());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * v must be the tapped Button, because it is cast and relabelled in the callback. Only a reply
	 * with reNet equal to 238 and non-null data has an effect; any other reply is ignored without
	 * feedback. If there is no network, the settings dialog is shown instead.
	 */
	public void updateUserStatus(String rid, String groupId, String status,final View v)
	{
    	if (ToolUtils.checkNetwork(this)) {
    		HttpNetWorkCenter.getInstance().updateUserStatus(rid, groupId, status, new HttpNetResult() {
    			@Override
    			public void onResult(int callingId, int reNet, byte[] data) {
    				if(238 == reNet){
    					if(null != data){
    						DataCenterLog.i(TAG, new String(data));
    						((Button)v).setText("已同意");
    						// Persists the agreed state by rid before reloading, so the reloaded
    						// row shows the agreed label even if this view gets recycled.
    						FriendsProviderUtils.updateIsAgree(rid, NewFriendsActivity.this);
    						updateUI();
    					}
    				}
    			}
    		});
    	} else {
    		ToolUtils.showNetWorkSetDialog(NewFriendsActivity.this);
    	}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
    	case R.id.btn_right:
    		Intent intent = new Intent(NewFriendsActivity.this,AddFriendsActivity.class);
    		startActivity(intent);
    		break;
		}
	}
	
	
    /**
     * Serves as the row adapter and as the single click listener for every row's accept button;
     * each button's tag tells which request was tapped.
     */
    private class EfficientAdapter extends BaseAdapter implements View.OnClickListener
    {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mNewFriendsList.size();
        }

        /**
         * Returns the position itself rather than the NewFriendInfo, so item lookups go through
         * mNewFriendsList.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	Log.i(TAG,"====================================position==>"+position);
            ViewHolder holder;
            // A row is inflated only when there is no recycled view; the ViewHolder kept in the
            // row's tag saves repeated findViewById calls.
            if (convertView == null) {	
            	convertView = mInflater.inflate(R.layout.friends_agree_confuse, null);
                holder = new ViewHolder();
                holder.text_nickname = (TextView) convertView.findViewById(R.id.text_nickname);
                holder.text_userid = (TextView) convertView.findViewById(R.id.text_userid);  
                holder.friend_img = (ImageView)convertView.findViewById(R.id.friend_img);
                holder.friend_agree = (Button)convertView.findViewById(R.id.friend_agree);
                // The listener is attached once per inflated row; on recycled rows, only the tag
                // set below changes.
                holder.friend_agree.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows must point at the item currently shown
            holder.friend_agree.setTag(mNewFriendsList.get(position));
               
            if (mNewFriendsList != null && mNewFriendsList.size() > 0) {
            	String nickName = mNewFriendsList.get(position).nickName;
            	if (nickName != null && !nickName.equals("")) 
            	   holder.text_nickname.setText(nickName);
            	else
            	   holder.text_nickname.setText("");
            	
            	holder.text_userid.setText(mNewFriendsList.get(position).userId);			
            	// An agree value of "1" shows the agreed label; any other value shows the accept
            	// label.
            	if(mNewFriendsList.get(position).agree.equals("1"))
            		holder.friend_agree.setText("已同意");
            	else
            		holder.friend_agree.setText("同意");
            }
            return convertView;
        }
        
		/**
		 * Reads the NewFriendInfo that getView stored in the button's tag. It sends status "1"
		 * with group "-1" only when getUserIfo() returns non-null.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id)
			{
			case R.id.friend_agree:
				  NewFriendInfo mNewFriendInfo = (NewFriendInfo)v.getTag();
    	        if (getUserIfo() != null) {
    	        	updateUserStatus(mNewFriendInfo.rid, "-1","1",v);
    	        }		
				break;
			}
			
		}
		 class ViewHolder {
	         TextView text_nickname; 
	         TextView text_userid;
	         ImageView friend_img;
	         Button friend_agree;       
	    }	
    }

	/**
	 * Empty: tapping a row does nothing, and requests are accepted only through the row's button.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
	}
	
}
