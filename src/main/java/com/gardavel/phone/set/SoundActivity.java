/*
 * Shows three volume sliders and keeps each one's level in the preferences that ConfigurationData
 * reads and writes, under the sound keys from SetParamManager. onCreate turns each stored level
 * into a slider position before it registers this activity as the listener. onProgressChanged
 * snaps every move to the nearest step, turns that step into a level, and saves the level only
 * when it differs from the stored one. A save sets hasChange, and backUp turns that into RESULT_OK
 * for the caller when the screen closes by the title-bar back button or the system back key.
 */
package com.gardavel.phone.set;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardavel.phone.R;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.SetParamManager;

public class SoundActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener{
	
	private SeekBar sound_else_bar;
	private SeekBar sound_music_bar;
	private SeekBar sound_bluetooth_bar;
	/**
	 * Once any level is saved with a new value, this stays true for the life of the activity, and
	 * backUp reports RESULT_OK only when it is set.
	 */
	private boolean hasChange;//是否做出刷新设置
	private boolean isChanged;//防止setProgress再次触发回调
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound);
		
		initTitleBar();
		
		sound_else_bar = (SeekBar) findViewById(R.id.sound_else_bar);
		sound_music_bar = (SeekBar) findViewById(R.id.sound_music_bar);
		sound_bluetooth_bar = (SeekBar) findViewById(R.id.sound_bluetooth_bar);
		
		sound_else_bar.setMax(100);
		// Levels map to progress as (level-1)*50, so stored levels 1, 2 and 3 put the thumb at 0,
		// 50 and 100, the three stops that onProgressChanged snaps to.
		sound_else_bar.setProgress((ConfigurationData.readSpDataInt(SoundActivity.this, SetParamManager.SOUND_ELSE_LEVEL, SetParamManager.DEFAULT_SOUND_ELSE_LEVEL)-1)*50);
		
		sound_music_bar.setMax(100);
		// Music levels 0 to 10 map to progress level*10 on a 0-100 bar, so level 7 starts the
		// thumb at 70.
		sound_music_bar.setProgress(ConfigurationData.readSpDataInt(SoundActivity.this, SetParamManager.SOUND_MUSIC_LEVEL, SetParamManager.DEFAULT_SOUND_MUSIC_LEVEL)*10);
		
		sound_bluetooth_bar.setMax(140);
		// Bluetooth levels run from 0 to 14, so the max of 140 gives 14 steps of 10.
		sound_bluetooth_bar.setProgress(ConfigurationData.readSpDataInt(SoundActivity.this, SetParamManager.SOUND_BLUETOOTH_LEVEL, SetParamManager.DEFAULT_SOUND_BLUETOOTH_LEVEL)*10);
	
		// The listeners are attached only after the first setProgress calls, so loading the stored
		// levels neither runs onProgressChanged nor saves anything.
		sound_else_bar.setOnSeekBarChangeListener(this);
		sound_music_bar.setOnSeekBarChangeListener(this);
		sound_bluetooth_bar.setOnSeekBarChangeListener(this);
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitleBar(){
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("语音");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backUp();
			}
		});
	}
	

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,boolean fromUser) {
		// setProgress inside this method calls straight back into it; the flag makes that nested
		// call return at once, so each move is snapped and saved only once.
		if(isChanged){
			return;
		}
		isChanged = true;
		int tempLevel = 1;
		String netStr = SetParamManager.SOUND_ELSE_LEVEL;
		int defaultLevel = SetParamManager.DEFAULT_SOUND_ELSE_LEVEL;
		switch (seekbar.getId()) {
		case R.id.sound_else_bar:
			defaultLevel = SetParamManager.DEFAULT_SOUND_ELSE_LEVEL;
			netStr = SetParamManager.SOUND_ELSE_LEVEL;
			// There are three stops, each reached by rounding to the nearest: 0-25 gives level 1
			// at 0, 26-75 gives level 2 at 50, and 76-100 gives level 3 at 100. For example,
			// progress 30 becomes level 2 and the thumb jumps to 50.
			if(progress>50){
				if(progress>75){
					tempLevel= 3;
					seekbar.setProgress(100);
				}else{
					tempLevel= 2;
					seekbar.setProgress(50);
				}
				
			}else if(progress>25){
				tempLevel= 2;
				seekbar.setProgress(50);
			}else{
				tempLevel= 1;
				seekbar.setProgress(0);
			}
			break;
		case R.id.sound_music_bar:
			defaultLevel = SetParamManager.DEFAULT_SOUND_MUSIC_LEVEL;
			netStr = SetParamManager.SOUND_MUSIC_LEVEL;
			// There are eleven stops in steps of 10, and a move rounds to the nearer stop, with an
			// exact midpoint going down: progress 57 becomes level 6 at 60, while 55 becomes level
			// 5 at 50.
			if(progress>90){
				if(progress>95){
					tempLevel= 10;
					seekbar.setProgress(100);
				}else{
					tempLevel= 9;
					seekbar.setProgress(90);
				}
				
			}else if(progress>80){
				if(progress>85){
					tempLevel= 9;
					seekbar.setProgress(90);
				}else{
					tempLevel= 8;
					seekbar.setProgress(80);
				}
				
			}else if(progress>70){
				if(progress>75){
					tempLevel= 8;
					seekbar.setProgress(80);
				}else{
					tempLevel= 7;
					seekbar.setProgress(70);
				}
				
			}else if(progress>60){
				if(progress>65){
					tempLevel= 7;
					seekbar.setProgress(70);
				}else{
					tempLevel= 6;
					seekbar.setProgress(60);
				}
				
			}else if(progress>50){
				if(progress>55){
					tempLevel= 6;
					seekbar.setProgress(60);
				}else{
					tempLevel= 5;
					seekbar.setProgress(50);
				}
				
			}else if(progress>40){
				if(progress>45){
					tempLevel= 5;
					seekbar.setProgress(50);
				}else{
					tempLevel= 4;
					seekbar.setProgress(40);
				}
				
			}else if(progress>30){
				if(progress>35){
					tempLevel= 4;
					seekbar.setProgress(40);
				}else{
					tempLevel= 3;
					seekbar.setProgress(30);
				}
				
			}else if(progress>20){
				if(progress>25){
					tempLevel= 3;
					seekbar.setProgress(30);
				}else{
					tempLevel= 2;
					seekbar.setProgress(20);
				}
				
			}else if(progress>10){
				if(progress>15){
					tempLevel= 2;
					seekbar.setProgress(20);
				}else{
					tempLevel= 1;
					seekbar.setProgress(10);
				}
				
			}else if(progress>5){
				tempLevel= 1;
				seekbar.setProgress(10);
			}else{
				tempLevel= 0;
				seekbar.setProgress(0);
			}
			break;
		case R.id.sound_bluetooth_bar:
			defaultLevel = SetParamManager.DEFAULT_SOUND_BLUETOOTH_LEVEL;
			netStr = SetParamManager.SOUND_BLUETOOTH_LEVEL;
			// The rounding matches the music bar but has fifteen stops up to 140, so progress 126
			// becomes level 13 at 130.
			if(progress>130){
				if(progress>135){
					tempLevel= 14;
					seekbar.setProgress(140);
				}else{
					tempLevel= 13;
					seekbar.setProgress(130);
				}
				
			}else if(progress>120){
				if(progress>125){
					tempLevel= 13;
					seekbar.setProgress(130);
				}else{
					tempLevel= 12;
					seekbar.setProgress(120);
				}
			}else if(progress>110){
				if(progress>115){
					tempLevel= 12;
					seekbar.setProgress(120);
				}else{
					tempLevel= 11;
					seekbar.setProgress(110);
				}
			}else if(progress>100){
				if(progress>105){
					tempLevel= 11;
					seekbar.setProgress(110);
				}else{
					tempLevel= 10;
					seekbar.setProgress(100);
				}
			}else if(progress>90){
				if(progress>95){
					tempLevel= 10;
					seekbar.setProgress(100);
				}else{
					tempLevel= 9;
					seekbar.setProgress(90);
				}
				
			}else if(progress>80){
				if(progress>85){
					tempLevel= 9;
					seekbar.setProgress(90);
				}else{
					tempLevel= 8;
					seekbar.setProgress(80);
				}
				
			}else if(progress>70){
				if(progress>75){
					tempLevel= 8;
					seekbar.setProgress(80);
				}else{
					tempLevel= 7;
					seekbar.setProgress(70);
				}
				
			}else if(progress>60){
				if(progress>65){
					tempLevel= 7;
					seekbar.setProgress(70);
				}else{
					tempLevel= 6;
					seekbar.setProgress(60);
				}
				
			}else if(progress>50){
				if(progress>55){
					tempLevel= 6;
					seekbar.setProgress(60);
				}else{
					tempLevel= 5;
					seekbar.setProgress(50);
				}
				
			}else if(progress>40){
				if(progress>45){
					tempLevel= 5;
					seekbar.setProgress(50);
				}else{
					tempLevel= 4;
					seekbar.setProgress(40);
				}
				
			}else if(progress>30){
				if(progress>35){
					tempLevel= 4;
					seekbar.setProgress(40);
				}else{
					tempLevel= 3;
					seekbar.setProgress(30);
				}
				
			}else if(progress>20){
				if(progress>25){
					tempLevel= 3;
					seekbar.setProgress(30);
				}else{
					tempLevel= 2;
					seekbar.setProgress(20);
				}
				
			}else if(progress>10){
				if(progress>15){
					tempLevel= 2;
					seekbar.setProgress(20);
				}else{
					tempLevel= 1;
					seekbar.setProgress(10);
				}
				
			}else if(progress>5){
				tempLevel= 1;
				seekbar.setProgress(10);
			}else{
				tempLevel= 0;
				seekbar.setProgress(0);
			}
			break;
		}
		// The stored value is read before any write, so a drag that stays within one stop causes
		// no write and leaves hasChange unchanged.
		int oldLevel = ConfigurationData.readSpDataInt(getApplicationContext(), netStr, defaultLevel);
		if(oldLevel!=tempLevel){
			hasChange =true;
			ConfigurationData.saveSpDataInt(getApplicationContext(), netStr, tempLevel);
		}
		isChanged = false;
	}

	/**
	 * Nothing happens at the start or end of a touch; all the work is done on each progress
	 * change.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onBackPressed() {
		backUp();
	}

	/**
	 * 返回，有修改时设置结果
	 */
	private void backUp(){
		// Without a change, the activity finishes with the default result, RESULT_CANCELED.
		if(hasChange){
			setResult(RESULT_OK);
		}
		finish();
	}
}
