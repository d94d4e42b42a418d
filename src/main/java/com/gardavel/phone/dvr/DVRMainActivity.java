/*
 * Runs the DVR screen. On creation it registers a UDP listener for the disconnect reply, sends a
 * connect request, builds the title bar and two tabbed fragment pages, and starts watching Wi-Fi
 * state. Leaving by the back button or the back key goes through disconnectDVR, which either asks
 * the DVR to disconnect over UDP or goes straight to sendDisconnectBroadCast. The isBackClicked
 * flag is set before that call and decides whether the final broadcast exits the screen or only
 * refreshes the video list. Losing the HUD Wi-Fi link also finishes the activity.
 */
package com.gardavel.phone.dvr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.ftp4j.service.WifiServiceManager;
import com.gardavel.phone.R;
import com.gardavel.phone.base.BaseFragmentActivity;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.MultiLayoutRadioGroup;
import com.gardavel.udp.MsgReceiveListener;
import com.gardavel.udp.UdpRequestCallback;

import java.text.ParseException;

public class DVRMainActivity extends BaseFragmentActivity{
	public static final String ACTION_CONNECT_DVR = "com.gardavel.action.CARPRO_CONNECT_DVR";
	public static final String ACTION_DISCONNECT_DVR = "com.gardavel.action.CARPRO_DISCONNECT_DVR";
	public static final String ACTION_EXIT_DVR = "com.gardavel.action.CARPRO_EXIT_DVR";
	/**
	 * Static, so every instance shares it. It is cleared here when the DVR replies "0" to the
	 * disconnect request or after five or more failed heartbeats, and disconnectDVR reads it to
	 * decide whether to send a disconnect request.
	 */
	public static boolean hasConnecDVR = false;
	private VideoListFragment videoFragment;
	private DowloadedFragment dowloadedFragment;
	private MsgReceiveListener diConnectListener;

	private int currentPage = 1;
	
	private NetworkChangeReceiver receiverNetwork;
	
	/**
	 * Set before disconnectDVR runs, because sendDisconnectBroadCast reads it later to choose
	 * between exiting and only resetting the list.
	 */
	private boolean isBackClicked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dvrmain);
		// The listener is created before any request goes out, and onDestroy unregisters this same
		// instance.
		this.regeistDVRListener();
		this.connectDVR();
		initTitleBar();
		// After a rotation the fragment manager brings back the pages added before.
		videoFragment = (VideoListFragment) getSupportFragmentManager().findFragmentByTag("1");
		dowloadedFragment = (DowloadedFragment) getSupportFragmentManager().findFragmentByTag("2");
		// The tag lookups above must run first. initHomePage triggers changeFragment(1), which
		// adds a new fragment only when the field is still null, so a restored page is shown
		// instead of being added a second time.
		initHomePage();
		receiverNetwork = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Unregistered in onDestroy.
		this.registerReceiver(receiverNetwork, filter);
	}
	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText("行车记录仪");
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isBackClicked = true;
				Log.i(DVRMainActivity.class.getName(), "click back button");
				disconnectDVR();
			}
		});
		
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setImageResource(R.drawable.actionbar_set_s);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DVRMainActivity.this, DVRSettings.class));
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key is consumed by returning true. The activity finishes only later, when the
		// disconnect flow reaches sendDisconnectBroadCast with isBackClicked set.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			isBackClicked = true;
			Log.i(DVRMainActivity.class.getName(), "onkeydown keycode back");
			disconnectDVR();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	private void regeistDVRListener() {
		// 11: reply of the DVR to the disconnect request
		diConnectListener = new MsgReceiveListener(11) {
			@Override
			public void receive(Object data) {
				// The broadcast is sent on every reply. Only the string "0" clears hasConnecDVR
				// and stops the heartbeat, so any other value, including null, leaves the flag
				// set.
				DVRMainActivity.this.closeProgressDialog();
				DVRMainActivity.this.sendDisconnectBroadCast();
				if("0".equals(data)){
					DVRMainActivity.hasConnecDVR = false;
					DVRMainActivity.this.toast("断开行车记录仪成功");
					videoFragment.cancelHeartBat();
				}else{
					DVRMainActivity.this.toast("断开行车记录仪失败");
				}
			}
		};
		WifiServiceManager.getInstance().getUdpService().regeistListener(diConnectListener);
	}
	
    /**
     * Posts to the UI thread, so callers on any thread can use it.
     */
    public void toast(final String msg){
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
    }
  
    
	/**
	 * The callbacks report only whether the request was sent. The progress dialog appears once
	 * sending succeeds.
	 */
	public void connectDVR(){
		WifiServiceManager.getInstance().getUdpService().sendConnectUDisk(
				new UdpRequestCallback() {
					@Override
					public void succ() {
						showProgressDialog("正在连接...");
					}
					@Override
					public void faill() {
						toast("发送连接请求失败");
					}
				});
	}
	
	private void disconnectDVR() {
		Log.i(DVRMainActivity.class.getName(), "main disconnectDVR method invoke");
		// Five or more missed heartbeats count as a lost link. For example, a count of 5 clears
		// the flag, skips the UDP request and broadcasts at once, while a count of 4 with the flag
		// set and HUD connected sends the request.
		if(videoFragment.heartbatFailCount >= 5){
			DVRMainActivity.hasConnecDVR = false;
		}
		videoFragment.cancelHeartBat();
		// Both the HUD Wi-Fi link and the connection flag are needed; without them no reply is
		// expected, so the flow finishes immediately.
		if(ToolUtils.isConnHUD(getApplicationContext())&& DVRMainActivity.hasConnecDVR){
			WifiServiceManager.getInstance().getUdpService().sendDisConnectUDisk(new UdpRequestCallback() {
				@Override
				public void succ() {
					DVRMainActivity.this.showProgressDialog("正在断开...");
				}
				@Override
				public void faill() {
					// If sending fails, no reply will come to the listener, so the broadcast is
					// sent here to complete the exit or reset.
					DVRMainActivity.this.toast("发送断开请求失败");
					sendDisconnectBroadCast();
				}
			});
		}else{
			sendDisconnectBroadCast();
		}
	}
	
	private void initHomePage() {
		final ImageView local_music_bottom_line = (ImageView) findViewById(R.id.local_music_bottom_line);
		final ImageView hud_music_bottom_line = (ImageView) findViewById(R.id.hud_music_bottom_line);
		MultiLayoutRadioGroup choice_group_ll = (MultiLayoutRadioGroup) findViewById(R.id.choice_group_ll);
		choice_group_ll.setOnCheckedChangeListener(new MultiLayoutRadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(MultiLayoutRadioGroup group, int checkedId) {
				if (checkedId == R.id.local_music_btn) {
					local_music_bottom_line.setVisibility(View.VISIBLE);
					hud_music_bottom_line.setVisibility(View.INVISIBLE);
					changeFragment(1);
					currentPage = 1;
				} else if (checkedId == R.id.hud_music_btn) {
					local_music_bottom_line.setVisibility(View.INVISIBLE);
					hud_music_bottom_line.setVisibility(View.VISIBLE);
					changeFragment(2);
					currentPage = 1;
				}
			}
		});
		// Checking the button fires the listener, so the first page is built at startup.
		choice_group_ll.check(R.id.local_music_btn);
	}

	private void changeFragment(int position){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Both pages are hidden before one is shown, so only one is visible. After the first add,
		// each page is shown or hidden rather than replaced, so it keeps its state.
		hideFragments(transaction);	
		switch (position) {
			case 1:
				if (videoFragment == null) {
					videoFragment = new VideoListFragment();
					// The tags "1" and "2" must match the findFragmentByTag lookups in onCreate.
					transaction.add(R.id.fragment_layout, videoFragment, "1");
				} else {
					transaction.show(videoFragment);
				}
				break;
			case 2:
				if (dowloadedFragment == null) {
					dowloadedFragment = new DowloadedFragment();
					transaction.add(R.id.fragment_layout, dowloadedFragment, "2");
				} else {
					transaction.show(dowloadedFragment);
				}
				break;
		}
		transaction.commit();
	}
	
	private void hideFragments(FragmentTransaction transaction) {
		if (videoFragment != null) {
			transaction.hide(videoFragment);
		}
		if (dowloadedFragment != null) {
			transaction.hide(dowloadedFragment);
		}
	}
	
	private void showProgressDialog(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToolUtils.showProgress(DVRMainActivity.this, msg);
			}
		});
	}

	private void closeProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToolUtils.closeProgress();
			}
		});
	}
	/**
	 * Runs on the UI thread because it may finish the activity and call into the video fragment.
	 */
	private void sendDisconnectBroadCast(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(DVRMainActivity.class.getName(), "isBackClicked:" + isBackClicked);
				if(isBackClicked){
					sendBroadcast(new Intent(DVRMainActivity.ACTION_EXIT_DVR));
					DVRMainActivity.this.finish();
				}else{
					sendBroadcast(new Intent(DVRMainActivity.ACTION_DISCONNECT_DVR));
					try {
						// Called with null once the DVR is disconnected and the screen stays open.
						videoFragment.initVideoList(null);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must be the same instance that regeistDVRListener registered.
		WifiServiceManager.getInstance().getUdpService().unRegeistListener(diConnectListener);
		this.unregisterReceiver(receiverNetwork);
	}
	
	class NetworkChangeReceiver extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
	            // Any Wi-Fi state change that leaves the HUD disconnected ends the screen with the
	            // exit broadcast, without sending a disconnect request.
	            if(!ToolUtils.isConnHUD(getApplicationContext())){
					sendBroadcast(new Intent(DVRMainActivity.ACTION_EXIT_DVR));
					Toast.makeText(getApplicationContext(), "Wifi连接断开", Toast.LENGTH_SHORT).show();
					DVRMainActivity.this.finish();
	            }
	        }
	    }
	};
}
