/*
 * Plays one recording full screen. It plays either a local file passed as "local_file", or a
 * remote "file_info" entry that is downloaded first. For a remote file, the download callback
 * drives the progress bar and, on completion, asks for landscape. Playback starts only in
 * onConfigurationChanged once landscape has been requested. That step hides the title bar, and the
 * media controller shows or hides the title bar with its own panel. onDestroy cancels a download
 * still running and stops playback.
 */
package com.gardavel.phone.dvr;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.gardavel.ftp4j.FtpRequestCallBack;
import com.gardavel.ftp4j.service.WifiServiceManager;
import com.gardavel.ftp4j.utill.FileInfo;
import com.gardavel.phone.R;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.tools.PathUtil;

import java.io.File;

public class VideoPlayActivity extends BaseActivity {

	View titlebar;
	VideoView videoView;
	View progress_fl;
	ProgressBar progressBar;
	TextView progress_tv;
	Button dowload_btn;
	Button cancel_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplay);
		Log.i("VideoPlayActivity", "oncreate ");
		// A null "file_info" selects local playback in the else branch.
		info = getIntent().getParcelableExtra("file_info");
		videoView = (VideoView)this.findViewById(R.id.videoView);
		progress_fl = this.findViewById(R.id.progress_fl);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		progress_tv = (TextView) this.findViewById(R.id.progress_tv);
		dowload_btn = (Button) this.findViewById(R.id.dowload_btn);
		cancel_btn = (Button) this.findViewById(R.id.cancel_btn);
		MyMediaController mediaController = new MyMediaController(this);
		videoView.setMediaController(mediaController);
		if(info != null){//在线播放
			fileName = info.getName();
			// Only the last path segment of the remote name is kept, so "MOVIE/a_b.MP4" is saved
			// as "a_b.MP4" in the DVR folder.
			localFile = new File(PathUtil.getExternDVRPath(), new File(fileName).getName());
			initTitleBar(fileName);
			dowload_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both sides are in bytes, since getSDFreeSize returns blocks times block
					// size.
					if(getSDFreeSize() < info.getSize()){
						Toast.makeText(getApplicationContext(), "存储空间不足", Toast.LENGTH_SHORT).show();
					}else{
						// The buttons are swapped before the request, so the cancel button shows
						// while the transfer runs.
						v.setVisibility(View.GONE);
						cancel_btn.setVisibility(View.VISIBLE);
						WifiServiceManager.getInstance().getUdpService().dowloadDVRFile(info, localFile , new FtpRequestCallBack() {
							@Override
							public void callback(int code, Object data) {
								// Code 6 means started, 4 finished and 3 progress; any other code
								// only clears isDownloading and leaves the buttons as they are.
								if(code == 6){//开始下载
									isDownloading = true;
								}else if(code == 4){//下载完成
									Log.i("dowload_callback","completed");
									isDownloading = false;
									// Playback is not started here. playVideo runs from
									// onConfigurationChanged when the orientation change arrives,
									// or at once when the phone is already landscape.
									changeToLandscape();
								}else if(code == 3){//下载进度更新
									Log.i("dowload_callback","update_progress:"+data);
									// A progress callback must carry an Integer percent, or this
									// cast throws.
									int  percent = (Integer) data;
									updateProgress(percent);
								}else{//error
									Log.i("dowload_callback","fail:"+code);
									isDownloading = false;
								}
							}
						});
					}
				}
			});
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					dowload_btn.setVisibility(View.VISIBLE);
					// isDownloading is not changed here; only the download callback sets or clears
					// it.
					WifiServiceManager.getInstance().getUdpService().cancelDownloadTranslate();
				}
			});
		}else{//本地播放
			// With no "local_file" either, the screen stays without a title or playback.
			localFile = (File) getIntent().getSerializableExtra("local_file");
			if(localFile != null){
				fileName = localFile.getName();
				initTitleBar(fileName);
				changeToLandscape();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("VideoPlayActivity", "onResume  isPlaying");

	}
	
	/**
	 * runOnUiThread lets the download callback update the bar from any thread.
	 */
	private void updateProgress(final int progress) {
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setProgress(progress);
				progress_tv.setText(progress +"%");
			}
		});
	}
	private void changeToLandscape() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Landscape is requested only if it is not already requested.
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				// A phone already held in landscape gets no configuration change, so it plays here.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					onConfigurationChanged(getResources().getConfiguration());
				}
			}
		});

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("VideoPlayActivity", "onConfigurationChanged");
		// Only the landscape that changeToLandscape asks for plays; the user turning the phone
		// before or during the download changes nothing.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			return;
		}
		// Hides the status bar during playback.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// titlebar is set by initTitleBar, which both branches of onCreate call before any
		// playback.
		titlebar.setVisibility(View.GONE);
		playVideo();
	}
	
	/**
	 * Hides the download controls, starts the file and stretches the VideoView to all four parent
	 * edges.
	 */
	private void playVideo(){
		runOnUiThread(new Runnable() {
			public void run() {
				dowload_btn.setVisibility(View.GONE);
				cancel_btn.setVisibility(View.GONE);
				progress_fl.setVisibility(View.GONE);
				videoView.setVideoPath(localFile.getPath());
				videoView.start();
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				videoView.setLayoutParams(layoutParams);
			}
		});
	
	}
	
	private void initTitleBar(String name){
		//title bar
		titlebar = this.findViewById(R.id.titlebar);
		TextView title_tv= (TextView) this.findViewById(R.id.title_tv);
		title_tv.setText(name);
		//back
		View btn_back = this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	
	/**
	 * Free bytes are available blocks times block size. For example, 1000 blocks of 4096 B give
	 * 4096000 B, which is logged as 3 MB because the divisions truncate.
	 */
	public long getSDFreeSize(){    
		//取得SD卡文件路径    
		File path = Environment.getExternalStorageDirectory();     
		StatFs sf = new StatFs(path.getPath());     
		//获取单个数据块的大小(Byte)    
		long blockSize = sf.getBlockSize();        
		//空闲的数据块的数量    
		long freeBlocks = sf.getAvailableBlocks();          
		//返回SD卡空闲大小    
		long size =  freeBlocks * blockSize/1024/1024;  
		Log.i("dowload_callback", "SDFreeSize:"+size+"MB");
		
		return (freeBlocks * blockSize);//单位Byte    
	}  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The transfer is cancelled only while a download is marked as running.
		if(isDownloading){
			WifiServiceManager.getInstance().getUdpService().cancelDownloadTranslate();
		}
		videoView.stopPlayback();
	}
	FileInfo info;
	File localFile;
	String fileName;
	/**
	 * True from callback code 6 until code 4 or an error code arrives.
	 */
	boolean isDownloading ;
	/**
	 * Links title bar visibility to the controller; the null checks cover calls made before
	 * initTitleBar has set titlebar.
	 */
	class MyMediaController extends MediaController {
		public MyMediaController(Context context) {
			super(context);
		}
		@Override  
        public void show() {  
            super.show();  
            if(titlebar != null)
            	titlebar.setVisibility(View.VISIBLE);  
        }  
  
       @Override  
        public void hide() {  
            super.hide();  
            if(titlebar != null)
            	titlebar.setVisibility(View.GONE);  
        }
       
    }

}
