/*
 * Runs the home screen that shows whether the phone is linked to a HUD and sends the user to the
 * login, binding and feature screens. onCreate wires the views, registers a receiver for relogin,
 * login-success and unbind broadcasts, registers a download callback with DataCenterService, and
 * then calls init with the login status stored in App. When the status is 1, init starts the Wi-Fi
 * transport and queryCurrentPckList reports the installed pack versions. chckUpgrade then asks the
 * server for updates and queues downloads, which the download callback later unpacks, installs or
 * renames. Login state lives in App and is shared by logOut and the receiver, while isConnHUD
 * drives both the visuals and whether the link button responds.
 */
package com.gardavel.phone.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.slidingmenu.lib.BaseActivity;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.gardavel.ftp4j.service.WifiServiceManager;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;
import com.gardavel.phone.BlogActivity;
import com.gardavel.phone.LoginActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.binding.BindHudStepActivity;
import com.gardavel.phone.dvr.ConnectWifiActivity;
import com.gardavel.phone.dvr.DVRMainActivity;
import com.gardavel.phone.musicshare.MusicFragmentActivity;
import com.gardavel.phone.navi.NaviActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.HttpResultParser;
import com.gardavel.phone.netcenter.entry.BaseListACK;
import com.gardavel.phone.netcenter.entry.PackMessageInfo;
import com.gardavel.phone.netcenter.entry.PackUpdateInfo;
import com.gardavel.phone.service.DataCenterService;
import com.gardavel.phone.set.SettingsActivity;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.PathUtil;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends BaseActivity {
	/**
	 * Static, so other code can check it: set true in onCreate and false in onDestroy.
	 */
	public static boolean hasRun;// 主界面是否正在运行

	TextView titleView;
	Button btn_set;
	ImageView btn_home_link;

	TextView conn_hud_tv;// 连接HUD 提示文字
	ImageView around_anim_img;// 外发光 动画
	ImageView light_anim_img;
	View linked_anim_fl;
	ImageView iv_new_circle;
	
	WifiServiceManager wifiService;
	App app;

	/**
	 * Written only by init, and true only when the login status is 1 and initUserInfo reported a
	 * connection.
	 */
	boolean isConnHUD;// 是否连接了HUD

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		app = (App) getApplication();
		hasRun = true;

		app.setMainActivity(this);

		initViews();

		// Location is started here with true, restarted with false before the navigation and car
		// screens, and stopped in onDestroy.
		app.startLocation(true);

		// Registered here and unregistered in onDestroy; ReloginReceiver branches on exactly these
		// three actions.
		reloginReceiver = new ReloginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torteren.datacenter.relogin");
		filter.addAction("com.torteren.action.loginSuccess");
		filter.addAction("com.torteren.action.unbind.notice");
		registerReceiver(reloginReceiver, filter);

		// One callback receives the progress of every download DataCenterService runs, including
		// those queued in chckUpgrade, and it tells them apart by URL.
		DataCenterService.registerDownloadCallback(callback);

		// Must come after initViews, because init writes to the views that initViews looks up.
		init(app.getLoginStatus());

		// 友盟统计
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);

		
		// Opening the menu hides the red dot, and chckUpgrade shows the dot only while the menu is
		// closed, so the dot never appears over an open menu.
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
			    iv_new_circle.setVisibility(View.GONE);
			}
		});
	}

	private void initViews() {

		conn_hud_tv = (TextView) findViewById(R.id.conn_hud_tv);
		around_anim_img = (ImageView) findViewById(R.id.around_anim_img);
		light_anim_img = (ImageView) findViewById(R.id.light_anim_img);
		linked_anim_fl = findViewById(R.id.linked_anim_fl);

		Button left_btn = (Button) findViewById(R.id.btn_back);
		btn_set = (Button) findViewById(R.id.btn_set);
		// Hidden until init finds the HUD connected; init toggles it on every call.
		btn_set.setVisibility(View.GONE);
		iv_new_circle = (ImageView) findViewById(R.id.iv_new_circle);
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});

		btn_home_link = (ImageView) findViewById(R.id.btn_home_link);

		btn_home_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when not connected: with no user it opens login, and with a user but
				// an empty sn it opens binding. A bound but unconnected user gets no response.
				if (!isConnHUD) {
					if (getUserIfo() == null) {
						Intent intent = new Intent(MainActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						if (TextUtils.isEmpty(getUserIfo().sn)) {
							Intent intent = new Intent(MainActivity.this,
									BindHudStepActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		});
		btn_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						SettingsActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Redraws the home status from a login status. It is called from onCreate, after a login
	 * success and on an unbind notice, so it must be safe to repeat.
	 */
	private void init(int loginStatus) {
		// 判断是否连接HUD，并据此初始化界面
		flag = loginStatus;

		boolean connected = false;
		// Only status 1 (set on login success; logOut sets 2) loads user info, starts the Wi-Fi
		// transport and checks for updates. Any other status leaves connected false.
		if (flag == 1) {
			connected = initUserInfo();
			
			initWifiTransport();

			queryCurrentPckList();
		}
		isConnHUD = connected;
		
		if (isConnHUD) { // 连接了HUD

		    String linkedText = getResources().getString(R.string.home_text_linked);

			  /* 转化为样式文本 */
			  Spannable wordtoSpan = new SpannableString(linkedText);

			  /* 设置字体大小 （绝对值,单位：dip） */
			  wordtoSpan.setSpan(new AbsoluteSizeSpan(15, true), 0, linkedText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			  /* 设置字体前景色 */
			  wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(0, 252, 255)),0, linkedText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			  conn_hud_tv.setText(wordtoSpan);
			  btn_home_link.setImageResource(R.drawable.home_finish);
			  btn_set.setVisibility(View.VISIBLE);
			  btn_home_link.setClickable(false);
			  around_anim_img.setVisibility(View.GONE);
			  light_anim_img.setImageResource(R.drawable.home_light_blue);
			  // Clearing also stops the pulse that the unlinked branch starts, so switching from
			  // unlinked to linked leaves the view still.
			  linked_anim_fl.clearAnimation();			  
		} else {
			  String notlinkText = getResources().getString(R.string.home_text_unlinked);

			  /* 转化为样式文本 */
			  Spannable wordtoSpan = new SpannableString(notlinkText);

			  /* 设置字体大小 （绝对值,单位：dip） */
			  wordtoSpan.setSpan(new AbsoluteSizeSpan(25, true), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			  // Together with the 25-dip span over characters 0 to 4, this gives a large
			  // four-character lead and a smaller rest. The string must be at least four
			  // characters long or setSpan throws.
			  wordtoSpan.setSpan(new AbsoluteSizeSpan(14, true), 4, notlinkText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			  /* 设置字体前景色 */
			  wordtoSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 241, 0)),0, notlinkText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			  conn_hud_tv.setText(wordtoSpan);
			  btn_home_link.setImageResource(R.drawable.btn_home_link_s);
			  btn_set.setVisibility(View.GONE);
			  btn_home_link.setClickable(true);
			  light_anim_img.setImageResource(R.drawable.home_light_red);
			  around_anim_img.setVisibility(View.VISIBLE);
			  // Clearing before setAnimation keeps repeated init calls from stacking scale
			  // animations on the same view.
			  linked_anim_fl.clearAnimation();
			  Animation anima = AnimationUtils.loadAnimation(MainActivity.this, R.anim.home_scale);
			  linked_anim_fl.setAnimation(anima);
			  anima.start();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest intent, not the one that first created this
		// already-running activity.
		setIntent(intent);
		if ("action_gardavel_logout".equals(intent.getAction())) {
			logOut();
		}
	}

	/**
	 * 注销
	 */
	private void logOut() {

		HttpNetWorkCenter.getInstance().requestLoginOut(getApplicationContext());
		// 停掉数据中心服务
		app.stopDataCenterService();
		// With auto-login off, the password blanked and status 2 set, a later init takes the
		// not-linked path.
		ConfigurationData.saveSpDataBoolean(getApplicationContext(),
				"if_aouto_login", false);
		ConfigurationData.saveSpDataString(getApplicationContext(),
				"password", "");
		App.mApplication.setBbsAccessKey(null);
		App.mApplication.setUserInfo(null);
		App.mApplication.setLoginStatus(2);

		startActivity(new Intent(this, LoginActivity.class));
		// Finishing means Back on the login screen does not return to this home screen in its
		// logged-out state.
		finish();
	}

	private void forwordToBBS() {
		Intent intent = new Intent(this, BlogActivity.class);
		// The plain BBS address is the fallback; only a known user gets the blog URL built with
		// the stored access key.
		String url = HttpNetWorkCenter.getBbsip();
		if (getUserIfoNoToast() != null) {
			url = HttpNetWorkCenter.getInstance().getBlogUrl(
					App.mApplication.getBbsAccessKey(), "");
		}
		intent.putExtra("forward_url", url);
		startActivity(intent);
	}

	private void queryCurrentPckList() {

		if (getUserIfoNoToast() == null) {
			return;
		}

		// Two-step chain: this reply builds the version list and hands it to chckUpgrade, which
		// makes the second request.
		HttpNetWorkCenter.getInstance().queryCurrentPckList(getUserIfo().sn,
				"", new HttpNetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						if (data == null) {
							return;
						}
						JSONArray jsonArray = new JSONArray();
						BaseListACK<PackMessageInfo> fileInfoArray = HttpResultParser
								.paserPackInfos(new String(data));
						if (fileInfoArray == null)
							return;
						if (fileInfoArray.retCode == 0) {
							int size = fileInfoArray.data.size();
							for (int i = 0; i < size; i++) {
								PackMessageInfo pack = fileInfoArray.data
										.get(i);
								// The server's 105 entry is dropped because the installed app's
								// own version is appended below under 105, so the list holds
								// exactly one 105 entry.
								if (pack.packType == 105) {
									continue;
								}
								
								try {
									if (TextUtils.isEmpty(pack.areaId)) {
										ToolUtils.putJsonArray(jsonArray, pack.packType, pack.version);
									} else {
										// When areaId is present it is sent as an integer fourth
										// value; otherwise only type and version are sent.
										ToolUtils.putJsonArray(jsonArray, pack.packType, pack.version, Integer.parseInt(pack.areaId));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							try {
								ToolUtils.putJsonArray(jsonArray, 105, getVersionName());
							} catch (Exception e) {
								e.printStackTrace();
							}
							chckUpgrade(jsonArray.toString());
						}
					}
				});
	}
	
	
	/**
	 * A missing package surfaces as an exception, which the caller in queryCurrentPckList catches
	 * so that only the 105 entry is lost.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;

		// Drops the first character of versionName, so "v2.1.0" is sent as "2.1.0"; a null or
		// empty name is reported as "1.0.0".
		return TextUtils.isEmpty(version) ? "1.0.0" : version.substring(1);
	}

	private void chckUpgrade(String packInfo) {
		if (getUserIfoNoToast() == null) {
			return;
		}
		HttpNetWorkCenter.getInstance().checkUpgrade(getUserIfo().sn,
				packInfo.toString(), new HttpNetResult() {

					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						if (data == null) {
							return;
						}
						BaseListACK<PackUpdateInfo> fileInfoArray = HttpResultParser
								.paserPackUpdateInfos(new String(data));
						if (fileInfoArray == null)
							return;
						if (fileInfoArray.retCode == 0) {
							if (fileInfoArray.data.size() > 0) {
								int size = fileInfoArray.data.size();
								for (int i = 0; i < size; i++) {
									PackUpdateInfo item = fileInfoArray.data
											.get(i);
									if (item.packType == 105) {
										// The menu dot appears only while the menu is closed, but
										// the NEW label is always shown. The item is kept in App
										// so that the download callback can recognise its URL.
										if (!sm.isMenuShowing()) {
											iv_new_circle.setVisibility(View.VISIBLE);
										}
										tv_new_retangle.setVisibility(View.VISIBLE);
										tv_new_retangle.setText("NEW");
										app.setAppPackUpdateInfo(item);
									} else if (item.packType == 106) {
										app.addBaiduPackUpdateInfo(item);
									} else {
										// Other types download only when pass is non-zero and
										// ToolUtils.isCanDownload allows it.
										if (item.pass != 0
												&& ToolUtils.isCanDownload(getApplicationContext())) {
											// packPath serves both as the preference key and as
											// the download URL, so when a download finishes the
											// callback reads the type back from the first comma
											// field.
											String key = item.packPath;
											String value = item.packType + ","
													+ 100 + ","
													+ String.valueOf(item.version);
											ConfigurationData.saveSpDataString(
													getApplicationContext(),
													key, value);
											String fileName = item.fileName;
											// Types 102 and 103 are saved under fixed names; every
											// other type keeps the server's fileName.
											if (item.packType == 102) {
												fileName = "mcu.zip";
											} else if (item.packType == 103) {
												fileName = "update.zip";
											}
											String cacheDir = PathUtil
													.getExternCachePath("updatezip");
											String path = new StringBuffer()
													.append(cacheDir)
													.append("/")
													.append(fileName)
													.toString();
											// Skips any entry whose fileName would resolve outside
											// the cache folder, such as "../x.zip", rather than
											// writing it there.
											if (!isInsideDir(cacheDir, path)) {
												continue;
											}
											DataCenterService.download(key,
													path,
													3);
										}
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Resolves both paths canonically, so "." and ".." are applied before comparing. With base
	 * /c/updatezip, "/c/updatezip/../x" becomes /c/x and is rejected.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Adding the separator keeps a sibling such as /c/updatezip2/a from passing as being
			// inside /c/updatezip.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}

	private void initWifiTransport() {
		wifiService = WifiServiceManager.getInstance();
		if (wifiService.getUdpService() == null) {
			wifiService.startService(getApplicationContext());
		}

		// Removing first keeps repeated init calls from running several retry chains at once.
		uiHandler.removeCallbacks(sendZip);
		uiHandler.post(sendZip);

	}

	Handler uiHandler = new Handler();

	/**
	 * Sends the zip once the HUD is connected and the UDP service is up. If the HUD is not
	 * connected it stops without rescheduling.
	 */
	Runnable sendZip = new Runnable() {

		@Override
		public void run() {
			boolean isConn = ToolUtils.isConnHUD(getApplicationContext());
			if (isConn) {
				if (wifiService.getUdpService() != null) {
					DataCenterService.transZipToWifi(getApplicationContext());
				} else {
					// Polls once a second while connected and still waiting for the UDP service
					// that initWifiTransport started.
					uiHandler.postDelayed(this, 1000);
				}
			}

		}
	};

	/**
	 * The music screen opens without any binding check. Every other item except roadcondition
	 * requires isBindState() above zero and opens its own screen; roadcondition and any other id
	 * fall through to CategoryActivity.
	 */
	public void onFunctionItemClick(View v) {
		if(v.getId() == R.id.music) {
			Intent intent = new Intent(this, MusicFragmentActivity.class);
			startActivity(intent);
		} else {
			int flag = 0;
			switch (v.getId()) {
			case R.id.naviorder: {
				 if (isBindState() <= 0) {
	                     return;
				 }
				
					app.startLocation(false);
					Intent intent = new Intent(this, NaviActivity.class);
					startActivity(intent);
			}
				return;

			case R.id.roadcondition:
				flag = 1;
				if (isBindState() <= 0) {
                    return;
		        }
				break;

			case R.id.music:
				flag = 2;
				break;

			case R.id.hudyy: {
				    if (isBindState() <= 0) {
                        return;
			         }
				    
					Intent intent = new Intent(this, WarningRecordActivity.class);
					startActivity(intent);
			}
				return;

			case R.id.bbs:
				  if (isBindState() <= 0) {
        	         return;
			         }
				  
				if (ToolUtils.isConnHUD(getApplicationContext())) {
					Intent intent = new Intent(this, DVRMainActivity.class);
					startActivity(intent);
				} else {
					// Cleared before the Wi-Fi connect screen opens, since no HUD connection was
					// found.
					DVRMainActivity.hasConnecDVR = false;
					Intent intent = new Intent(this, ConnectWifiActivity.class);
					startActivity(intent);
				}

				return;

			case R.id.mycar: {
					if (isBindState() <= 0) {
						return;
					}
					Intent intent = new Intent(this, CarFragment.class);
					app.startLocation(false);
					startActivity(intent);
			}
				return;

			}
			
			// The value is passed as intent flag bits: 1 for roadcondition and 0 for ids not
			// matched above.
			Intent intent = new Intent(this, CategoryActivity.class);
			intent.addFlags(flag);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hasRun = false;

		app.stopLocation(); // 应用退出，onDestroy中停止定位

		unregisterReceiver(reloginReceiver);

		DataCenterService.hasSendZip = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long now = System.currentTimeMillis();
			// The first Back press always shows the toast, because oldMillis starts at 0. A second
			// press within 3000 ms, such as at t and t+2000, stops the data center service and
			// finishes.
			if (now - this.oldMillis <= 3000L) {
				app.stopDataCenterService();// 退出前停掉数据中心服务
				finish();
				return true;
			} else {
				this.oldMillis = now;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private long oldMillis;

	ReloginReceiver reloginReceiver;

	/**
	 * Relogin shows one blocking dialog, login success reruns init, and an unbind notice redraws
	 * the screen with the current status.
	 */
	class ReloginReceiver extends BroadcastReceiver {
		CustomDialog reloginDailog;
		/**
		 * Elapsed-realtime of the last accepted loginSuccess; 0 means the next one is accepted at
		 * once.
		 */
		long interval;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.torteren.datacenter.relogin".equals(action)) {

				String account = intent.getStringExtra("account");
				String password = intent.getStringExtra("password");

				// 重复的dialog 不弹出
				if (reloginDailog != null && reloginDailog.isShowing()) {
					return;
				}

				// 数据中心服务存在时才弹框
				if (App.mApplication.getDataCenterService() == null) {
					return;
				}

				// Built on DataCenterService's context instead of this activity's, so it is given
				// the system-alert window type below in order to show.
				reloginDailog = new CustomDialog.Builder(
						App.mApplication.getDataCenterService())
						.setTitle(R.string.dailog_title)
						.setMessage(R.string.dailog_relogin_message)
						.setNegativeButton(R.string.goto_login,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										logOut();
									}
								})
						.setPositiveButton(R.string.out,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
									}
								}).create();
				reloginDailog.setCancelable(false);
				reloginDailog.getWindow().setType(
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				reloginDailog.show();
			} else if ("com.torteren.action.loginSuccess".equals(action)) {
				ToolUtils.closeProgress();
				// 做了间隔，防止二次初始化。
				if (interval == 0) {
					interval = SystemClock.elapsedRealtime();
				} else {
					long now = SystemClock.elapsedRealtime();
					if (now - interval < 250) {
						interval = 0;
						return;
					}
					interval = SystemClock.elapsedRealtime();
				}

				int userId = intent.getIntExtra("userId", -1);
				// A missing userId extra defaults to -1 and is ignored.
				if (userId >= 0) {
					// 设置到内存
					app.setLoginStatus(1);
					init(app.getLoginStatus());
				}

			} else if ("com.torteren.action.unbind.notice".equals(action)) {
				init(app.getLoginStatus());
			}
		}
	}

	/**
	 * Shows download progress in a notification with a custom layout.
	 */
	private void dowloadBroad(String url, int progres) {

		try {
			URL url1 = new URL(url);
			String path = url1.getPath();
			NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.icon = R.drawable.icon;
			RemoteViews rv = new RemoteViews(getPackageName(),
					R.layout.layout_download_notice);
			rv.setProgressBar(R.id.progress, 100, progres, false);
			rv.setTextViewText(R.id.progress_tv, progres + "%");
			rv.setTextViewText(R.id.download_host_tv, url1.getHost());
			if (!TextUtils.isEmpty(path)) {
				// For "/a/app.zip" the name is "app.zip", while "/dir/" ends in a slash and falls
				// back to the host. An empty path leaves the layout's own text.
				int index = path.lastIndexOf("/");
				if (index >= 0 && index + 1 < path.length()) {
					rv.setTextViewText(R.id.name_tv, path.substring(index + 1));
				} else {
					rv.setTextViewText(R.id.name_tv, url1.getHost());
				}

			}

			notification.contentView = rv;

			Intent notificationIntent = new Intent(
					"com.gardavel.phone.download");

			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);

			notification.contentIntent = contentIntent;

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Always id 1, so each progress update replaces the same notification, and
			// dowloadFinishBroad cancels it by that id.
			notificationMgr.notify(1, notification);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	private void dowloadFinishBroad(String url, final File file) {
		if (file != null) {
			// 下载完成后取消通知并安装
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationMgr.cancel(1);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
			}, 1000);

		}
	}

	IDownloadCallback callback = new IDownloadCallback.Stub() {

		@Override
		public void downloadCallBck(FileResultEntity result)
				throws RemoteException {
			String fileUrl = result.getUrl();
			// A URL equal to the stored app update's packPath is the app's own package; every
			// other finished download is matched by the type saved in chckUpgrade.
			if (app.getAppPackUpdateInfo() != null && fileUrl.equals(app.getAppPackUpdateInfo().packPath)) {
				if (result.getStatus() == FileResultEntity.STATUS_LOADING
						|| result.getStatus() == FileResultEntity.STATUS_START) {
				    dowloadBroad(fileUrl, result.getProgress());
				} else if (result.getStatus() == FileResultEntity.STATUS_FINISH) {
					// Unzips into the downloaded file's own folder and passes the returned file to
					// the installer step.
					File file = PathUtil.unZip(result.getFile().getPath(),
					result.getFile().getParentFile().getPath());
					dowloadFinishBroad(fileUrl, file);
				}
			} else {
			    if (result.getStatus() == FileResultEntity.STATUS_FINISH) {

                    // With no stored value, "" splits to [""], parseInt throws, and the catch
                    // leaves the file unrenamed. With a value such as "102,100,3", the file
                    // becomes mcu.zip.
                    String value = ConfigurationData.readSpDataString(getApplicationContext(), fileUrl, "");
                    String[] strs = value.split(",");
                    if (strs.length > 0) {
                        int type = 0;
                        try {
                            type =Integer.parseInt(strs[0]);
                            if (type == 102) {
                                File file = result.getFile();
                                if (file.exists()) {
                                    String newPath = result.getFile().getParentFile().getPath()+File.separator+"mcu.zip";
                                    file.renameTo(new File(newPath));
                                }
                            } else if (type == 103) {
                                File file = result.getFile();
                                if (file.exists()) {
                                    String newPath = result.getFile().getParentFile().getPath()+File.separator+"update.zip";
                                    file.renameTo(new File(newPath));
                                }
                            }
                        } catch (NumberFormatException e) {
                        }

                    }
			     }
			}

		}
	};

	
}
