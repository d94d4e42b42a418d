/*
 * Builds the sliding side menu that each subclassing screen shares, fills its avatar and nickname
 * from the logged-in user record, and routes menu taps to other screens. onCreate inflates the
 * menu, keeps its views in fields, and registers a receiver for the two update actions;
 * initUserInfo and that receiver later write into those same views, and onDestroy unregisters the
 * receiver. The bind state computed by isBindState gates the used-address entry.
 */
package com.slidingmenu.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torteren.datacenter.entity.UserLoginACK;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.squareup.picasso.Picasso;
import com.gardavel.phone.AboutActivity;
import com.gardavel.phone.BlogActivity;
import com.gardavel.phone.LoginActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.account.AccountActivity;
import com.gardavel.phone.app.App;
import com.gardavel.phone.binding.BindAccountActivity;
import com.gardavel.phone.binding.BindHudTripActivity;
import com.gardavel.phone.navi.UsedAddress;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.widget.XCRoundImageView;

public class BaseActivity extends SlidingFragmentActivity{
    /**
     * Compared against 1 in onMenuClick: 1 opens the account and blog screens, and any other
     * value, including this default of 2, sends the user to login instead.
     */
    public int flag = 2;
	public SlidingMenu sm;
	
	MyReceiver receiver;
	
	public static final String ACTION_UPDATE_HEAD_ICON = "updata_head_icon";
	public static final String ACTION_UPDATE_NICKNAME = "action_update_nickname";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set the behind view
		View view = getLayoutInflater().inflate(R.layout.left_menu, null);
        setBehindContentView(view);
		
		
        // These lookups read from the inflated behind view, so they need the inflate above;
        // initUserInfo and MyReceiver later write into these fields.
        head = (XCRoundImageView)view.findViewById(R.id.head);	
        nickname =  (TextView)view.findViewById(R.id.nickname);
        userid =  (TextView)view.findViewById(R.id.userid);
        tv_new_retangle = (TextView)view.findViewById(R.id.tv_new_retangle);
		// customize the SlidingMenu
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);

		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// Registered here and unregistered in onDestroy, so the receiver lives for the activity's
		// lifetime and updates the open menu when either action is broadcast.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATE_HEAD_ICON);
		filter.addAction(ACTION_UPDATE_NICKNAME);
		registerReceiver(receiver, filter);
		
}
	XCRoundImageView head ;
	TextView nickname;
	TextView userid;
	public TextView tv_new_retangle;
	UserLoginACK userACK ;

	/**
	 * Returns true only when a user record exists with a non-empty sn. The nickname is set even
	 * when photoid is empty, and with no record the views are left unchanged.
	 */
	public boolean initUserInfo() {
		boolean flag = false;
		userACK = getUserIfo();
		if(userACK!=null){
		if(!TextUtils.isEmpty(userACK.userInfo.photoid))
	       Picasso.with(getApplicationContext())
	       .load(userACK.userInfo.photoid)  
	       .into(head,new com.squareup.picasso.Callback() {
			@Override
			public void onSuccess() {
				
			}
			@Override
			public void onError() {	
				// If the avatar load fails, the default photo is shown instead.
				head.setImageResource(R.drawable.photo_default);
			}
	       });
		nickname.setText(userACK.userInfo.nickname);
		if(!TextUtils.isEmpty(userACK.sn))
		{
			flag = true;
		}
		}
		return flag;
	}
	@Override
	public void showMenu() {
		sm.showMenu();
	}
	@Override
	public void showContent() {
		sm.showContent();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	// 菜单
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items displays no entries of its own.
        return true;
    }
	public void onMenuClick(View v) {

		switch(v.getId()){
		case R.id.account:{
			if(flag == 1){
				Intent	intent = new Intent(BaseActivity.this, AccountActivity.class);
				startActivity(intent);
			}else{
				Intent	intent = new Intent(BaseActivity.this, LoginActivity.class);
				startActivity(intent);
			}
	     }
		 break;
		case R.id.used_address:{
			// Only a state of 1 opens the address list. For states 0 and -1, isBindState has
			// already started a bind or login screen.
			if(isBindState() > 0){
				Intent intent = new Intent(BaseActivity.this, UsedAddress.class);
				startActivity(intent);
			}	 
		}
			break;
		case R.id.my_blog:{
			if(flag == 1){
			Intent intent = new Intent(BaseActivity.this, BlogActivity.class);
			// The base address is the fallback; when user info is present, it is replaced by the
			// blog URL built with the app's access key and passed on as forward_url.
			String url = HttpNetWorkCenter.getBbsip();
			
			if ( getUserIfoNoToast() != null) {
				url = HttpNetWorkCenter
						.getInstance()
						.getBlogUrl(
								App.mApplication.getBbsAccessKey(), "");
			}
			
			intent.putExtra("forward_url", url);
			startActivity(intent);
			}else{
				Intent	intent = new Intent(BaseActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		 }
		break;
		case R.id.about_ours:{
			// Opening About hides the badge view if it is currently shown.
			if(tv_new_retangle.isShown()){
				tv_new_retangle.setVisibility(View.GONE);
			}
			Intent intent = new Intent(BaseActivity.this, AboutActivity.class);
			startActivity(intent);
		 }
		break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTION_UPDATE_HEAD_ICON.equals(action)){
				// Reloads the avatar only when a user record with a non-empty photoid exists;
				// otherwise the current image stays.
				if(getUserIfoNoToast() != null && !TextUtils.isEmpty(getUserIfoNoToast().userInfo.photoid)){
					Picasso.with(getApplicationContext())
					.load(getUserIfoNoToast().userInfo.photoid)
					.into(head);
				}
			}else if(ACTION_UPDATE_NICKNAME.equals(action)){
				if(nickname != null && getUserIfoNoToast() != null)
					nickname.setText(getUserIfoNoToast().userInfo.nickname);
			}
		
		}
		
	}
		/**
		 * Returns 1 when the user has an sn, and 0 or -1 after starting another screen. An sn that
		 * is empty or the text "null" opens a bind screen chosen by the stored login_type. For
		 * example, if login_type is unset, the default of 2 picks BindHudTripActivity and the
		 * result is -1, while a value of 1 picks BindAccountActivity and the result is 0.
		 */
		public int isBindState() {
			int state = -1;
			if (getUserIfo() != null) {
				if (TextUtils.isEmpty(getUserIfo().sn)
						|| "null".equalsIgnoreCase(getUserIfo().sn)) {
					// a WeChat user without a HUD first chooses: bind a HUD, or join the app account that has one
					Intent intent = new Intent(BaseActivity.this, ConfigurationData.readSpDataInt(
							getApplicationContext(), "login_type", 2) == 1 ? BindAccountActivity.class
							: BindHudTripActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					if ((ConfigurationData.readSpDataInt(
							getApplicationContext(), "login_type", 2) == 1)) {
						state = 0;
					} else {
						state = -1;
					}

				} else {
					state = 1;
				}

			} else {
				// With no user record, login is opened with CLEAR_TOP and -1 is returned, so
				// callers take no further action.
				Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				state = -1;
			}
			return state;
		}

}
