/*
 * Activity that only calls the base onCreate and sets no layout.
 */
package com.gardavel.phone.cartype;

import android.app.Activity;
import android.os.Bundle;

public class CarBrand extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
