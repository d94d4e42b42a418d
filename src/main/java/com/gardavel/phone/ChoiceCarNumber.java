/*
 * Only shows the activity_choice_carnumber layout.
 */
package com.gardavel.phone;

import android.app.Activity;
import android.os.Bundle;

public class ChoiceCarNumber extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_carnumber);
	}
}
