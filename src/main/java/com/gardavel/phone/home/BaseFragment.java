/*
 * Home-page fragments must write their title into a shared title view; setting the right button is
 * optional.
 */
package com.gardavel.phone.home;

import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseFragment extends com.gardavel.phone.base.BaseFragment {
	public abstract void setTitle(final TextView titleView);
	
	public void setRightButton(ImageView bt) {
	}
}
