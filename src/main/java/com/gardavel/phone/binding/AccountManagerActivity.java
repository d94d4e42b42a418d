/*
 * Lets the user finish binding a phone number and terminal serial, which arrive as intent extras,
 * either by a phone-number login or by the sign-in that sendAuthRequest starts in WXEntryActivity.
 * The phone path asks the server to bind the terminal, shows a confirmation dialog and then logs
 * in. The other path sets wechatBind and waits. Both paths meet in LoginReceiver, which onCreate
 * registers and onDestroy removes. It reads the shared wechatBind flag to choose between
 * wechatBindApp and finishing. wechatBindApp writes the returned user id and serial into the user
 * info and then sends the same loginSuccess action itself.
 */
package com.gardavel.phone.binding;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.BindUserInfo;
import com.gardavel.phone.netcenter.entry.BindWechatInfo;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.widget.CustomDialog;
import com.gardavel.phone.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**管理当前账号
 */
public class AccountManagerActivity extends WXEntryActivity implements  View.OnClickListener{
    private static final String TAG = "AccountManagerActivity";
    private Context mContext;

    private Button btn_back;
    private TextView title_tv;

    TextView txt_bind_hud_login_account_content;
    TextView txt_bind_hud_login_psw_content;

    RelativeLayout bind_manager_phone_layout;
    RelativeLayout bind_manager_wechat_layout;

    /**
     * Password taken from the first bind record in the terminalBindUser2 reply. It stays null
     * until that reply arrives, and login uses it when the dialog is confirmed.
     */
    private String password;
   private String verifyCode;
   private String acceptEagreement;

    /**
     * Set just before sendAuthRequest(). LoginReceiver reads it on the next loginSuccess
     * broadcast: true runs wechatBindApp() when that sign-in succeeded, false finishes the screen.
     * It is then cleared; the phone-number login clears it too.
     */
    boolean wechatBind = false;
    int type;
    String sn = null;
    String phoneNum = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account_manager);
        mContext = this;

        // Each extra is null when the caller did not supply it. phoneNum and sn are checked later,
        // while verifyCode and acceptEagreement are passed on unchanged.
        sn = getIntent().getStringExtra("sn");
        phoneNum=getIntent().getStringExtra("phone");
        verifyCode=getIntent().getStringExtra("verify_code");
        acceptEagreement=getIntent().getStringExtra("accept_eagreement");

        Log.i(TAG,"sn:"+sn+"  phoneNum:"+phoneNum);

        // Both click paths move on only through the loginSuccess broadcast, so the receiver must
        // be registered before either path can start.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torteren.action.loginSuccess");
        receiver = new LoginReceiver();
        registerReceiver(receiver, filter);

        initView();
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("管理账户");

        bind_manager_phone_layout = (RelativeLayout) findViewById(R.id.bind_manager_phone_layout);
        bind_manager_wechat_layout = (RelativeLayout) findViewById(R.id.bind_manager_wechat_layout);
        txt_bind_hud_login_account_content = (TextView) findViewById(R.id.txt_bind_hud_login_account_content);
        txt_bind_hud_login_psw_content = (TextView) findViewById(R.id.txt_bind_hud_login_psw_content);

        btn_back.setOnClickListener(this);
        bind_manager_phone_layout.setOnClickListener(this);
        bind_manager_wechat_layout.setOnClickListener(this);
        // The account line shows the phone number from the intent, and a null number leaves it
        // blank.
        txt_bind_hud_login_account_content.setText(phoneNum);
    }

    /**
     * Binds the terminal to mobile on the server. Only the phone check in checkTerminalInfo and a
     * network check gate the request. With no network, a network settings dialog is shown instead.
     */
    public void terminalBindUser2(String sn,final String mobile,String checkCode,String acceptEagreement){
        if(checkTerminalInfo()){
            if(ToolUtils.checkNetwork(this)){
                ToolUtils.hideImputMethode(this);
                HttpNetWorkCenter.getInstance().terminalBindUser2(sn, mobile, checkCode,acceptEagreement, new HttpNetResult() {
                    public void onResult(final int callingId, int reNet, byte[] data) {
                        // Only reNet 238 with non-null data is handled, and any other outcome
                        // returns without a message. A reply that cannot be parsed shows
                        // oper_fail. retCode 0 uses the first record, and any other code shows the
                        // server's message.
                        if (238 == reNet && null != data) {
                            final BindUserInfo mBindUserInfo = BindUserInfo.parseBindUserInfoData(new String(data));
                            if (mBindUserInfo == null){
                                App.showToast(R.string.oper_fail);
                            } else if (mBindUserInfo.retCode==0){
                                ArrayList<BindUserInfo.BindUserItem> mBindUserInfoList = mBindUserInfo.bindUserInfoList;
                                // If retCode is 0 but the list is empty, nothing happens: no
                                // dialog appears and password keeps its old value.
                                if (mBindUserInfoList.size()>0){
                                    BindUserInfo.BindUserItem mBindUserItem = mBindUserInfoList.get(0);
                                    password = mBindUserItem.password;
                                    showBindUserDialog();
                                }
                            } else {
                                App.showToast(mBindUserInfo.message);
                            }
                        }
                    }
                });
            }else{
                ToolUtils.showNetWorkSetDialog(this);
            }
        }
    }

    /**
     * The login result is not returned here. It arrives as the loginSuccess broadcast, whose
     * handler closes this progress dialog. Cancelling the progress dialog requests a logout
     * instead.
     */
    public void login(String userId,String password){
        if (ToolUtils.checkNetwork(this)){
            ToolUtils.hideImputMethode(this);
            ToolUtils.showProgress(this,getResources().getString(R.string.main_logining),
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            HttpNetWorkCenter.getInstance().requestLoginOut(getApplicationContext());
                        }
                    });
            HttpNetWorkCenter.getInstance().requestLogin(userId, password,this);
        }else{
            ToolUtils.showNetWorkSetDialog(this);
        }
    }

    /**
     * The dialog texts are fixed, so the password held in the field is never shown.
     */
    private void showBindUserDialog(){
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_bind_user_info, null);
        TextView nameTv = (TextView) contentView.findViewById(R.id.band_user_name);
        TextView passwordTv = (TextView) contentView.findViewById(R.id.band_user_password);

        nameTv.setText("你已选择使用手机号登录");
        passwordTv.setText("登录密码随后以短信方式发送");

        showBindDialog(this, R.string.terminal_bind_user_info, contentView);
    }

    /**
     * Only a positive button is set. Pressing it logs in with phoneNum and the password from the
     * bind reply, then dismisses the dialog.
     */
    public Dialog showBindDialog(Context context, int resTitle, View v) {
        CustomDialog.Builder dialog = new CustomDialog.Builder(context);
        dialog.setContentView(v);
        dialog.setPositiveButton(R.string.bind_hud_app_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                login(phoneNum,password);
                dialog.dismiss();
            }
        });
        Dialog d = dialog.create();
        d.show();
        return d;
    }

    /**
     * The checks run in order and stop at the first failure: phone present, phone exactly 11
     * characters, serial present, network available. For example, a 10-digit number shows
     * phone_number_err and sends no request.
     */
    private void wechatBindApp(){
        if (phoneNum == null || phoneNum.equals("")){
            App.showToast(getResources().getString(R.string.terminal_bind_mobile));
        } else if (phoneNum.length()!=11){
            App.showToast(getResources().getString(R.string.phone_number_err));
        } else if (sn == null || sn.equals("")){
            App.showToast(getResources().getString(R.string.bind_hud_scan_sn_error));
        } else if (ToolUtils.checkNetwork(this)) {
            ToolUtils.hideImputMethode(this);
            // The request carries the serial, phone and verification code from the intent, plus
            // the application's access key.
            HttpNetWorkCenter.getInstance().appBindWechat(sn, phoneNum,verifyCode,App.mApplication.getBbsAccessKey(), new HttpNetResult() {
                public void onResult(final int callingId, int reNet, byte[] data) {
                    if (238 == reNet && null != data) {
                        DataCenterLog.i(TAG, new String(data));
                        BindWechatInfo mBindWechatInfo = BindWechatInfo.parseBindUserInfoData(new String(data));
                        if(mBindWechatInfo!=null){
                            if (mBindWechatInfo.retCode==0){
                                ArrayList<BindWechatInfo.BindWechatItem> mBindUserInfoList = mBindWechatInfo.bindUserInfoList;
                                // An empty record list ends here silently. Integer.parseInt needs
                                // userId to be a decimal string and throws NumberFormatException
                                // otherwise. The id and serial are stored in the object from
                                // getUserIfo before the broadcast is sent.
                                if (mBindUserInfoList.size()>0){
                                    BindWechatInfo.BindWechatItem mBindWechatItem = mBindUserInfoList.get(0);
                                    String userId = mBindWechatItem.userId;
                                    getUserIfo().userInfo.userid = Integer.parseInt(userId);
                                    getUserIfo().sn = mBindWechatInfo.sn;
                                    DataCenterLog.i(TAG,"userId:"+userId+"  mBindUserInfo.sn:"+mBindWechatInfo.sn);
                                    Intent intent = new Intent(
                                            "com.torteren.action.loginSuccess");
                                    // setPackage keeps the broadcast inside this app. This
                                    // activity's own LoginReceiver also gets it, and because
                                    // wechatBind is already cleared by then, it takes the finish
                                    // branch.
                                    intent.setPackage(getPackageName());
                                    intent.putExtra("userId", Integer.parseInt(userId));
                                    sendBroadcast(intent);

                                    DataCenterLog.i(TAG, "微信绑定成功");
                                    finish();
                                }
                            } else {
                                App.showToast(mBindWechatInfo.message);
                            }
                        }
                    }
                }
            });
        }else{
            ToolUtils.showNetWorkSetDialog(this);
        }
    }

    /**
     * Only the phone number is checked. A null or empty value shows terminal_bind_mobile and
     * returns false.
     */
    private boolean checkTerminalInfo(){
        boolean isOK = true;
        String nullPrompt = "";
        if (phoneNum == null || phoneNum.equals("")){
            nullPrompt = getResources().getString(R.string.terminal_bind_mobile);
            isOK = false;
        }

        if (!isOK){
            App.showToast(nullPrompt);
        }
        return isOK;
    }
    /**
     * Returns null for an empty string, malformed JSON, or JSON that lacks any of data, retCode,
     * message or page. Each get call throws JSONException when its key is missing.
     */
    public ResultInfo parseResultData(String result) {
        ResultInfo resultInfo = null;
        if (TextUtils.isEmpty(result))
            return null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            resultInfo = new AccountManagerActivity.ResultInfo();
            resultInfo.data = jsonObject.getString("data");
            resultInfo.retCode=jsonObject.getInt("retCode");
            resultInfo.message=jsonObject.getString("message");
            resultInfo.page=jsonObject.getString("page");

        } catch (JSONException e) {
            e.printStackTrace();
            resultInfo = null;
        }
        return resultInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bind_manager_phone_layout: //手机号登录
                wechatBind = false; // a WeChat sign-in the user cancelled binds nothing
                terminalBindUser2(sn,phoneNum,verifyCode,acceptEagreement);
                break;
            case R.id.bind_manager_wechat_layout://微信登录
                wechatBind = true;
                sendAuthRequest();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Plain holder for the four top-level fields that parseResultData reads.
     */
    class ResultInfo {
        public int retCode;// "retCode": 0,
        public String message;// "message": "",
        public String data;
        public String page;
    }
    LoginReceiver receiver;

    /**
     * 接收广播
     */
    class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.torteren.action.loginSuccess".equals(action)) {
                Log.i(TAG, "DataCenterService.PHONE_LOGIN_SUCC_ACTION!!!");
                // The progress dialog from login is closed on every loginSuccess, whichever path
                // started it.
                ToolUtils.closeProgress();
                if (wechatBind) {
                    if (intent.getIntExtra("userId", -1) >= 0) { // a refused WeChat sign-in binds nothing
                        wechatBindApp();
                    }
                    // Clearing the flag here matters. onReceive runs on the main thread, so the
                    // loginSuccess that wechatBindApp sends can only be handled after this method
                    // returns. That broadcast then finishes the screen instead of starting a
                    // second bind.
                    wechatBind = false;
                } else {
                    // A phone-number login, or any loginSuccess while no sign-in bind is pending,
                    // closes this screen.
                    finish();
                }
            }
        }
    }
}
