/*
 * Lets fragments read the logged-in user from the App singleton and shows the login toast when
 * nobody is logged in.
 */
package com.gardavel.phone.base;

import android.support.v4.app.Fragment;

import com.torteren.datacenter.entity.UserLoginACK;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;

/**
 * Base of the app's fragments. Gives them the user that is logged in (kept in App).
 */
public class BaseFragment extends Fragment {

	/**
	 * Returns the logged-in user, or null after showing the "please log in" toast.
	 */
	public UserLoginACK getUserIfo() {
		UserLoginACK userACK = App.mApplication.getUserInfo();
		// Callers still get null back and must check for it.
		if (userACK == null) {
			App.showToast(R.string.alert_login);
		}
		return userACK;
	}
}
