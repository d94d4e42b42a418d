/*
 * Static helpers for the phone app's screens: network and Wi-Fi checks, one shared progress
 * dialog, confirm and photo-source dialogs built with CustomDialog, small JSON and string
 * utilities, and a login/binding gate. The Wi-Fi test isGardavelAP feeds both isConnHUD and
 * isCanDownload, so changing its SSID rule changes both results. The only shared state is the
 * static progress dialog, which showProgress replaces and closeProgress clears. isBindState both
 * returns a code and starts the next activity as a side effect, so callers should not start
 * another screen for the same case.
 */
package com.gardavel.phone.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.torteren.datacenter.entity.UserLoginACK;
import com.gardavel.phone.LoginActivity;
import com.gardavel.phone.R;
import com.gardavel.phone.binding.BindHudTripActivity;
import com.gardavel.phone.widget.CustomDialog;
import com.gardavel.phone.widget.MyProgressDialog;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolUtils {

	/**
	 * The one progress dialog tracked across all callers; showProgress replaces it and
	 * closeProgress dismisses and clears it.
	 */
	private static MyProgressDialog mProgress = null;

	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetwork(Context context) {
		// Stays false when there is no active network; otherwise it takes whatever isAvailable
		// reports.
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null) {
			flag = info.isAvailable();
		}
		return flag;
	}

	/**
	 * 获取消息类别名称
	 * 
	 * @param msgCategory
	 * @return
	 */
	public static String getMsgCategoryName(String msgCategory) {
		String msgCategoryName = "";
		// Non-numeric or null input makes parseInt throw NumberFormatException, which is not
		// caught here; any number outside 1 to 5, such as "7", falls to the default name.
		switch (Integer.parseInt(msgCategory)) {
		// 1电子围栏消息，2震动预警消息，3异常移位预警，4电瓶断开预警，5超速预警，其它为其它消息
		case 1:
			msgCategoryName = "电子围栏消息";
			break;
		case 2:
			msgCategoryName = "震动预警消息";
			break;
		case 3:
			msgCategoryName = "异常移位预警";
			break;
		case 4:
			msgCategoryName = "电瓶断开预警";
			break;
		case 5:
			msgCategoryName = "超速预警";
			break;
		default:
			msgCategoryName = "其它消息";
			break;
		}
		return msgCategoryName;
	}
	
		
	/**
	 * 隐藏输入法键盘
	 * @param context
	 */
	public static void hideImputMethode(Activity context) {
		// Uses the decor view's window token, so it works whichever view has focus; with
		// HIDE_NOT_ALWAYS a keyboard opened with SHOW_FORCED stays shown.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS); 
	}

	public static MyProgressDialog showProgress(Context context, CharSequence msg) {
		// Defaults to a cancelable dialog with no cancel listener.
		return showProgress(context, msg, true, null);
	}

	public static MyProgressDialog showProgress(Context context,
			CharSequence msg, DialogInterface.OnCancelListener listener) {
		return showProgress(context, msg, true, listener);
	}

	public static MyProgressDialog showProgress(Context context,
			CharSequence msg, boolean cancelable,
			DialogInterface.OnCancelListener canel_listener) {
		// The previously tracked dialog is dismissed before the new one is stored, so repeated
		// calls never leave an earlier dialog on screen without a reference.
		closeProgress();
		mProgress = MyProgressDialog.createDialog(context);
		mProgress.setMessage(msg);
		mProgress.setCancelable(cancelable);
		mProgress.setOnCancelListener(canel_listener);
		mProgress.show();
		return mProgress;
	}

	public static void closeProgress() {
		try {
			if (mProgress != null) {
				// If dismiss throws, the exception is only printed and mProgress keeps its
				// reference, so the next call tries again.
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isNumer(String phone){
		boolean ret = false;
		if(phone != null){
			// The star allows zero digits, so an empty string returns true, while "12a" and null
			// both return false.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(phone);
			if (isNum.matches()) {
				ret = true;
			} else {
				ret = false;
			}
		}
		
		return ret;
	}
	
	public static String getAppVersionName(Context context,String prefix) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A missing or empty version name returns "" without the prefix; otherwise prefix "V"
			// and version "1.2" give "V1.2". If the package lookup throws, the initial "" is
			// returned.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}else{
				if(prefix!=null){
					versionName = prefix+versionName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static String getMyIMEI(Context context){
		TelephonyManager phoneMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
        String tmDevice = null; 
        try{
	       // The device id is URL-encoded as GBK and then forced to exactly 15 characters.
	       tmDevice = URLEncoder.encode(phoneMgr.getDeviceId(),"GBK");
	       int lenth = tmDevice.length();
	       // Shorter results are right-padded with "0", so a 13-character id gets two zeros;
	       // longer ones are cut to the first 15 characters. If reading or encoding the id throws,
	       // the exception is swallowed and null is returned.
	       if(lenth < 15){
	    	   for(int i = 0;i<15-lenth;i++){
	    		   tmDevice = tmDevice + "0";
	    	   }
	    	   return tmDevice;
	       }else if(lenth > 15){
	    	   tmDevice = tmDevice.substring(0, 15);
	       }
        }catch(Exception e){
        	
        }
        return tmDevice;
	}
	
	/**
	 * The caller's listeners handle OK and cancel; the shown dialog is returned so the caller can
	 * dismiss it later.
	 */
	public static Dialog showDialog(final Context context,int title,View vieww,DialogInterface.OnClickListener okLinsten,DialogInterface.OnClickListener cancelLinsten){
		 CustomDialog.Builder dialog = new CustomDialog.Builder(context);
		 dialog.setTitle(title);
		 dialog.setContentView(vieww);
		 dialog.setPositiveButton(R.string.ok, okLinsten);
		 dialog.setNegativeButton(R.string.cancel, cancelLinsten);
		 final Dialog d = dialog.create();
		 d.show();
		 return d;
	}
	
	public static Dialog showNetWorkSetDialog(final Context context){
		 CustomDialog.Builder dialog = new CustomDialog.Builder(context);
		 dialog.setTitle(R.string.main_net_setting);
		 dialog.setMessage(R.string.main_net_prompt);
		 dialog.setPositiveButton(R.string.main_net_setting,
				 new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings screen, then cancels this dialog.
						context.startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
						dialog.cancel();
					}
				});
		 dialog.setNegativeButton(R.string.cancel,
				 new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		 final Dialog d = dialog.create();
		 d.show();
		 return d;
	}
	
	public static void showPhotoDialog(final Activity context,
			final String m_cache_picture_path,
			final int REQUEST_CODE_PHOTO,
			final  int REQUEST_CODE_PICK) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("设置头像");
		View view = LayoutInflater.from(context).inflate(R.layout.radiobutton_item,
				null);
		builder.setContentView(view);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// The dialog is created before the radio listener is set so the listener can dismiss it;
		// either choice closes the dialog and starts an activity whose result comes back to the
		// given activity under the matching request code.
		final Dialog finalDialog = builder.create();
		RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_choice);
		RadioButton rb_photo = (RadioButton) view.findViewById(R.id.rb_one);
		rb_photo.setText("拍摄新照片");
		RadioButton rb_pick = (RadioButton) view.findViewById(R.id.rb_two);
		rb_pick.setText("从相册中选取");
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_one:
					finalDialog.dismiss();
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					Bundle bundle = new Bundle();
					{
						// The camera app is told to write the photo to the cache path as a file
						// URI, so the caller reads the picture from that file.
						String cache_picture_path = "file://" + m_cache_picture_path;
						Uri uri = Uri.parse(cache_picture_path);
						bundle.putParcelable(MediaStore.EXTRA_OUTPUT, uri);
					}
					intent.putExtras(bundle);
					try {
						context.startActivityForResult(intent,
								REQUEST_CODE_PHOTO);
					} catch (Exception ex) {
						Toast.makeText(context, "没有找到可用的拍照程序",
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.rb_two:
					finalDialog.dismiss();
					// intent was declared under the first case label and is in scope for the whole
					// switch block, so it is only reassigned here.
					intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);

					// These extras ask the picker for a square 1:1 crop scaled to 256 by 256, with
					// the bitmap returned in the result data.
					intent.putExtra("crop", "true");
					// 宽高的比例
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					// 输出的大小
					intent.putExtra("outputX", 256);
					intent.putExtra("outputY", 256);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					// 保存返回的Bitmap数据

					try {
						context.startActivityForResult(intent,
								REQUEST_CODE_PICK);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(context, "没有找到可用的选择图片程序",
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		});
		finalDialog.show();
	}
	
	
	/**
	 * 设置jsonarray
	 * @param jsonArray
	 */
	public static void putJsonArray(JSONArray jsonArray,int packType,String version) throws JSONException{
		// Appends one object to the caller's array, e.g. packType 3 and "1.0" add
		// {"packType":3,"version":"1.0"}.
		JSONObject jObj = new JSONObject();
		jObj.put("packType", packType);
		jObj.put("version", version);
		jsonArray.put(jObj);
	}
	
	/**
	 * 设置jsonarray
	 * @param jsonArray
	 */
	public static void putJsonArray(JSONArray jsonArray,int packType,String version,int areaId) throws JSONException{
		JSONObject jObj = new JSONObject();
		jObj.put("packType", packType);
		jObj.put("version", version);
		// Same as the form without areaId, with areaId added as a third key.
		jObj.put("areaId", areaId);
		jsonArray.put(jObj);
	}
	
	/**
	 * 当前手机是否连接了hud的wifi<br/>
	 * @param context
	 * @return
	 */
	public static boolean isConnHUD(final Context context) {
		boolean isConn = false;
		// This only delegates to isGardavelAP and logs the outcome.
		if (isGardavelAP(context)) {
			isConn = true;
			Log.i("wificonn", "true   3336");
		} else {
			isConn = false;
			Log.i("wificonn", "false   339");
		}
		
		return isConn;
	}
	

	/**
	 * 判断是否绑定过<br/>
	 * @param userLoginACKInfo
	 * @param context
	 * @return
	 * 1：已绑定<br/>
	 * 0:未绑定，微信登陆<br/>
	 * 	-1:未绑定，或者还没有登陆<br/>
	 */
	public static  int isBindState(UserLoginACK userLoginACKInfo,Context context) {
		// Result: 1 when the login record has a serial number; 0 when it has none and the stored
		// login type is LOGIN_TYPE_WX; -1 otherwise, including a null login record.
		int isBind = -1;
		//登陆了，但是还没有获取到后台发回来的所需信息(避免直接登陆进入mainactivity)
		if(userLoginACKInfo!=null){
			// A serial equal to the text "null" in any letter case counts as missing, as does null
			// or empty.
			if (TextUtils.isEmpty(userLoginACKInfo.sn)
					||"null".equalsIgnoreCase(userLoginACKInfo.sn)) {
				Intent in = new Intent(context, BindHudTripActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(in);
				// An unset login type reads as LOGIN_TYPE_ACCOUNT, so it yields -1 even though the
				// bind screen was already started.
				if(TagDefine.LOGIN_TYPE_WX==ConfigurationData.readSpDataInt(context, TagDefine.LOGIN_TYPE, TagDefine.LOGIN_TYPE_ACCOUNT)){
					isBind = 0;
				}
			} else {
				isBind = 1;
			}
		}else{
			//还没有登陆,这个时候退出程序在登陆
			Intent in = new Intent(context, LoginActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(in);
		}

		return isBind;
	}
	
	/**
	 * 检查是否能下载<br/>
	 * @param context
	 * @return
	 * 只有连接的是Wi-Fi网络，且不是zinger的Ap时才可以下载<br/>
	 */
	public static boolean isCanDownload(final Context context) {
		boolean isCanDownload = false;
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// No active network means no download.
		if (info == null) {
			System.out.println("NetworkInfo is null");
		} else {
			// Wi-Fi allows downloading unless it is the HUD access point; mobile data and every
			// other network type leave the result false.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				// 判断是否是 Gardavel ap，因为这些有真的可能连接的AP没有网络，不能下载升级包
				if (isGardavelAP(context)) {
					isCanDownload = false;
				} else {
					isCanDownload = true;
				}
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				isCanDownload = false;
			}
		}
		return isCanDownload;
	}
	
	// 判断是否为Zinger的ap
	public static boolean isGardavelAP(final Context context) {
		boolean isGardavel = false;
		String wifiName = "";
		WifiManager wifimManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifimManager.getConnectionInfo();
		// A null connection info and an empty SSID both count as not connected.
		if (info == null) {
			isGardavel =false;
			Log.i("wificonn", "wifi info is null 399");
		} else {
			wifiName = info.getSSID();
			if (TextUtils.isEmpty(wifiName)) {
				isGardavel = false;
				Log.i("wificonn", "ssid is null 385");
			} else {
				// wifiName包含CarPro，且连接状态为completed，才说明是连接上了
				if (wifiName.contains("CarPro")&&info
						.getSupplicantState() == SupplicantState.COMPLETED) {
					isGardavel = true;
					Log.i("wificonn", "connected hud wifi 390");
				} else {
					isGardavel =false;
					Log.i("wificonn", "disconnect hud wifi 393");
				}
			}
		}
		return isGardavel;
	}
}
