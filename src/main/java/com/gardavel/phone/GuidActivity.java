/*
 * Shows a three-page swipeable introduction, using a page indicator that is tied to the pager. The
 * first two pages are full-screen images stretched to fit. The third is an inflated layout whose
 * button closes the guide.
 */
package com.gardavel.phone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardavel.phone.adapter.AdviewAdapter;
import com.gardavel.phone.viewpagerindicator.CirclePageIndicator;
import com.gardavel.phone.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class GuidActivity extends FragmentActivity{
	
	ViewPager mPager;
	PageIndicator mIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		mPager =(ViewPager) findViewById(R.id.pager);
		
		ArrayList<View> list =new ArrayList<View>();
		
		//page1
		ImageView im = new ImageView(this);
		// The parameters fill the pager in both directions, and FIT_XY stretches the picture to
		// the page without keeping its aspect ratio.
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewPager.LayoutParams.FILL_PARENT,ViewPager.LayoutParams.FILL_PARENT);
		im.setLayoutParams(p);
		im.setScaleType(ImageView.ScaleType.FIT_XY);
		im.setImageResource(R.drawable.guid_1);
		list.add(im);
		//page2
		ImageView im1 = new ImageView(this);
		ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(ViewPager.LayoutParams.FILL_PARENT,ViewPager.LayoutParams.FILL_PARENT);
		im1.setLayoutParams(p1);
		im1.setScaleType(ImageView.ScaleType.FIT_XY);
		im1.setImageResource(R.drawable.guid_3);
		list.add(im1);
		
		//page3
		View view = getLayoutInflater().inflate(R.layout.layout_guideview, null);
		ImageView im2 = (ImageView) view.findViewById(R.id.icon);
		im2.setImageResource(R.drawable.guid_4);
		im2.setScaleType(ImageView.ScaleType.FIT_XY);
		view.findViewById(R.id.btn_in).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Leaving the guide just finishes this activity; no other screen is started here.
				finish();
				
			}
		});
		list.add(view);
		
		// The adapter is set before the indicator is bound, so the indicator is attached to a
		// pager that already has its three pages.
		mPager.setAdapter(new AdviewAdapter(list));
		
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		
	}

}
