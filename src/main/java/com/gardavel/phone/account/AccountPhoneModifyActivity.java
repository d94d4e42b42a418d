/*
 * Changes the account's phone number in two steps: request an SMS code for the new number, then
 * submit the old number, the new number and a four-character code. Clicking
 * account_modify_phone_btn swaps the intro panel for the entry panel. The verify button calls
 * verifyMobile, which on retCode 0 disables the button and runs a once-per-second countdown posted
 * on it. The confirm button joins the four code boxes and calls updUserPhone. Both requests parse
 * replies with parseResultData and act only on a ret_result of 238. Focus moves forward across the
 * code boxes through EditTextChangeWatcher and backward through keyListener, with each box's
 * integer tag as its 1-based position.
 */
package com.gardavel.phone.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.datacenter.aidl.HttpParam;
import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.R;
import com.gardavel.phone.app.App;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.home.MainActivity;
import com.gardavel.phone.netcenter.HttpNetResult;
import com.gardavel.phone.netcenter.HttpNetWorkCenter;
import com.gardavel.phone.tools.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPhoneModifyActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout account_modify_phone_trip;
    LinearLayout account_modify_phone_fun;
    TextView account_phone_show;
    Button account_secure_modify_phone_no_sure;
    Button txt_modify_phone_verify;
    Button account_modify_phone_btn;
    EditText account_manage_your_phone;
    EditText modify_phone_verify_input1;
    EditText modify_phone_verify_input2;
    EditText modify_phone_verify_input3;
    EditText modify_phone_verify_input4;
    /**
     * Captured once in setUpView from getUserIfo. Stays null when no user is available and is sent
     * to updUserPhone as it stands.
     */
    String oldPhoneNum = null;
    /**
     * Overwritten from the phone input on every verify or confirm click, so the confirmed number
     * can differ from the one that received the code.
     */
    String newPhoneNum = null;
    List<HttpParam> params = new ArrayList<HttpParam>();

    /**
     * The most recent countdown. clearReVerifyTimer reads it to cancel pending callbacks.
     */
    Runnable reSendRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_modify_phone);
        initTitleBar();
        setUpView();
    }

    private void setUpView() {
        account_modify_phone_trip = (LinearLayout) findViewById(R.id.account_modify_phone_trip);
        account_modify_phone_fun = (LinearLayout) findViewById(R.id.account_modify_phone_fun);
        account_phone_show = (TextView) findViewById(R.id.account_phone_show);
        account_secure_modify_phone_no_sure = (Button) findViewById(R.id.account_secure_modify_phone_no_sure);
        txt_modify_phone_verify = (Button) findViewById(R.id.txt_modify_phone_verify);
        account_modify_phone_btn = (Button) findViewById(R.id.account_modify_phone_btn);
        account_manage_your_phone = (EditText) findViewById(R.id.account_manage_your_phone);
        account_secure_modify_phone_no_sure.setOnClickListener(this);
        txt_modify_phone_verify.setOnClickListener(this);
        account_modify_phone_btn.setOnClickListener(this);
        modify_phone_verify_input1 = (EditText) findViewById(R.id.modify_phone_verify_input1);
        modify_phone_verify_input2 = (EditText) findViewById(R.id.modify_phone_verify_input2);
        modify_phone_verify_input3 = (EditText) findViewById(R.id.modify_phone_verify_input3);
        modify_phone_verify_input4 = (EditText) findViewById(R.id.modify_phone_verify_input4);
        // Tags 1 to 4 must match the watcher indexes and the cases in getEditTextFromIndex,
        // because keyListener parses the tag back into an int to find the previous box.
        modify_phone_verify_input1.setTag(1);
        modify_phone_verify_input2.setTag(2);
        modify_phone_verify_input3.setTag(3);
        modify_phone_verify_input4.setTag(4);
        modify_phone_verify_input1.addTextChangedListener(new EditTextChangeWatcher(1));
        modify_phone_verify_input2.addTextChangedListener(new EditTextChangeWatcher(2));
        modify_phone_verify_input3.addTextChangedListener(new EditTextChangeWatcher(3));
        modify_phone_verify_input4.addTextChangedListener(new EditTextChangeWatcher(4));
        modify_phone_verify_input1.setOnKeyListener(keyListener);
        modify_phone_verify_input2.setOnKeyListener(keyListener);
        modify_phone_verify_input3.setOnKeyListener(keyListener);
        modify_phone_verify_input4.setOnKeyListener(keyListener);
        if (getUserIfo() != null) {
            oldPhoneNum = getUserIfo().userInfo.mobileno;
            Log.i("AccountSecureActivity", "userid:" + getUserIfo().userInfo.userid + "  mobileno:" + getUserIfo().userInfo.mobileno);
        }
        // The stored number is shown, in red, only when it is non-null and non-empty; otherwise
        // the layout's text stays.
        if (oldPhoneNum != null && !oldPhoneNum.equals("")) {
            account_phone_show.setText(oldPhoneNum);
            account_phone_show.setTextColor(Color.RED);
        }
    }

    private void initTitleBar() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountPhoneModifyActivity.this.finish();
            }
        });
        TextView txt = (TextView) findViewById(R.id.title_tv);
        txt.setText(R.string.account_manage_phone_numb);
    }

    /**
     * Clears all four code boxes. Each setText fires afterTextChanged with length 0, so no focus
     * jump happens.
     */
    private void resetTextValue() {
        modify_phone_verify_input1.setText("");
        modify_phone_verify_input2.setText("");
        modify_phone_verify_input3.setText("");
        modify_phone_verify_input4.setText("");
    }

    /**
     * Maps positions 1 to 4 to the code boxes and returns null for anything else. For example,
     * index 0 from the first box's tag minus one yields null.
     */
    private EditText getEditTextFromIndex(int index) {
        EditText edittext = null;
        switch (index) {
            case 1:
                edittext = modify_phone_verify_input1;
                break;
            case 2:
                edittext = modify_phone_verify_input2;
                break;
            case 3:
                edittext = modify_phone_verify_input3;
                break;
            case 4:
                edittext = modify_phone_verify_input4;
                break;

            default:
                break;
        }
        return edittext;
    }

    class EditTextChangeWatcher implements TextWatcher {
        private int index;

        public EditTextChangeWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("AccountSecureActivity", "beforeTextChanged  s:" + s.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("AccountSecureActivity", "onTextChanged  s:" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("AccountSecureActivity", "afterTextChanged --s=" + s.toString());
            // Example: typing one character into box 2 leaves length 1, so box 2 loses focus and
            // box 3 takes it. Box 4 keeps focus because index is not below 4. Pasting two
            // characters gives length 2, so no move happens.
            if (s != null && (s.length() == 1)) {
                if (index < 4) {
                    getEditTextFromIndex(index).clearFocus();
                    getEditTextFromIndex(index + 1).requestFocusFromTouch();
                }
            }
        }
    }

    /**
     * Acts only while the button is not clickable, which is while a countdown runs. It removes the
     * pending tick and restores the "reget" label.
     */
    private void clearReVerifyTimer() {
        if (!txt_modify_phone_verify.isClickable()) {
            if (reSendRunnable != null) {
                txt_modify_phone_verify.removeCallbacks(reSendRunnable);
            }
            txt_modify_phone_verify.setText(getResources().getString(R.string.reget));
            txt_modify_phone_verify.setClickable(true);
        }
    }

    /**
     * Moves focus backward when Delete is pressed in an empty box. Returns false so the event
     * still reaches the EditText's own handling.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            Log.i("AccountSecureActivity", " keyCode=" + keyCode + " event=" + event);
            Log.i("AccountSecureActivity", ((EditText) view).getText().toString());
            if (TextUtils.isEmpty(((EditText) view).getText())) {
                Log.i("AccountSecureActivity", "EditText is null");
            }
            // Only the key-down half of Delete counts, so a single press moves focus once. In box
            // 1 the previous box is null, so focus is simply cleared.
            if (TextUtils.isEmpty(((EditText) view).getText()) && keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                view.clearFocus();
                int index = Integer.parseInt(String.valueOf(view.getTag()));
                EditText pre_edittext = getEditTextFromIndex(index - 1);
                if (pre_edittext != null) {
                    pre_edittext.requestFocusFromTouch();
                }
            }
            return false;
        }
    };

    /**
     * Holds the four fields parseResultData reads; retCode 0 is treated as success by both
     * requests.
     */
    class ResultInfo {
        public int retCode;
        public String message;
        public String data;
        public String page;
    }

    /**
     * 解析服务端返回json数据
     *
     * @return ResultInfo
     */
    public ResultInfo parseResultData(String result) {
        // Returns null for null or empty input, or when any of the four keys is missing. getInt
        // also accepts a numeric string, so {"retCode":"0","message":"ok","data":"","page":"1"}
        // parses with retCode 0.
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

    /**
     * Checks run in order: a null or empty number shows terminal_bind_mobile, any length other
     * than 11 shows phone_number_err, and only then is the network checked. Characters are not
     * checked, so eleven letters pass.
     */
    public void verifyMobile(String mobile, String type) {
        if (mobile == null || mobile.equals("")) {
            App.showToast(getResources().getString(R.string.terminal_bind_mobile));
        } else if (mobile.length() != 11) {
            App.showToast(getResources().getString(R.string.phone_number_err));
        } else {
            if (ToolUtils.checkNetwork(this)) {
                ToolUtils.hideImputMethode(this);
                HttpNetWorkCenter.getInstance().verifyMobile(mobile, type, new HttpNetResult() {

                    @Override
                    public void onResult(int command_id, int ret_result, byte[] json_data) {
                        if (238 == ret_result) {
                            if (null != json_data) {
                                DataCenterLog.i("AccountSecureActivity", new String(json_data));
                                ResultInfo mResultInfo = parseResultData(new String(json_data));
                                // An unparsable reply returns without a toast and leaves the
                                // button clickable.
                                if (mResultInfo == null) {
                                    return;
                                }
                                if (mResultInfo.retCode == 0) {
                                    App.showToast("请求手机验证码成功");
                                    txt_modify_phone_verify.setClickable(false);
                                    // countdown before the code can be requested again
                                    reSendRunnable = new Runnable() {
                                        // Each tick decrements before showing. The first tick, 1 s
                                        // after success, shows 299. The tick that reaches 0
                                        // restores "reget" and stops reposting, so the button is
                                        // re-enabled about 300 s after the request.
                                        int times = 300;

                                        @Override
                                        public void run() {
                                            times--;
                                            if (times <= 0) {
                                                txt_modify_phone_verify.setText(getResources().getString(R.string.reget));
                                                txt_modify_phone_verify.setClickable(true);
                                            } else {
                                                txt_modify_phone_verify.setText(getResources().getString(R.string.resend_validation_request, times));
                                                txt_modify_phone_verify.setClickable(false);
                                                txt_modify_phone_verify.postDelayed(this, 1000);
                                            }
                                        }

                                    };
                                    // Because the button is set non-clickable before this post,
                                    // clicks during the countdown cannot start a second runnable.
                                    txt_modify_phone_verify.postDelayed(reSendRunnable, 1000);
                                } else {
                                    App.showToast(mResultInfo.message);
                                }
                            }
                        }
                    }
                });
            } else {//no network
                ToolUtils.showNetWorkSetDialog(this);
            }
        }
    }

    /**
     * Validates the new number the same way verifyMobile does, then requires a non-empty code.
     * Code length is not checked, so one to four characters are accepted.
     */
    private void updUserPhone(String oldPhoneNum, String newPhoneNum, String smscode) {
        if (newPhoneNum == null || newPhoneNum.equals("")) {
            App.showToast(getResources().getString(R.string.terminal_bind_mobile));
        } else if (newPhoneNum.length() != 11) {
            App.showToast(getResources().getString(R.string.phone_number_err));
        } else if (smscode == null || smscode.equals("")) {
            App.showToast(getResources().getString(R.string.account_manage_verdify_not_null));
        } else {
            if (ToolUtils.checkNetwork(this)) {
                ToolUtils.hideImputMethode(this);
                HttpNetWorkCenter.getInstance().updUserPhone(oldPhoneNum, newPhoneNum, smscode, new HttpNetResult() {

                    @Override
                    public void onResult(int command_id, int ret_result, byte[] json_data) {
                        if (238 == ret_result) {
                            if (null != json_data) {
                                DataCenterLog.i("AccountSecureActivity", new String(json_data));
                                ResultInfo mResultInfo = parseResultData(new String(json_data));
                                if (mResultInfo == null) {
                                    return;
                                }
                                if (mResultInfo.retCode == 0) {
                                    App.showToast("更改手机号码成功");
                                    // On success, MainActivity is started with action
                                    // action_gardavel_logout and this screen is finished.
                                    startActivity(new Intent(AccountPhoneModifyActivity.this, MainActivity.class).setAction("action_gardavel_logout"));
                                    finish();
                                } else {
                                    App.showToast(mResultInfo.message);
                                }
                            }
                        }
                    }
                });
            } else {//no network
                ToolUtils.showNetWorkSetDialog(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_modify_phone_btn:
                account_modify_phone_trip.setVisibility(View.GONE);
                account_modify_phone_fun.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_modify_phone_verify:
                newPhoneNum = account_manage_your_phone.getText().toString();
                // The new number is read fresh from the input on each click and passed with type
                // "0".
                verifyMobile(newPhoneNum, "0");
                break;
            case R.id.account_secure_modify_phone_no_sure:
                newPhoneNum = account_manage_your_phone.getText().toString();
                String ver1 = modify_phone_verify_input1.getText().toString();
                String ver2 = modify_phone_verify_input2.getText().toString();
                String ver3 = modify_phone_verify_input3.getText().toString();
                String ver4 = modify_phone_verify_input4.getText().toString();
                // Empty boxes just shorten the result. For example, "1", "", "3", "4" gives "134",
                // which then passes the non-empty check in updUserPhone.
                String verifyCode = ver1 + ver2 + ver3 + ver4;
                Log.i("AccountSecureActivity", "newPhoneNum:" + newPhoneNum);
                updUserPhone(oldPhoneNum, newPhoneNum, verifyCode);
                break;
            default:
                break;
        }
    }

    /**
     * Updates or appends an entry in params. Every entry whose name equals key gets the new value,
     * and a new HttpParam is added only when none matched, so keys stay unique if they started
     * unique.
     */
    private void hasAddHttParam(String key, String value) {
        boolean hasAdd = false;
        int size = params.size();
        for (int index = 0; index < size; ++index) {
            HttpParam temp = params.get(index);
            if (temp.getName().equals(key)) {
                hasAdd = true;
                temp.setValue(value);
            }
        }
        if (!hasAdd) {
            params.add(new HttpParam(key, value));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is called, and the key still goes to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
