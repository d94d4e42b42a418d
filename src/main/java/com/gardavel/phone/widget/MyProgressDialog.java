/*
 * Builds a themed dialog around the progress layout. createDialog sets the style and the content
 * together, and setMessage then fills the layout's message text.
 */
package com.gardavel.phone.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.gardavel.phone.R;

/**
 * Small waiting dialog: a spinning progress bar above a message.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context, R.style.MyProgressDialog);
		dialog.setContentView(R.layout.progress_bg);
		return dialog;
	}

	public void setMessage(CharSequence msg) {
		// The text view is looked up on every call, and the call does nothing when the content has
		// no such view.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(msg);
		}
	}
}
