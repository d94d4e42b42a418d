/*
 * Shows and changes dash-cam settings through the UDP service held by WifiServiceManager: a
 * recording switch, a segment-length picker, a connect/disconnect row and TF-card formatting. User
 * actions send UDP requests whose send callbacks only show a progress dialog or a send-failure
 * toast. The outcome arrives later through two MsgReceiveListener objects, which are registered in
 * onCreate and removed in onDestroy. Connection state is read from DVRMainActivity.hasConnecDVR
 * and read again whenever a connect or disconnect broadcast arrives. Formatting while connected is
 * a chain: a flag is set, a disconnect is sent, and the later disconnected state starts the
 * format.
 */
package com.gardavel.phone.dvr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.ftp4j.service.WifiServiceManager;
import com.gardavel.phone.R;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.CustomDialog;
import com.gardavel.phone.widget.SelectListDialog;
import com.gardavel.phone.widget.SwitchButton;
import com.gardavel.udp.MsgReceiveListener;
import com.gardavel.udp.UdpRequestCallback;

/**
 * 行车记录仪设置界面
 *
 */
public class DVRSettings extends BaseActivity implements View.OnClickListener
{
    /**
     * Shared by all instances. It becomes true when the device replies "2" to the recording
     * request and false when it replies "4". initSettings checks the switch only while it is
     * false.
     */
    public static boolean isVideoTap = false;

    private TextView connect_dvr_status, segments_time;
    private SwitchButton sw_videotap;
    SelectListDialog timeSelectDialog;
    private MsgReceiveListener videoTapListener, videoTapTimeListener;
    /**
     * Set just before resetVideoTapSwitchButton flips the switch, so the change listener treats
     * that flip as a rollback, clears the flag and sends nothing.
     */
    boolean isResetSwitchVelue ;
    /**
     * Minutes picked in the segment dialog. It is set on selection, before the device answers, and
     * is written to the label and to preferences only when the reply is "0".
     */
    private int currentVideoTapTime;
    /**
     * Pending-format flag. It is set when the user confirms formatting while connected, and
     * connectStatusChanger consumes it on the next disconnected state.
     */
    private boolean isFormatTFCard;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr_settings);

        findViewById(R.id.connect_dvr_ll).setOnClickListener(this);
        findViewById(R.id.rl_segments_time).setOnClickListener(this);
        findViewById(R.id.rl_formattfcard).setOnClickListener(this);

        sw_videotap = (SwitchButton) findViewById(R.id.sw_videotap);
        segments_time = (TextView) findViewById(R.id.segments_time);

        connect_dvr_status = (TextView) findViewById(R.id.connect_dvr_status);

        initTitleBar();
        // Must come after the findViewById calls above, because initSettings uses sw_videotap and
        // segments_time.
        initSettings();

        //监控连接状态改变
        connectStatusChanger();

        //注册广播接收器
        receiver = new DVRReceiver();
        // Exit closes this screen; connect and disconnect refresh the status row and may start a
        // pending format (see DVRReceiver).
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gardavel.action.CARPRO_EXIT_DVR");
        filter.addAction("com.gardavel.action.CARPRO_DISCONNECT_DVR");
        filter.addAction("com.gardavel.action.CARPRO_CONNECT_DVR");
        registerReceiver(receiver, filter);

        // The reply listeners are registered after the views exist, because their callbacks update
        // segments_time and the switch.
        registerDVRListener();
    }

    private DVRReceiver receiver;

    private void initSettings()
    {
        //开关
        if (!isVideoTap)
        {
            // Here a checked switch stands for recording off: it starts checked when isVideoTap is
            // false, and checking it sends "0" and shows the closing message below.
            sw_videotap.setChecked(true);
        }
        sw_videotap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                // Consumes the one-shot rollback flag, so a programmatic revert does not send a
                // new command.
                if (isResetSwitchVelue)
                {
                    isResetSwitchVelue = false;
                    return;
                }

                // Checked sends "0" and unchecked sends "1". The switch stays at its new position
                // unless a failure or "6" reply makes resetVideoTapSwitchButton flip it back.
                String type = isChecked ? "0" : "1";
                WifiServiceManager.getInstance().getUdpService()
                .sendVideoTapSwitch(type, new UdpRequestCallback()
                {

                    @Override
                    public void succ()
                    {
                        // The request has only been sent. The progress dialog stays up until the
                        // listener registered with 13 gets a reply and calls closeProgressDialog.
                        if (isChecked)
                            showProgressDialog("正在关闭录像...");
                        else
                            showProgressDialog("正在打开录像...");
                    }

                    @Override
                    public void faill()
                    {
                        toast("请求发送失败");
                    }
                });
            }
        });

        //录像时长
        currentVideoTapTime = ConfigurationData.readSpDataInt(getApplicationContext(), "segments_videoTapTime", 3);
        // Falls back to 3 minutes when nothing is stored under segments_videoTapTime.
        segments_time.setText(currentVideoTapTime+"分钟");
        timeSelectDialog = new SelectListDialog(this, 100);
        timeSelectDialog.setData(segments_time, getResources().getStringArray(R.array.videotap_times));
        timeSelectDialog.setOnSelectItemClickListener(new SelectListDialog.OnSelectItemClickListener()
        {
            @Override
            public void onSelectItem(CharSequence text, int position)
            {
                // Maps a list index to minutes (0→3, 1→5, 2→10); for example, position 1 sends
                // "5". Any other position keeps the previous minutes, which are still sent below.
                switch (position)
                {
                case 0:
                    currentVideoTapTime = 3;
                    break;
                case 1:
                    currentVideoTapTime = 5;
                    break;
                case 2:
                    currentVideoTapTime = 10;
                    break;
                }

                // Sends at once; the label keeps the old minutes until the reply for 17 is "0".
                modifyVideotapTime(currentVideoTapTime);
            }
        });
    }

    private void registerDVRListener()
    {
        //重力录像监听
        videoTapListener = new MsgReceiveListener(13)
        {

            @Override
            public void receive(Object content)
            {
                // Every reply ends the wait started by the switch's send. Codes other than those
                // below only close the dialog.
                closeProgressDialog();
                if ("2".equals(content))//行车记录仪开始重力录像成功
                {
                    isVideoTap  = true;
                    toast("打开录像成功");
                }
                else if ("3".equals(content))//行车记录仪开始重力录像失败
                {
                    // Failure replies flip the switch back to where it was before the user's
                    // toggle, and no command is resent.
                    resetVideoTapSwitchButton();
                    toast("打开录像失败");
                }
                else if ("4".equals(content))//行车记录仪停止重力录像成功
                {
                    isVideoTap  = false;
                    toast("关闭录像成功");
                }
                else if ("5".equals(content))//行车记录仪停止重力录像失败
                {
                    resetVideoTapSwitchButton();
                    toast("关闭录像失败");
                }
                else if ("6".equals(content))//需先断开连接
                {
                    resetVideoTapSwitchButton();
                    toast("请先断开连接");
                }
            }
        };
        // Added to the shared UDP service; onDestroy removes it, because the singleton would
        // otherwise keep calling into this finished screen.
        WifiServiceManager.getInstance().getUdpService().regeistListener(videoTapListener);

        //录像时长设置监听
        videoTapTimeListener = new MsgReceiveListener(17)
        {

            @Override
            public void receive(Object content)
            {
                // Closes the dialog opened by modifyVideotapTime's succ, whatever the reply code.
                closeProgressDialog();
                if ("0".equals(content))// 设置成功
                {
                    toast("设置录像时长成功");

                    // post queues the label update and the save on the main thread.
                    segments_time.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // Only at this point is the picked value shown and stored. A "1" or
                            // "9" reply leaves both at the previous minutes.
                            segments_time.setText(currentVideoTapTime+"分钟");
                            //保存到配置
                            ConfigurationData.saveSpDataInt(getApplicationContext(), "segments_videoTapTime", currentVideoTapTime);
                        }
                    });
                }
                else if ("1".equals(content))// 设置失败
                {
                    toast("设置录像时长失败");
                }
                else if ("9".equals(content))//非连接记录仪
                {
                    toast("请先连接行车记录仪");
                }
            }
        };
        WifiServiceManager.getInstance().getUdpService().regeistListener(videoTapTimeListener);
    }

    /**
     * 监控连接状态改变
     */
    private void connectStatusChanger()
    {
        // Reads DVRMainActivity's static flag rather than anything in the broadcast, so calls from
        // onCreate and from DVRReceiver behave the same.
        if (DVRMainActivity.hasConnecDVR)
        {
            connect_dvr_status.setText("已连接");
        }
        else
        {
            connect_dvr_status.setText("未连接");

            // A pending format runs only once the device is seen as disconnected.
            if(isFormatTFCard){
                showProgressDialog("正在格式化TF卡...");
                // The format is sent 5000 ms after the disconnected state is seen. The progress
                // dialog shown above covers that wait, and formatTFCard closes it only if the send
                // fails.
                connect_dvr_status.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        formatTFCard();
                    }
                }, 5000);

                // Cleared at once, before the delayed run, so a second disconnect broadcast within
                // those 5 s does not schedule another format.
                isFormatTFCard = false;
            }
        }
    }

    /**
     * 初始化头部导航条
     */
    private void initTitleBar()
    {
        ((TextView) findViewById(R.id.title_tv)).setText("行车记录仪设置");
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * The callbacks only report whether the request went out. The status row changes only when a
     * connect broadcast reaches DVRReceiver.
     */
    private void connectDVR()
    {
        WifiServiceManager.getInstance().getUdpService()
                .sendConnectUDisk(new UdpRequestCallback()
                {
                    @Override
                    public void succ()
                    {
                        showProgressDialog("正在连接...");
                    }

                    @Override
                    public void faill()
                    {
                        toast("发送连接请求失败");
                    }
                });
    }

    /**
     * Confirmed from the connect row or the format flow; in the format flow isFormatTFCard is
     * already true when this runs.
     */
    private void disconnectDVR()
    {
        Log.i(DVRMainActivity.class.getName(),"settings disconnectDVR method invoke");
        WifiServiceManager.getInstance().getUdpService()
                .sendDisConnectUDisk(new UdpRequestCallback()
                {
                    @Override
                    public void succ()
                    {
                        showProgressDialog("正在断开...");
                    }

                    @Override
                    public void faill()
                    {
                        toast("发送断开请求失败");
                    }
                });
    }

    /**
     * Wraps the call in runOnUiThread, so UDP callbacks and reply listeners can call it from any
     * thread.
     */
    private void showProgressDialog(final String msg)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ToolUtils.showProgress(DVRSettings.this, msg);
            }
        });
    }

    /**
     * Same wrapping as showProgressDialog; it closes whatever dialog ToolUtils is showing.
     */
    private void closeProgressDialog()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ToolUtils.closeProgress();
            }
        });
    }

    /**
     * Public and thread-hopping, so every callback here can report results without checking which
     * thread it is on.
     */
    public void toast(final String msg)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_back:
            finish();
            break;

        case R.id.connect_dvr_ll:
            // Clears any pending format, so a plain connect or disconnect from this row cannot
            // start one in connectStatusChanger.
            isFormatTFCard = false;
            if (DVRMainActivity.hasConnecDVR)
            {
                CustomDialog.Builder dialog = new CustomDialog.Builder(this);
                // The negative button carries the ok label and performs the action, while the
                // positive button carries cancel and only dismisses. The format dialogs below use
                // the same layout.
                dialog.setMessage("确定断开连接吗?").setNegativeButton(R.string.ok,
                        new android.content.DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                disconnectDVR();
                            }
                        })
                        .setPositiveButton(R.string.cancel,
                                new android.content.DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                dialog.create().show();
            }
            else
            {
                connectDVR();
            }

            break;

        case R.id.rl_segments_time:

            // The chosen row goes to the listener set in initSettings, which maps it to minutes
            // and sends them.
            timeSelectDialog.showDialog();

            break;

        case R.id.rl_formattfcard:

            // When connected, formatting is deferred: confirming sets isFormatTFCard and
            // disconnects, and connectStatusChanger sends the format after the disconnect
            // broadcast.
            if (DVRMainActivity.hasConnecDVR)
            {
                CustomDialog.Builder dialog = new CustomDialog.Builder(this);
                dialog.setMessage("格式化TF卡需要断开行车记录仪，确定继续吗?").setNegativeButton(R.string.ok,
                        new android.content.DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // Set once the user confirms. connectStatusChanger uses it when the
                                // disconnect broadcast arrives.
                                isFormatTFCard = true;
                                disconnectDVR();
                            }
                        })
                        .setPositiveButton(R.string.cancel,
                                new android.content.DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                dialog.create().show();
            }
            else
            {
                CustomDialog.Builder dialog = new CustomDialog.Builder(this);
                dialog.setMessage("确定要格式化TF卡吗?").setNegativeButton(R.string.ok,
                        new android.content.DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // Already disconnected, so the format is sent at once, without the
                                // 5 s delay.
                                showProgressDialog("正在格式化TF卡...");
                                formatTFCard();
                            }
                        })
                        .setPositiveButton(R.string.cancel,
                                new android.content.DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                dialog.create().show();
            }

            break;

        default:
            break;
        }
    }

    /**
     * Takes minutes as a number and sends them as their decimal string, e.g. 10 → "10". The result
     * arrives through the listener registered with 17.
     */
    private void modifyVideotapTime(final int time)
    {
        WifiServiceManager.getInstance().getUdpService()
                .sendSetVideoSegmentsTime(String.valueOf(time), new UdpRequestCallback()
                {

                    @Override
                    public void succ()
                    {
                        showProgressDialog("正在设置录像时长");
                    }

                    @Override
                    public void faill()
                    {
                        toast("设置录像时长");
                    }
                });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        // Both removals mirror registerDVRListener; the listeners capture this activity.
        WifiServiceManager.getInstance().getUdpService().unRegeistListener(videoTapListener);
        WifiServiceManager.getInstance().getUdpService().unRegeistListener(videoTapTimeListener);
    }



    /**
     * 广播接收器
     */
    class DVRReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Exit closes this screen whatever the connection state.
            if ("com.gardavel.action.CARPRO_EXIT_DVR".equals(action))
            {
                finish();
            }
            else if ("com.gardavel.action.CARPRO_DISCONNECT_DVR".equals(action)||
                                    "com.gardavel.action.CARPRO_CONNECT_DVR".equals(action))
            {
                // Both actions read the shared flag again; a disconnect may also start a pending
                // format.
                connectStatusChanger();
            }
        }
    }

    /**
     * Runs on the main thread. It sets the flag first so the listener ignores the flip, then
     * inverts the current state; for example, a user's fresh check becomes unchecked again.
     */
    private void resetVideoTapSwitchButton(){
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                isResetSwitchVelue = true;
                boolean checked = sw_videotap.isChecked();
                sw_videotap.setChecked(!checked);
            }
        });

    }

    /**
     * 发送格式化TF卡命令
     */
    private void formatTFCard(){
        // Only a send failure is handled here: it closes the progress dialog opened by the caller
        // and reports the error.
        WifiServiceManager.getInstance().getUdpService().sendFormatTFCard(new UdpRequestCallback()
        {

            @Override
            public void succ()
            {

            }

            @Override
            public void faill()
            {
                closeProgressDialog();
                toast("格式化失败");
            }
        });
    }

}
