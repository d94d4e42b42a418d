/*
 * Lets screens that hold fragments read the logged-in user from the App singleton. They can ask
 * with the login toast when nobody is logged in, or silently.
 */
package com.gardavel.phone.base;

import android.support.v4.app.FragmentActivity;

import com.torteren.datacenter.entity.UserLoginACK;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;

/**
 * Base of the screens that hold fragments. Gives them the user that is logged in (kept in App).
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Returns the logged-in user, or null after showing the "please log in" toast.
	 */
	public UserLoginACK getUserIfo() {
		UserLoginACK userACK = App.mApplication.getUserInfo();
		// A null result still reaches the caller after the toast, so every use must check it.
		if (userACK == null) {
			App.showToast(R.string.alert_login);
		}
		return userACK;
	}

	/**
	 * Returns the logged-in user, or null, without telling the user.
	 */
	public UserLoginACK getUserIfoNoToast() {
		// Same lookup as getUserIfo, for callers that decide by themselves what to show when
		// nobody is logged in.
		return App.mApplication.getUserInfo();
	}
}
