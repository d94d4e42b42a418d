/*
 * Parses the JSON check-in reply into a CheckBizResult and signs ids with an MD5 hex digest of the
 * id joined to a fixed key. A single lazily created instance is shared through getInstance.
 */
package com.torteren.datacenter.databuffer;

import android.util.Log;

import com.torteren.datacenter.entity.CheckBizResult;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpParse {

	private static HttpParse instance;

	final private String tokenkey = "YOUR_TOKEN_KEY";

	private HttpParse() {

	}

	public static HttpParse getInstance() {
		if (instance == null) {
			instance = new HttpParse();
		}
		return instance;
	}

	/**
	 * Returns null for null data, for text that is not JSON, or when any required key is missing.
	 * A retCode of 0 sets mRet to 0xee and fills the session and userInfo fields; any other
	 * retCode sets only mRet, to 0xec.
	 */
	public CheckBizResult paserCheckIn(byte[] data) {
		if (data == null)
			return null;
		CheckBizResult obj = new CheckBizResult();
		String jsonString;
		try {
			// The bytes are decoded with the platform default charset.
			jsonString = new String(data);
			Log.i("Http_request", jsonString);
			JSONObject jsonObject;
			jsonObject = new JSONObject(jsonString);
			if (jsonObject.getInt("retCode") == 0) {
				obj.mRet = 0xee;
				// ip and port are optional. If ip is missing neither is set; if only port is
				// missing, ip is kept.
				try {
					obj.mBusiIP = jsonObject.getString("ip");
					obj.mPort = jsonObject.getString("port");
				} catch (Exception e) {
					Log.i("Http_request", "Connect in ip or port is null");
				}
				obj.mTeaKey = jsonObject.getString("token");
				obj.mSessionId = jsonObject.getString("sessionId");
				// userId, unionid and userInfo.userid keep their prior values when absent. Every
				// other key throws JSONException when missing, which makes the whole call return
				// null.
				try {
					obj.userId = jsonObject.getInt("userId");
				} catch (Exception e) {
				}

				try {
					obj.unionid = jsonObject.getString("unionid");

				} catch (Exception e) {
				}
				obj.accessKey = jsonObject.getString("accessKey");
				JSONObject userObj = jsonObject.getJSONObject("userInfo");
				obj.userInfo.activedate = userObj.getString("activedate");
				obj.userInfo.carid = userObj.getInt("carid");
				obj.userInfo.carnikename = userObj.getString("carnikename");
				obj.userInfo.cityid = userObj.getInt("cityid");
				obj.userInfo.email = userObj.getString("email");
				obj.userInfo.isactive = userObj.getInt("isactive");
				obj.userInfo.mobileno = userObj.getString("mobileno");
				obj.userInfo.nickname = userObj.getString("nickname");
				obj.userInfo.nicknamepinyin = userObj
						.getString("nicknamepinyin");
				obj.userInfo.photoid = userObj.getString("photoid");
				obj.userInfo.sex = userObj.getInt("sex");
				obj.userInfo.signature = userObj.getString("signature");
				obj.userInfo.usercarphoto = userObj.getString("usercarphoto");
				try {
					obj.userInfo.userid = userObj.getInt("userid");

				} catch (Exception e) {
				}

				obj.userInfo.userphoto = userObj.getString("userphoto");

				// When the top-level userId is missing or not positive, the id from userInfo is
				// used instead.
				if (obj.userId <= 0) {
					obj.userId = obj.userInfo.userid;
				}

			} else {
				obj.mRet = 0xec;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return obj;
	}

	/**
	 * Returns the full 32-character lowercase hex MD5 of id followed by tokenkey.
	 */
	public String getSign(String id) {
		return getMD5(id + tokenkey, 0, 32);
	}

	/**
	 * Hex-encodes the 16-byte digest, padding each byte to two digits so 0x0a becomes "0a". It
	 * returns the characters from offset up to, but not including, len. A null str gives an empty
	 * string, and a missing MD5 algorithm ends the process.
	 */
	private String getMD5(String str, int offset, int len) {
		MessageDigest messageDigest = null;

		if (str != null) {
			try {
				messageDigest = MessageDigest.getInstance("MD5");

				messageDigest.reset();

				messageDigest.update(str.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {
				System.out.println("NoSuchAlgorithmException!");
				System.exit(-1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			byte[] byteArray = messageDigest.digest();

			StringBuffer md5StrBuff = new StringBuffer();

			for (int i = 0; i < byteArray.length; i++) {
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & byteArray[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}

			return md5StrBuff.substring(offset, len).toString();

		} else {
			return "";
		}
	}

}
