/*
 * Registers a test activity with Robolectric's package manager as the handler of image-capture
 * intents, so an app that asks for a photo reaches onCreate here. install must run before the app
 * sends the intent. onCreate then writes a solid-colour JPEG to the path of the EXTRA_OUTPUT uri
 * and finishes with a result code that the caller's onActivityResult receives.
 */
package com.gardavel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the phone's camera app (a device): a screen answering ACTION_IMAGE_CAPTURE that
 * takes a plain blue picture into the file EXTRA_OUTPUT names and returns RESULT_OK.
 */
public class Camera extends Activity
{
	/** Makes the camera app answer IMAGE_CAPTURE and gives the phone its camera folder DCIM/Camera. */
	public static void install()
	{
		ComponentName camera = new ComponentName(Host.app(), Camera.class);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The component is registered first and the IMAGE_CAPTURE filter is attached to it next,
		// so resolveActivity on that action names this class.
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(camera, filter);
		// mkdirs returns false without failing when the folder already exists, so install can run
		// in every test.
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(0x33, 0x99, 0xcc));
		// The uri must be a file uri, because its path is opened directly. Without EXTRA_OUTPUT,
		// output is null and getPath throws before any result is set.
		try (FileOutputStream out = new FileOutputStream(output.getPath()))
		{
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// RESULT_OK is set only after compress returns. A failure to open the file lands in
			// the catch and reports RESULT_CANCELED instead.
			setResult(RESULT_OK);
		} catch (IOException e)
		{
			setResult(RESULT_CANCELED);
		}
		// finish runs on both paths, so Host.step sees the activity finishing and passes its
		// result code to the activity below it.
		finish();
	}
}
