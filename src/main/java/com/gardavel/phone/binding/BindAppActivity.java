/*
 * Binds an existing phone-and-password account to the user held by the inherited WXEntryActivity.
 * On start it fills the phone field from the intent extra and shows the avatar and nickname from
 * getUserIfo. The confirm button checks the fields and sends them with the application's access
 * key. On a successful reply it writes the returned user id and serial into the user info,
 * broadcasts loginSuccess inside the app and closes.
 */
package com.gardavel.phone.binding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteren.datacenter.entity.UserLoginACK;
import com.torteren.datacenter.utils.DataCenterLog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.BindWechatInfo;
import com.gardavel.phone.tools.ToolUtils;
import com.gardavel.phone.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAppActivity extends WXEntryActivity implements  View.OnClickListener{
    public static final String TAG = "BindAppActivity";
    private Context mContext;

    private Button btn_back;
    private Button btn_bind_app_ok;
    private TextView title_tv;

    EditText txt_app_phone;
    EditText txt_app_password;

    ImageView img_app_bind_wechat;
    TextView txt_app_bind_wechat_name;
    
    /**
     * Starts as the phone intent extra, and each confirm press replaces it with the field's
     * current text.
     */
    private String phoneNum = null;
    private String password = null;
    
    

    /**
     * Taken from getUserIfo in initUserInfo. When it is null, the avatar and name views keep their
     * layout defaults.
     */
    UserLoginACK userACK;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_app);
        mContext = this;
        phoneNum = getIntent().getStringExtra("phone");
        initView();
        
        initUserInfo();
    }

    private void initView() {
        txt_app_phone = (EditText) findViewById(R.id.txt_app_phone);
        txt_app_password = (EditText) findViewById(R.id.txt_app_password);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_bind_app_ok = (Button) findViewById(R.id.btn_bind_app_ok);
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("绑定CarPro APP账号");

        img_app_bind_wechat = (ImageView) findViewById(R.id.img_app_bind_wechat);
        txt_app_bind_wechat_name = (TextView) findViewById(R.id.txt_app_bind_wechat_name);

        btn_back.setOnClickListener(this);
        btn_bind_app_ok.setOnClickListener(this);
        
        txt_app_phone.setText(phoneNum);
    }

    /**
     * Returns true only when user info exists and its userid is not zero. A null userACK leaves
     * the views untouched and returns false.
     */
    public boolean initUserInfo(){
        userACK = getUserIfo();
        boolean ret = false;
        if (userACK != null) {
            // The avatar loads from photoid in the background, and a load error puts the default
            // photo in its place. An empty photoid skips the load, so the layout's image stays.
            if (!TextUtils.isEmpty(userACK.userInfo.photoid)) {
                Picasso.with(getApplicationContext()).load(userACK.userInfo.photoid).into(img_app_bind_wechat,new Callback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        img_app_bind_wechat.setImageResource(R.drawable.photo_default);
                    }
                });
            }
            txt_app_bind_wechat_name.setText(userACK.userInfo.nickname);
            if (userACK.userInfo.userid != 0){
                ret = true;
            }
        }
        return ret;
    }


    /**
     * Returns null for empty input, malformed JSON, or a missing data, retCode, message or page
     * key, since each get call throws JSONException in that case.
     */
    public ResultInfo parseResultData(String result) {
        ResultInfo resultInfo = null;
        if (TextUtils.isEmpty(result))
            return null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            resultInfo = new BindAppActivity.ResultInfo();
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
            case R.id.btn_bind_app_ok:
                // Both values are read fresh from the fields, so edits to the prefilled phone
                // number take effect. Checks stop at the first failure: empty phone, length other
                // than 11, empty password, then no network. For example, a 12-character number
                // shows phone_number_err and nothing is sent.
                password = txt_app_password.getText().toString();
                phoneNum = txt_app_phone.getText().toString();
                if (phoneNum == null || phoneNum.equals("")){
                    App.showToast(getResources().getString(R.string.terminal_bind_mobile));
                } else if (phoneNum.length()!=11){
                    App.showToast(getResources().getString(R.string.phone_number_err));
                } else if (password == null || password.equals("")){
                    App.showToast(getResources().getString(R.string.bind_app_psw_not_null));
                } else if (ToolUtils.checkNetwork(this)) {
                    ToolUtils.hideImputMethode(this);
                    HttpNetWorkCenter.getInstance().userBindWechat(phoneNum, password, App.mApplication.getBbsAccessKey(),new HttpNetResult() {
                        public void onResult(final int callingId, int reNet, byte[] data) {
                            // A reply other than reNet 238 with data, a reply that cannot be
                            // parsed, or an empty record list ends silently. A non-zero retCode
                            // shows the server's message.
                            if (238 == reNet && null != data) {
                                DataCenterLog.i(TAG, new String(data));
                                BindWechatInfo mBindWechatInfo = BindWechatInfo.parseBindUserInfoData(new String(data));
                                if(mBindWechatInfo!=null){
                                    if (mBindWechatInfo.retCode==0){
                                        ArrayList<BindWechatInfo.BindWechatItem> mBindUserInfoList = mBindWechatInfo.bindUserInfoList;
                                        if (mBindUserInfoList.size()>0){
                                            BindWechatInfo.BindWechatItem mBindWechatItem = mBindUserInfoList.get(0);
                                            String userId = mBindWechatItem.userId;
                                            // Integer.parseInt needs userId to be a decimal string
                                            // and throws NumberFormatException otherwise. The id
                                            // and serial are stored before the broadcast goes out.
                                            getUserIfo().userInfo.userid = Integer.parseInt(userId);
                                            getUserIfo().sn = mBindWechatInfo.sn;
                                            DataCenterLog.i(TAG,"userId:"+userId+"  mBindUserInfo.sn:"+mBindWechatInfo.sn);
                                            Intent intent = new Intent(
                                                    "com.torteren.action.loginSuccess");
                                            // setPackage limits the loginSuccess broadcast to
                                            // receivers in this app.
                                            intent.setPackage(getPackageName());
                                            intent.putExtra("userId", Integer.parseInt(userId));
                                            sendBroadcast(intent);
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
                break;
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
}
