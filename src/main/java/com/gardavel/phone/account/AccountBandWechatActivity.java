/*
 * Lets the user link a WeChat identity to the signed-in account and shows that account's avatar
 * and nickname. onCreate sets up the title bar, then reads band_type from the launching Intent to
 * pick which panel is shown, then fills the profile views from the user object returned by
 * getUserIfo. Both the bind button and a band_type of 0 at start-up check the stored login_type.
 * Account logins go through sendAuthRequest from the WXEntryActivity parent, and other logins call
 * userBindWechat with the stored credentials. A successful bind writes the returned user id and sn
 * into the shared user object, broadcasts com.torteren.action.loginSuccess and closes the screen.
 */
package com.gardavel.phone.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.datacenter.aidl.HttpParam;
import com.torteren.datacenter.entity.UserLoginACK;
import com.torteren.datacenter.utils.DataCenterLog;
import com.squareup.picasso.Picasso;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.netcenter.entry.BindWechatInfo;
import com.gardavel.phone.tools.ConfigurationData;
import com.gardavel.phone.tools.TagDefine;
import com.gardavel.phone.wxapi.WXCallback;
import com.gardavel.phone.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBandWechatActivity extends WXEntryActivity implements View.OnClickListener, WXCallback {
    /**
     * Filled by initUserInfo from getUserIfo, and stays null when no user is available.
     */
    UserLoginACK userACK;

    LinearLayout account_bind_wechat_trip;
    RelativeLayout account_bind_wechat_layout;
    ImageView account_img_device_bind_wechat;
    TextView account_txt_device_bind_wechat;
    Button account_bind_wechat_btn;

    List<HttpParam> params = new ArrayList<HttpParam>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_band_wechat);

        initTitleBar();

        if (getUserIfo() != null) {
            Log.i("AccountSecureActivity", "AccountBandWechatActivity userid:" + getUserIfo().userInfo.userid + "  mobileno:" + getUserIfo().userInfo.mobileno);
        }

        // A missing extra reads as 0. setUpView treats 101 as the profile layout and every other
        // value as the prompt layout.
        int band_type = getIntent().getIntExtra("band_type", 0);

        // Must run before initUserInfo, which writes into the image and text views that setUpView
        // looks up. Reversing the order would leave those fields null.
        setUpView(band_type);

        initUserInfo();

        // Authorization starts at once only for band_type 0 with a stored login_type of
        // LOGIN_TYPE_ACCOUNT. A missing preference reads as LOGIN_TYPE_WX, so nothing starts
        // automatically in that case.
        if (band_type == 0)
        {
            int login_type = ConfigurationData.readSpDataInt(this, "login_type", TagDefine.LOGIN_TYPE_WX);
            if (login_type == TagDefine.LOGIN_TYPE_ACCOUNT)
                sendAuthRequest();
        }
    }

    private void setUpView(int band_type) {
        account_bind_wechat_trip = (LinearLayout) findViewById(R.id.account_bind_wechat_trip);
        account_bind_wechat_layout = (RelativeLayout) findViewById(R.id.account_bind_wechat_layout);
        account_img_device_bind_wechat = (ImageView) findViewById(R.id.account_img_device_bind_wechat);
        account_txt_device_bind_wechat = (TextView) findViewById(R.id.account_txt_device_bind_wechat);
        account_bind_wechat_btn = (Button) findViewById(R.id.account_bind_wechat_btn);

        account_bind_wechat_btn.setOnClickListener(this);

        // For example, band_type 101 hides the trip prompt and shows the profile row. Band_type 0
        // or any other value does the reverse, so exactly one of the two panels is visible.
        if (band_type == 101)
        {
            account_bind_wechat_trip.setVisibility(View.GONE);
            account_bind_wechat_layout.setVisibility(View.VISIBLE);
        } else
        {
            account_bind_wechat_trip.setVisibility(View.VISIBLE);
            account_bind_wechat_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when a user object exists and its userid is nonzero. The avatar is loaded
     * asynchronously by Picasso, so the method returns before the image arrives.
     */
    public boolean initUserInfo()//初始化登陆信息
    {
        boolean islogin_success = false;
        userACK = getUserIfo();
        if (userACK != null) {
            Log.i("AccountSecureActivity", "userACK.userInfo.photoid:" + userACK.userInfo.photoid);
            // An empty photoid skips loading, so the image keeps whatever the layout defines. A
            // failed load swaps in photo_default.
            if (!TextUtils.isEmpty(userACK.userInfo.photoid)) {
                Picasso.with(this).load(userACK.userInfo.photoid)
                        .into(account_img_device_bind_wechat, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                account_img_device_bind_wechat.setImageResource(R.drawable.photo_default);
                            }
                        });
            }
            account_txt_device_bind_wechat.setText(userACK.userInfo.nickname);
            if (userACK.userInfo.userid != 0) {
                islogin_success = true;
            }
        }
        return islogin_success;
    }

    private void initTitleBar() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountBandWechatActivity.this.finish();
            }
        });
        TextView txt = (TextView) findViewById(R.id.title_tv);
        txt.setText(R.string.account_manage_band_wechat);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_bind_wechat_btn:
                // Same default as in onCreate: without a stored value the click goes to
                // userBindWechat, not to sendAuthRequest.
                int login_type = ConfigurationData.readSpDataInt(this, "login_type", TagDefine.LOGIN_TYPE_WX);
                if (login_type == TagDefine.LOGIN_TYPE_ACCOUNT)
                {
                    sendAuthRequest();
                } else {
                    userBindWechat();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is called, and the key is still passed to the superclass so its default handling
        // also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the four fields that parseResultData reads from a server reply.
     */
    class ResultInfo {
        public int retCode;
        public String message;
        public String data;
        public String page;
    }

    @Override
    public void wxAuthSucc(String access_token, String openid) {
    }

    @Override
    public void wxAuthFail(int errCode) {
        Toast.makeText(getApplicationContext(), "微信登录失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the "account" and "password" preferences, which are null when absent, and sends them
     * with the BBS access key. The callback acts only on a ret_result of 238 with a non-null body
     * and ignores every other outcome silently.
     */
    private void userBindWechat() {
        String mobileno = ConfigurationData.readSpDataString(getApplicationContext(), "account", null);
        String password = ConfigurationData.readSpDataString(getApplicationContext(), "password", null);
        HttpNetWorkCenter.getInstance().userBindWechat(mobileno, password, App.mApplication.getBbsAccessKey(), new HttpNetResult() {

            @Override
            public void onResult(int command_id, int ret_result, byte[] json_data) {
                if (238 == ret_result) {
                    if (null != json_data) {
                        DataCenterLog.i("AccountSecureActivity", new String(json_data));
                        BindWechatInfo mBindWechatInfo = BindWechatInfo.parseBindUserInfoData(new String(json_data));
                        // A null parse result gives no feedback at all. A nonzero retCode shows
                        // the server's message instead.
                        if (mBindWechatInfo != null) {
                            if (mBindWechatInfo.retCode == 0) {
                                ArrayList<BindWechatInfo.BindWechatItem> mBindUserInfoList = mBindWechatInfo.bindUserInfoList;
                                // Only the first bound entry is used. An empty list still reaches
                                // the success toast but changes neither the user object nor the
                                // screen.
                                if (mBindUserInfoList.size() > 0) {
                                    BindWechatInfo.BindWechatItem mBindWechatItem = mBindUserInfoList.get(0);
                                    String userId = mBindWechatItem.userId;
                                    // userId must be a decimal integer string; Integer.parseInt
                                    // throws NumberFormatException otherwise. The id and sn are
                                    // written into the object returned by getUserIfo, so later
                                    // callers see the new values.
                                    getUserIfo().userInfo.userid = Integer.parseInt(userId);
                                    getUserIfo().sn = mBindWechatInfo.sn;
                                    DataCenterLog.i("AccountSecureActivity", "userId:" + userId + "  mBindUserInfo.sn:" + mBindWechatInfo.sn);
                                    //通知绑定结果
                                    Intent account_bind_manageIntent = new Intent("com.torteren.action.loginSuccess");
                                    // The broadcast carries the same id, parsed again, as an int
                                    // extra under "userId".
                                    account_bind_manageIntent.putExtra("userId", Integer.parseInt(userId));
                                    sendBroadcast(account_bind_manageIntent);
                                    finish();
                                }
                                // Shown whenever retCode is 0, including after finish has already
                                // been requested above.
                                App.showToast("绑定成功");
                            } else {
                                App.showToast(mBindWechatInfo.message);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 解析服务端返回json数据
     *
     * @return ResultInfo
     */
    public ResultInfo parseResultData(String result) {
        // Returns null for null or empty input. It also returns null when the reply lacks any of
        // data, retCode, message or page, because getString and getInt throw JSONException for a
        // missing key and the catch discards the partial object.
        if (TextUtils.isEmpty(result))
            return null;
        JSONObject jsonObject = null;
        ResultInfo resultInfo = null;
        try {
            jsonObject = new JSONObject(result);
            resultInfo = new ResultInfo();
            resultInfo.data = jsonObject.getString("data");
            resultInfo.retCode = jsonObject.getInt("retCode");
            resultInfo.message = jsonObject.getString("message");
            resultInfo.page = jsonObject.getString("page");

        } catch (JSONException e) {
            e.printStackTrace();
            resultInfo = null;
        }
        return resultInfo;
    }
}
