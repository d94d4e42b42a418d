/*
 * Shows the recorder's movie folder as a grid of group tiles: a recent tile, one tile per day and
 * an emergency-lock tile. onCreateView registers two UDP listeners. A connect reply with retCode
 * "0" stores the recorder settings, starts a heartbeat every three seconds, hides the reconnect
 * panel and requests the FTP listing. initVideoList groups that listing and hands it to the
 * adapter. Every UI change made from a callback is posted through one of the fragment's views.
 * Tapping a tile opens VideoChildListActivity; the lock tile fetches its "RO" files only when
 * tapped.
 */
package com.gardavel.phone.dvr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.ftp4j.FtpRequestCallBack;
import com.gardavel.ftp4j.service.WifiServiceManager;
import com.gardavel.ftp4j.utill.FileInfo;
import com.gardavel.phone.R;
import com.gardavel.phone.base.BaseFragment;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.udp.MsgReceiveListener;
import com.gardavel.udp.UdpRequestCallback;

import it.sauronsoftware.ftp4j.FTPFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	

	/**
	 * initGridview must run before the listeners are registered, because their callbacks post
	 * through video_gridview and reconnect_dvr_ll.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_dvr_videolist, null);
		initGridview(view);
		regeistWifiUDPListener();
		return view;
	}
	
	GridView video_gridview;
	private void initGridview(View view){
		video_gridview = (GridView) view.findViewById(R.id.video_gridview);
		video_gridview.setOnItemClickListener(this);
		
		// The reconnect button casts the host activity to DVRMainActivity, so this fragment only
		// works inside that activity.
		reconnect_dvr_ll=view.findViewById(R.id.reconnect_dvr_ll);
		view.findViewById(R.id.reconnect_dvr_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DVRMainActivity)getActivity()).connectDVR();
			}
		});
	}
	View reconnect_dvr_ll;
	/**
	 * Posted to the panel's queue so listener threads can call it; the panel and the grid are
	 * always swapped together.
	 */
	private void showReConnectView(){
		reconnect_dvr_ll.post(new Runnable() {
			@Override
			public void run() {
				reconnect_dvr_ll.setVisibility(View.VISIBLE);
				video_gridview.setVisibility(View.GONE);
			}
		});
	}
	
	private void hideReConnectView(){
		reconnect_dvr_ll.post(new Runnable() {
			@Override
			public void run() {
				reconnect_dvr_ll.setVisibility(View.GONE);
				video_gridview.setVisibility(View.VISIBLE);
			}
		});
	}
	
	MsgReceiveListener connectListener;
	MsgReceiveListener formatListener ;
	/**
	 * Both listeners go to the shared UDP service singleton, and onDestroyView removes them again.
	 */
	private void regeistWifiUDPListener(){
		connectListener = new MsgReceiveListener(10) {
			@Override
			public void receive(Object data) {
				// A null reply is ignored without touching the dialog or the views.
				if(data != null){
					try {
						// isVideoTap and videoTapTime come with a successful connect only; a success
						// reply missing either key throws JSONException and shows the reconnect view.
						JSONObject json = new JSONObject((String)data);
						String retCode = json.getString("retCode");
						if("0".equals(retCode)){//连接成功
							DVRSettings.isVideoTap=json.getBoolean("isVideoTap");
							int videoTapTime=json.getInt("videoTapTime");
							// The segment time is stored under the key "segments_videoTapTime"
							// through ConfigurationData.
							ConfigurationData.saveSpDataInt(getActivity(), "segments_videoTapTime", videoTapTime);
							DVRMainActivity.hasConnecDVR = true;
							// The progress dialog is left open here; the listing callback in
							// updateFTPFileList closes it.
							sendDvrHeartBat();
							hideReConnectView();
							updateFTPFileList();
						}else if("8".equals(retCode)){//不支持行车记录仪
							toast("您的CarPro不支持行车记录仪");
							closeProgressDialog();
							DVRMainActivity.hasConnecDVR = false;
							showReConnectView();
						}else if("10".equals(retCode)){//正在拷贝音乐
							closeProgressDialog();
							toast("CarPro正在拷贝音乐请稍候重试");
							DVRMainActivity.hasConnecDVR = false;
							showReConnectView();
						}else{
							// Any other code, for example "3", takes this generic failure path.
							closeProgressDialog();
							toast("连接行车记录仪失败");
							DVRMainActivity.hasConnecDVR = false;
							showReConnectView();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						closeProgressDialog();
						showReConnectView();
					}
				}
			}
		};
		WifiServiceManager.getInstance().getUdpService().regeistListener(connectListener );
		
		//格式化TF卡回调
		formatListener = new MsgReceiveListener(15) {
			@Override
			public void receive(Object data) {
				// The reply is compared as a String; a value outside "0", "1", "6" and "7" only
				// closes the dialog, with no toast.
				closeProgressDialog();
				if("0".equals(data)){
					toast("格式TF卡成功");
				}else if("1".equals(data)){
					toast("格式TF卡失败");
				}else if("6".equals(data)){
					toast("请先断开连接");
				}else if("7".equals(data)){
					toast("请先关闭录像");
				}
			}
		};
		WifiServiceManager.getInstance().getUdpService().regeistListener(formatListener );
	}
	
	private TimerTask heartBatTask;
	private Timer heartBatTimer;
	/**
	 * The Timer is reused and any earlier task is cancelled, so repeated successful connects leave
	 * one task running. The first beat goes after 1000 ms and the rest every 3000 ms, on the
	 * Timer's thread.
	 */
	protected void sendDvrHeartBat() {
		if(heartBatTimer == null){
			heartBatTimer = new Timer();
		}
		if(heartBatTask != null){
			heartBatTask.cancel();
		}
		heartBatTask = new TimerTask() {
			@Override
			public void run() {
				WifiServiceManager.getInstance().getUdpService().sendDvrHeartBat(new UdpRequestCallback() {
					@Override
					public void succ() {
						// Resetting on success makes the count the number of consecutive failures.
						heartbatFailCount = 0;
					}
					@Override
					public void faill() {
						heartbatFailCount ++;
					}
				});
			}
		};
		heartBatTimer.schedule(heartBatTask, 1000, 3*1000);
	}
	

	public int heartbatFailCount;
	
	FileListAdapter adapter ;
	/**
	 * Builds a new group list on each call. Null files give an empty list, without even the lock
	 * tile, which clears the grid. A name whose text before its last underscore does not parse as
	 * yyyy_MMdd_HHmmss throws ParseException and aborts the whole list.
	 */
	public void initVideoList(FTPFile[] files) throws ParseException{
		final ArrayList<VideoChildInfo> fileInfoList = new ArrayList<VideoChildInfo>();
		if(files != null){
			
			// One timestamp is read up front, so every file is judged against the same moment.
			long currentTimes = System.currentTimeMillis();
			SimpleDateFormat format = new SimpleDateFormat("yyyy_MMdd_HHmmss");
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
			// hasRO is cleared on every refresh, so a folder that no longer holds "RO" stops the
			// lock fetch.
			hasRO = false;
			for (FTPFile f : files){
				if(f != null){
					String name = f.getName();
					if(name.equals("RO")){
						hasRO = true;
						continue;
					}
					if(!name.contains("_")){//视频文件都包含_,过滤其他文件
						continue;
					}
					// For a name "X_Y_Z.MP4" the prefix is "X_Y", the part before the last
					// underscore.
					String dateStr = name.substring(0,name.lastIndexOf("_"));
					Date date = format.parse(dateStr);
					
					//分类
					String ymd ;
					int type = 0;
					// 900000 ms is 15 minutes. A file 10 minutes old gives 600000 and joins the
					// recent group as type 2. A file 20 minutes old gives 1200000 and gets a
					// yyyy-MM-dd label as type 0. A timestamp in the future gives a negative
					// difference and also counts as recent.
					if(currentTimes - date.getTime() < 900000){//最近15分钟
						ymd = "最近15分钟";
						type = 2;
					}else {//按年月日分类
						ymd = dayFormat.format(date);
					}
					VideoChildInfo chileInfo = null;
					//分类
					int listSize = fileInfoList.size();
					// The search is linear by label, so files with the same label merge into the
					// first group that had it.
					for(int i = 0;i<listSize;i++){//遍历所有目录，是否存在
						VideoChildInfo temp = fileInfoList.get(i);
						if(ymd.equals(temp.name)){
							chileInfo = temp;
							break;
						}
					}
					if(chileInfo == null){//如果不存在,就新建一个
						chileInfo = new VideoChildInfo();
						chileInfo.type = type;
						chileInfo.name = ymd;
						fileInfoList.add(chileInfo);
					}
					//把文件对象添加到列表
					FileInfo info = new FileInfo();
					// Only type, name and size are copied into FileInfo.
					info.setType(f.getType());
					info.setName(f.getName());
					info.setSize(f.getSize());
					
					chileInfo.fileList.add(info);
				}
			}
			//添加紧急锁定碓,先添加一个空，点击的时候，再获取列表
			VideoChildInfo chileInfo = new VideoChildInfo() ;
			// The lock tile is appended with an empty fileList; onItemClick fills it on demand.
			chileInfo.type = 1;
			chileInfo.name ="紧急锁定";
			fileInfoList.add(chileInfo);
			
			//排序
			Collections.sort(fileInfoList,new Comparator<VideoChildInfo>() {

				@Override
				public int compare(VideoChildInfo lhs, VideoChildInfo rhs) {
					// Only the sign of the result counts. Type 2 sorts before types 0 and 1, and
					// type 1 sorts after everything. Two type-0 tiles compare by label, and
					// zero-padded yyyy-MM-dd labels put older days first.
					int res = Integer.MAX_VALUE;
					if(lhs.type == 2 && rhs.type == 0 ){
						res = Integer.MIN_VALUE;
					}else if(lhs.type == 2 && rhs.type == 1 ){
						res = Integer.MIN_VALUE;
					}else if(lhs.type == 1 ){//紧急锁定 
						res = Integer.MAX_VALUE;
					}else if(lhs.type == 0 && rhs.type == 2 ){
						res = Integer.MAX_VALUE;
					}else if(lhs.type == 0 && rhs.type == 1 ){
						res = Integer.MIN_VALUE;
					}else{
						res = lhs.name.compareTo(rhs.name);
					}
					return res;
				}
			});
		}
		//显示到list
		video_gridview.post(new Runnable() {
			@Override
			public void run() {
				// The adapter is created once and reused; setDatas copies the new list into the
				// adapter's own list.
				if(adapter == null){
					adapter = new FileListAdapter();
					video_gridview.setAdapter(adapter);
				}
				adapter.setDatas(fileInfoList);
			}
		});
	}
	
	/**
	 * Posting lets callback threads show toasts; it needs video_gridview to be set already.
	 */
	public void toast(final String msg){
		video_gridview.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	boolean hasRO;
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,final long id) {
		//目录被点击,进入二级目录
		final VideoChildInfo fileChildInfo = (VideoChildInfo) parent.getItemAtPosition(position);
		// hasRO reflects the last listing: the lock files are fetched only if that listing
		// contained an "RO" entry.
		if(fileChildInfo.type == 1){//紧急锁定
			if(hasRO){
				ToolUtils.showProgress(getActivity(), "正在获取紧急锁定录像");
				WifiServiceManager.getInstance().getUdpService().getDVRFileList("RO", new FtpRequestCallBack() {
					@Override
					public void callback(int code, Object data) {
						closeProgressDialog();
						// A non-zero code shows the failure toast; code 0 with data that is not an
						// FTPFile[] only closes the dialog.
						if(code==0){
							if(data != null && data instanceof FTPFile[]){
								FTPFile[] files = (FTPFile[]) data;
								int size = files.length;
								// The tile's list is cleared before it is refilled, so repeated
								// taps do not duplicate entries.
								fileChildInfo.fileList.clear();
								for (int i = 0; i < size; i++) {
									FTPFile f = files[i];
									FileInfo info = new FileInfo();
									info.setType(f.getType());
									info.setName(f.getName());
									info.setSize(f.getSize());
									fileChildInfo.fileList.add(info);
								}
								// An empty lock folder shows a toast and calls changeDirectoryUp;
								// a non-empty one opens the child screen without it.
								if(fileChildInfo.fileList.size()==0){
									toast("当前没有紧急锁定录像");
									WifiServiceManager.getInstance().getUdpService().changeDirectoryUp();
									
								}else{
									Intent intent = new Intent(getActivity(), VideoChildListActivity.class);
									intent.putExtra("title_name", fileChildInfo.name);
									intent.putExtra("filinfo_list_type", fileChildInfo.type);
									// The files go as a Parcelable list, which requires FileInfo
									// to be Parcelable.
									intent.putParcelableArrayListExtra("filinfo_list", fileChildInfo.fileList);
									startActivity(intent);
								}
							}
						}else{
							toast("获取紧急锁定录像失败");
						}
					}
				});
			}else{
				toast("当前没有紧急锁定录像");
			}
		}else{
			// Day and recent tiles already carry their files from initVideoList, so they open at
			// once with the same extras.
			Intent intent = new Intent(getActivity(), VideoChildListActivity.class);
			intent.putExtra("title_name", fileChildInfo.name);
			intent.putExtra("filinfo_list_type", fileChildInfo.type);
			intent.putParcelableArrayListExtra("filinfo_list", fileChildInfo.fileList);
			startActivity(intent);
		}
	}
	
	

	private void closeProgressDialog(){
		video_gridview.post(new Runnable() {
			@Override
			public void run() {
				ToolUtils.closeProgress();
			}
		});
	}
	
	public void updateFTPFileList(){//更新FTP文件列表到UI
		//通知更新录像
		video_gridview.post(new Runnable() {
			@Override
			public void run() {
				// The broadcast is posted, then the listing is requested; initVideoList runs
				// inside the callback.
				getActivity().sendBroadcast(new Intent("com.gardavel.action.CARPRO_CONNECT_DVR"));
			}
		});
		
		// A ParseException in the callback is only printed, so the grid keeps its previous
		// contents.
		WifiServiceManager.getInstance().getUdpService().getDVRFileList("/udisk/CARDV/MOVIE", new FtpRequestCallBack() {
			@Override
			public void callback(int code, Object data) {
				closeProgressDialog();//关闭进度条
				if(code==0){
					if(data != null && data instanceof FTPFile[]){
						FTPFile[] files = (FTPFile[]) data;
						try {
							initVideoList(files); 
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						
					}
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		// Both listeners are removed and the heartbeat stopped, so no callback posts into this
		// destroyed view.
		super.onDestroyView();
		WifiServiceManager.getInstance().getUdpService().unRegeistListener(connectListener );
		WifiServiceManager.getInstance().getUdpService().unRegeistListener(formatListener );
		cancelHeartBat();
	}
	
	/**
	 * The task is cancelled before the Timer is discarded; sendDvrHeartBat then builds a fresh
	 * Timer.
	 */
	public void cancelHeartBat(){
		if(heartBatTask != null)
			heartBatTask.cancel();
		if(heartBatTimer != null){
			heartBatTimer.cancel();
			//已取消的Timer不能再调度，下次重新创建
			heartBatTimer = null;
		}
	}
	
	//适配器，UI显示
	class FileListAdapter extends BaseAdapter{
		/**
		 * Holds its own copy of the groups, which setDatas replaces as a whole.
		 */
		ArrayList<VideoChildInfo> fileInfoList = new ArrayList<VideoChildInfo>();
		
		public void setDatas(ArrayList<VideoChildInfo> datas){
			fileInfoList.clear();
			fileInfoList.addAll(datas);
			notifyDataSetChanged();
		}
		
		public void removeItem(int position){
			fileInfoList.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return fileInfoList.size();
		}

		@Override
		public VideoChildInfo getItem(int position) {
			return fileInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item id is 0; onItemClick looks items up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused, and its views are looked up again on every call.
			if(view == null){
				view = getActivity().getLayoutInflater().inflate(R.layout.dvr_videolist_item, null);
			}
			VideoChildInfo info = getItem(position);
			//显示内容
			ImageView bg_ic = ((ImageView)view.findViewById(R.id.bg_ic));
			TextView name = ((TextView)view.findViewById(R.id.name_tv));
			name.setText(getItem(position).name);
			
			ImageView icon = ((ImageView)view.findViewById(R.id.icon_iv));
			// The icon is reset in both branches, so a recycled row never keeps the lock icon on a
			// normal tile.
			if(info.type == 1){//锁定图标
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.ic_lock);
				bg_ic.setImageResource(R.drawable.lock_item_bg);
			}else{
				bg_ic.setImageResource(R.drawable.neartime_item_bg);
				icon.setVisibility(View.GONE);
			}
			
			return view;
		}
	}
}
