/*
 * Parses a binding reply into message, return code, one binding item with userid and accessKey,
 * and the list of the user's devices, and also picks one device serial into sn. Devices and the
 * binding item are read only when retCode is 0. Empty input or any JSONException gives null, and
 * the exception is logged rather than printed.
 */
package com.gardavel.phone.netcenter.entry;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindWechatInfo {
    public String message;
    public int retCode;
    /**
     * Set only from a matching device entry in the parser loop; otherwise it stays null.
     */
    public String sn;
    public ArrayList<BindWechatItem> bindUserInfoList = new ArrayList<BindWechatItem>();
    public ArrayList<UserDeviceItem> userDeviceList = new ArrayList<UserDeviceItem>();

    public static BindWechatInfo parseBindUserInfoData(final String pVal) {
        if (TextUtils.isEmpty(pVal)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(pVal);
            BindWechatInfo mBindWechatInfo = new BindWechatInfo();
            mBindWechatInfo.message = json.getString("message");
            mBindWechatInfo.retCode = json.getInt("retCode");
            if (mBindWechatInfo.retCode == 0) {
                JSONObject obj = json.getJSONObject("data");
                BindWechatItem mBindWechatItem = new BindWechatItem();
                // The key here is lowercase userid, unlike userId in the other parsers.
                mBindWechatItem.userId = obj.getString("userid");
                mBindWechatItem.accessKey = obj.getString("accessKey");
                JSONArray array = obj.getJSONArray("userDevice");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject info = array.getJSONObject(i);
                        UserDeviceItem userDeviceItem = new UserDeviceItem();
                        userDeviceItem.gsmsn = info.getString("gsmsn");
                        userDeviceItem.bigTypeId = info.getString("bigTypeId");
                        // Only a device whose bigTypeId is the string 13 sets sn. If several
                        // match, the last one wins; if none match, sn stays null.
                        if (userDeviceItem.bigTypeId.equals("13")) {
                            mBindWechatInfo.sn = userDeviceItem.gsmsn;
                            Log.i("BindUserInfo", "mBindUserInfo.sn:" + mBindWechatInfo.sn);
                        }
                        mBindWechatInfo.userDeviceList.add(userDeviceItem);
                    }
                }

                // The binding item is added after the device loop, so a failure inside the loop
                // adds nothing and the method returns null.
                mBindWechatInfo.bindUserInfoList.add(mBindWechatItem);

            }

            return mBindWechatInfo;
        } catch (JSONException e) {
            Log.i("BindWechatInfo", "e:" + e.getMessage());
        }

        return null;
    }

    public static class BindWechatItem {
        public String accessKey;
        public String userId;
    }

    public static class UserDeviceItem {
        public String bigTypeId;
        public String gsmsn;
    }
}
