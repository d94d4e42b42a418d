/*
 * Builds and sends every business-server request of the app through one shared NetworkCenterProxy.
 * Each public method passes its values to request, which pairs them with the parameter names of an
 * operation table and drops null values. send then adds the sign, splits "METHOD path", puts the
 * base address in front, and issues a POST with the parameter list or a GET with an encoded query
 * string. setNetProxy must come first: it supplies the proxy and the property map that holds the
 * addresses and the token key, and the address setters write into that same map.
 */
package com.gardavel.phone.netcenter;

import java.io.IOException;
import java.io.RandomAccessFile;

import android.util.Base64;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.torteren.datacenter.aidl.HttpParam;
import com.torteren.datacenter.network.NetworkCenterProxy;
import com.torteren.datacenter.utils.DataCenterLog;
import com.torteren.datacenter.utils.Utils;
import com.gardavel.phone.listviewpinned.RoadDirectionDetail;
import com.gardavel.phone.netcenter.entry.Gift;
import com.gardavel.phone.netcenter.entry.StartWearnInfo;
import com.gardavel.phone.netcenter.entry.UploadWarningInfo;
import com.gardavel.phone.tools.SetParamManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务服务器接口. Each request goes through the NetworkCenterProxy that DataCenterService hands
 * over, and its answer reaches the caller's HttpNetResult (238 with the body, or -1 with none).
 */
public class HttpNetWorkCenter {

	private static final String TAG = "HttpNetWorkCenter";

	/*
	 * The backend's operations: "METHOD path" relative to the business address, then the names of
	 * the parameters in the order the methods below pass their values. Every request also carries
	 * v and sign (HttpResultParser.getMd5Sign with the business token key).
	 */
	private static final String[] VERIFY_MOBILE = { "GET /phone/verifyMobile.do", "mobile", "type" };
	private static final String[] COMPARE_VERIFY_CODE = { "GET /phone/compareVerifyCode.do", "type", "mobile", "verifyCode" };
	private static final String[] REGISTER_USER = { "POST /phone/registerUser.do", "type", "mobile", "verifyCode", "password" };
	private static final String[] UPD_PASSWORD_BY_SMS = { "POST /phone/updPasswordBySms.do", "mobile", "verifyCode", "password" };
	private static final String[] UPD_USER_PHONE = { "POST /phone/updUserPhone.do", "oldMobile", "newMobile", "verifyCode" };
	/** parameters named by the caller: userId, sn, carNum, carId, mobileNo */
	private static final String[] UPD_USER_INFO = { "POST /phone/updUserInfo.do" };
	private static final String[] CHECK_BIND_WECHAT = { "GET /phone/checkBindWechat.do", "userId" };
	private static final String[] USER_BIND_WECHAT = { "POST /phone/userBindWechat.do", "mobile", "password", "accessKey" };
	private static final String[] WECHAT_LOGIN = { "GET /phone/wechatLogin.do", "code" };
	private static final String[] CHECK_SN = { "GET /phone/checkSn.do", "sn" };
	private static final String[] CHECK_PHONE_BIND = { "GET /phone/checkPhoneBind.do", "mobile", "deviceType" };
	private static final String[] APP_BIND_WECHAT = { "POST /phone/appBindWechat.do", "sn", "mobile", "verifyCode", "accessKey" };
	private static final String[] TERMINAL_BIND_USER_NEW = { "POST /phone/terminalBindUserNew.do", "sn", "mobile", "carTypeId", "carNum" };
	private static final String[] TERMINAL_BIND_USER2 = { "POST /phone/terminalBindUser2.do", "sn", "mobile", "verifyCode", "acceptEagreement" };
	private static final String[] GET_DEVICE_INFO_BY_USER_ID = { "GET /phone/getDeviceInfoByUserId.do", "sn", "userId" };
	private static final String[] DEVICE_UNBAND = { "POST /phone/deviceUnband.do", "sn", "userId" };
	private static final String[] GET_CAR_TYPE_LIST = { "GET /phone/getCarTypeList.do", "carBrand" };
	private static final String[] GET_CAR_NAME_LIST = { "GET /phone/getCarNameList.do", "typeId" };
	private static final String[] QUERY_PROVINCE_SHORT = { "GET /phone/queryProvinceShort.do" };
	private static final String[] QUERY_CITY_SHORT = { "GET /phone/queryCityShort.do", "shortName" };
	private static final String[] QUERY_SETTING = { "GET /phone/querySetting.do", "sn" };
	/** value: the settings JSON of SetParamManager.getSetJson */
	private static final String[] UPDATE_SETTING = { "POST /phone/updateSetting.do", "sn", "value" };
	private static final String[] GET_CUSTOM_ROUTES = { "GET /phone/getCustomRoutes.do", "city", "userId", "sn" };
	/** id: absent for a new road; details: [{"startTime","endTime","directionText"}] */
	private static final String[] ADD_CUSTOM_ROAD = { "POST /phone/addCustomRoad.do", "roadId", "road", "weeks", "cityName", "cityId", "userId", "sn", "id", "details" };
	private static final String[] DEL_CUSTOM_ROUTES = { "POST /phone/delCustomRoutes.do", "id", "userId", "sn" };
	private static final String[] GET_ROAD_LIST = { "GET /phone/getRoadList.do", "cityId" };
	private static final String[] ZHANG_CHEN_GET_SUPPORT_CITY = { "GET /phone/zhangChenGetSupportCity.do" };
	private static final String[] DOWN_TRACK = { "POST /phone/downTrack.do", "sn", "lat", "lng", "title", "address", "city" };
	private static final String[] QUERY_NAVI = { "GET /phone/queryNavi.do", "sn", "userId" };
	/** points: [{"lat","lng"},...] */
	private static final String[] RE_NAVI = { "POST /phone/reNavi.do", "sn", "userId", "type", "points" };
	private static final String[] GET_LAST_POINT = { "GET /phone/getLastPoint.do", "sn" };
	private static final String[] FIND_TRACK_HIS = { "GET /phone/findTrackHis.do", "sn", "startTime", "endTime" };
	private static final String[] QUERY_DRIVE_RECORD = { "GET /phone/queryDriveRecord.do", "sn", "startTime", "endTime", "curPage", "pageSize" };
	private static final String[] QUERY_USER_ALL_ADDRESS = { "GET /phone/queryUserAllAddress.do", "userId" };
	private static final String[] SAVE_USER_ADDRESS = { "POST /phone/saveUserAddress.do", "userId", "type", "name", "addr", "lat", "lng" };
	private static final String[] UPDATE_USER_ADDRESS = { "POST /phone/updateUserAddress.do", "id", "userId", "type", "name", "addr", "lat", "lng" };
	private static final String[] DELETE_USER_ADDRESS = { "POST /phone/deleteUserAddress.do", "userId", "id" };
	private static final String[] QUERY_START_WARN = { "GET /phone/queryStartWarn.do", "sn", "type" };
	private static final String[] UPDATE_STAR_WARN_STATUS = { "POST /phone/updateStarWarnStatus.do", "sn", "status" };
	private static final String[] SAVE_START_WARN = { "POST /phone/saveStartWarn.do", "sn", "status", "mobile", "timeFlag", "beginTime", "endTime", "weekParam" };
	private static final String[] UPDATE_START_WARN = { "POST /phone/updateStartWarn.do", "id", "sn", "status", "mobile", "timeFlag", "beginTime", "endTime", "weekParam" };
	private static final String[] DEL_WARN = { "POST /phone/delWarn.do", "id" };
	private static final String[] QUERY_WARNING_CATAGORY = { "GET /phone/queryWarningCatagory.do" };
	private static final String[] UPLOAD_WARNING = { "POST /phone/uploadWarning.do", "warnTypeId", "warnLevelId", "warnTime", "sn", "lat", "lng", "mobile", "userId", "content", "address" };
	private static final String[] GET_LOCAL_MUSIC_LIST = { "GET /phone/getLocalMusicList.do", "sn", "userId", "pageSize", "curPage" };
	/** ids: "4,9" */
	private static final String[] DEL_LOCAL_MUSICS = { "POST /phone/delLocalMusics.do", "sn", "ids" };
	private static final String[] FIND_MY_FRIEND_USER_INFO = { "GET /phone/findMyFriendUserInfo.do", "userId" };
	private static final String[] FIND_USER_GROUP = { "GET /phone/findUserGroup.do", "userId" };
	private static final String[] ADD_FRIEND = { "POST /phone/addFriend.do", "userId", "friendId", "groupId" };
	private static final String[] UPDATE_USER_STATUS = { "POST /phone/updateUserStatus.do", "rid", "groupId", "status" };
	private static final String[] SEND_VISUAL_PRO = { "POST /phone/sendVisualPro.do", "sendUser", "reviceUser", "proType", "outDate", "osType", "singer", "musicName", "musicUrl", "resourceUrl" };
	private static final String[] QUERY_CURRENT_PCK_LIST = { "GET /phone/queryCurrentPckList.do", "sn", "packType" };
	/** packInfo: [{"packType","version"[,"areaId"]},...] */
	private static final String[] CHECK_UPGRADE = { "POST /phone/checkUpgrade.do", "sn", "packInfo" };
	/** photo: the picture file's bytes, Base64 */
	private static final String[] UPLOAD_USER_PHOTO = { "POST /phone/uploadUserPhoto.do", "userId", "photo" };
	private static final String[] QUERY_OFFLINE_MAP_LIST = { "GET /phone/queryOfflineMapList.do", "sn" };
	/** mobiles: "13800000001,13800000002" */
	private static final String[] FIND_CONTACTS_FRIENDS = { "POST /phone/findContactsFriends.do", "userId", "mobiles" };
	private static final String[] FIND_AROUND_FRIENDS = { "GET /phone/findAroundFriends.do", "userId", "lat", "lng" };
	private static final String[] FIND_SAME_CAR_TYPE_FRIENDS = { "GET /phone/findSameCarTypeFriends.do", "userId" };
	private static final String[] FIND_SAME_CITY_FRIENDS = { "GET /phone/findSameCityFriends.do", "userId", "city" };
	/** the forum page, on the business address until a pushed bbsUrl replaces it */
	private static final String BBS = "/bbs/index.do";

	/**
	 * Created lazily by getInstance and shared by all screens, so they all see one proxy and one
	 * map.
	 */
	private static HttpNetWorkCenter instance;
	/**
	 * Static, so a pushed forum address can be stored and read even before setNetProxy.
	 */
	private static String bbsip;

	/**
	 * Null until setNetProxy; until then send answers every request with -1 instead of sending it.
	 */
	private NetworkCenterProxy mNetProxy;
	/**
	 * The map given to setNetProxy itself. It holds the check-in, file and business addresses and
	 * the business token key under the Utils keys.
	 */
	private HashMap<String, String> mProperties;

	private HttpNetWorkCenter() {
	}

	public static synchronized HttpNetWorkCenter getInstance() {
		if (instance == null) {
			instance = new HttpNetWorkCenter();
		}
		return instance;
	}

	/**
	 * mProperties is the service's own map: the check-in address written here is the one the
	 * next login uses.
	 */
	public void setNetProxy(NetworkCenterProxy mNetProxy, HashMap<String, String> mProperties) {
		// Must run before any request or address setter; both read these fields.
		this.mNetProxy = mNetProxy;
		this.mProperties = mProperties;
	}

	public void setConnIp(String conUrl) {
		// Needs setNetProxy first; before that the map is null and this put fails.
		mProperties.put(Utils.KEY_CHECKIN_IP, conUrl);
	}

	public void setFileServiceIp(String fsUrl) {
		mProperties.put(Utils.KEY_FILE_IP, fsUrl);
	}

	public void setRouterIp(String routerUrl) {
		// A non-empty business address here takes precedence in getBaseUrl over the check-in
		// address, from the next request on.
		mProperties.put(Utils.KEY_BIZ_IP, routerUrl);
	}

	public static void setBbsip(String bbsUrl) {
		bbsip = bbsUrl;
	}

	public static String getBbsip() {
		return TextUtils.isEmpty(bbsip) ? getInstance().getBaseUrl() + BBS : bbsip;
	}

	/**
	 * The forum address signed in with the check-in's access key; forwardPage, when given, names
	 * the forum page to open.
	 */
	public String getBlogUrl(String accessKey, String forwardPage) {
		// The key is URL-encoded, so "a b" is sent as "accessKey=a+b". A null key is sent as an
		// empty value.
		String url = getBbsip() + "?accessKey=" + encode(accessKey == null ? "" : accessKey);
		if (!TextUtils.isEmpty(forwardPage)) {
			// Example: forwardPage "p/1" adds "&forward=p%2F1".
			url += "&forward=" + encode(forwardPage);
		}
		return url;
	}

	/** The answer comes as the broadcast com.torteren.action.loginSuccess from DataCenterService. */
	public void requestLogin(String userId, String password, Context context) {
		// Nothing is sent over HTTP here; the request leaves as a broadcast, so this method
		// returns no request id.
		Intent intent = new Intent("com.torteren.datacenter.login");
		intent.putExtra("userId", userId);
		intent.putExtra("password", password);
		context.sendBroadcast(intent);
	}

	public void requestLoginOut(Context context) {
		context.sendBroadcast(new Intent("com.torteren.datacenter.loginout"));
	}

	/** type: 0 new phone number, 1 password, 2 registration or binding */
	public int verifyMobile(String mobile, String type, HttpNetResult callback) {
		// Example: mobile M and type "2" become GET
		// <base>/phone/verifyMobile.do?mobile=M&type=2&sign=… .
		return request(VERIFY_MOBILE, callback, mobile, type);
	}

	public int compareVerifyCode(String type, String mobile, String verifyCode, HttpNetResult callback) {
		// Here type comes first, matching COMPARE_VERIFY_CODE; verifyMobile takes it last.
		return request(COMPARE_VERIFY_CODE, callback, type, mobile, verifyCode);
	}

	public int registerUser(String type, String no, String verifyCode, String passwd, HttpNetResult callback) {
		// By position in REGISTER_USER, no goes out as mobile and passwd as password.
		return request(REGISTER_USER, callback, type, no, verifyCode, passwd);
	}

	public int updPasswordBySms(String mobile, String verifyCode, String newPwd, HttpNetResult callback) {
		return request(UPD_PASSWORD_BY_SMS, callback, mobile, verifyCode, newPwd);
	}

	public int updUserPhone(String oldPhoneNum, String newPhoneNum, String smscode, HttpNetResult callback) {
		// smscode goes out as verifyCode.
		return request(UPD_USER_PHONE, callback, oldPhoneNum, newPhoneNum, smscode);
	}

	/** params: the caller's own names and values, sent without the ones that have no value */
	public int updUserInfo(List<HttpParam> params, HttpNetResult callback) {
		// The copy matters because send appends sign to the list it gets. The caller's list stays
		// unchanged and can be sent again, and null values are dropped here just as request drops
		// them.
		List<HttpParam> copy = new ArrayList<HttpParam>();
		for (HttpParam param : params) {
			if (param.getValue() != null) {
				copy.add(new HttpParam(param.getName(), param.getValue()));
			}
		}
		// Parameter names come from the caller, not from the table.
		return send(UPD_USER_INFO[0], copy, callback);
	}

	public int checkBindWechat(String userId, HttpNetResult callback) {
		return request(CHECK_BIND_WECHAT, callback, userId);
	}

	public int userBindWechat(String mobile, String password, String accessKey, HttpNetResult callback) {
		return request(USER_BIND_WECHAT, callback, mobile, password, accessKey);
	}

	/** code: the WeChat authorization code; answered as WechatInfo */
	public int wechatLogin(String code, HttpNetResult callback) {
		return request(WECHAT_LOGIN, callback, code);
	}

	public int checkSn(String sn, HttpNetResult callback) {
		return request(CHECK_SN, callback, sn);
	}

	public int checkPhoneBind(String mobile, String deviceType, HttpNetResult callback) {
		return request(CHECK_PHONE_BIND, callback, mobile, deviceType);
	}

	public int appBindWechat(String sn, String mobile, String verifyCode, String accessKey, HttpNetResult callback) {
		return request(APP_BIND_WECHAT, callback, sn, mobile, verifyCode, accessKey);
	}

	public int terminalBindUserNew(String sn, String mobile, String carTypeId, String carNum, HttpNetResult callback) {
		return request(TERMINAL_BIND_USER_NEW, callback, sn, mobile, carTypeId, carNum);
	}

	public int terminalBindUser2(String sn, String mobile, String checkCode, String acceptEagreement,
			HttpNetResult callback) {
		// checkCode goes out as verifyCode.
		return request(TERMINAL_BIND_USER2, callback, sn, mobile, checkCode, acceptEagreement);
	}

	public int getDeviceInfoByUserId(String sn, String userId, HttpNetResult callback) {
		return request(GET_DEVICE_INFO_BY_USER_ID, callback, sn, userId);
	}

	public int deviceUnband(String sn, String userId, HttpNetResult callback) {
		return request(DEVICE_UNBAND, callback, sn, userId);
	}

	public int getCarTypeList(String carBrand, HttpNetResult callback) {
		return request(GET_CAR_TYPE_LIST, callback, carBrand);
	}

	public int getCarNameList(String typeId, HttpNetResult callback) {
		return request(GET_CAR_NAME_LIST, callback, typeId);
	}

	public int queryProvinceShort(HttpNetResult callback) {
		// No parameters of its own; the request carries only the sign.
		return request(QUERY_PROVINCE_SHORT, callback);
	}

	public int queryCityShort(String shortName, HttpNetResult callback) {
		return request(QUERY_CITY_SHORT, callback, shortName);
	}

	public int querySetting(String sn, HttpNetResult callback) {
		return request(QUERY_SETTING, callback, sn);
	}

	/** Sends the settings saved on this phone (SetParamManager.getSetJson). */
	public int updateSetting(Context context, String sn, HttpNetResult callback) {
		// The settings JSON is read when this is called, so changes saved after the call are not
		// sent.
		return request(UPDATE_SETTING, callback, sn, SetParamManager.getInstance().getSetJson(context));
	}

	public int getCustomRoutes(String city, String userId, String sn, HttpNetResult callback) {
		return request(GET_CUSTOM_ROUTES, callback, city, userId, sn);
	}

	/** modifyId: the road to change, or null for a new one; the answer's data is the road's id. */
	public int addCustomRoad(String roadId, String road, String weeks, String cityName, String cityId,
			String userId, String sn, String modifyId, ArrayList<RoadDirectionDetail> list, HttpNetResult callback) {
		// Example: one detail from 08:00 to 09:00 becomes
		// [{"startTime":"08:00","endTime":"09:00","directionText":…}]; an empty list sends "[]".
		JSONArray details = new JSONArray();
		for (RoadDirectionDetail detail : list) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("startTime", detail.startTime);
			item.put("endTime", detail.endTime);
			item.put("directionText", detail.directionText);
			details.put(new JSONObject(item));
		}
		// A null modifyId drops the id parameter, so the request carries no id.
		return request(ADD_CUSTOM_ROAD, callback, roadId, road, weeks, cityName, cityId, userId, sn, modifyId,
				details.toString());
	}

	public int delCustomRoutes(String id, String userId, String sn, HttpNetResult callback) {
		return request(DEL_CUSTOM_ROUTES, callback, id, userId, sn);
	}

	/** The roads of a city (cityId: its ZCCityCode cityCode); answered for HttpResultParser.paserRoadList. */
	public int getRoadList(String cityId, HttpNetResult callback) {
		return request(GET_ROAD_LIST, callback, cityId);
	}

	public int zhangChenGetSupportCity(HttpNetResult callback) {
		return request(ZHANG_CHEN_GET_SUPPORT_CITY, callback);
	}

	public int downTrack(String sn, String lat, String lng, String title, String address, String city,
			HttpNetResult callback) {
		return request(DOWN_TRACK, callback, sn, lat, lng, title, address, city);
	}

	public int queryNavi(String sn, String userId, HttpNetResult callback) {
		return request(QUERY_NAVI, callback, sn, userId);
	}

	public int reNavi(String sn, String userId, String naviMode, String points, HttpNetResult callback) {
		// naviMode goes out as type; points must already be JSON text.
		return request(RE_NAVI, callback, sn, userId, naviMode, points);
	}

	public int getLastPoint(String sn, HttpNetResult callback) {
		return request(GET_LAST_POINT, callback, sn);
	}

	public int findTrackHis(String sn, String startTime, String endTime, HttpNetResult callback) {
		return request(FIND_TRACK_HIS, callback, sn, startTime, endTime);
	}

	public int queryDriveRecord(String sn, String startTime, String endTime, String curPage, String pageSize,
			HttpNetResult callback) {
		return request(QUERY_DRIVE_RECORD, callback, sn, startTime, endTime, curPage, pageSize);
	}

	public int queryUserAllAddress(String userId, HttpNetResult callback) {
		return request(QUERY_USER_ALL_ADDRESS, callback, userId);
	}

	/** type: 1 home, 2 company; the answer's data is the new address id. */
	public int saveUserAddress(String userId, String type, String name, String addr, String lat, String lng,
			HttpNetResult callback) {
		return request(SAVE_USER_ADDRESS, callback, userId, type, name, addr, lat, lng);
	}

	public int updateUserAddress(String id, String userId, String type, String name, String addr, String lat,
			String lng, HttpNetResult callback) {
		return request(UPDATE_USER_ADDRESS, callback, id, userId, type, name, addr, lat, lng);
	}

	public int deleteUserAddress(String userId, String addressId, HttpNetResult callback) {
		// addressId goes out as id, after userId as DELETE_USER_ADDRESS orders them.
		return request(DELETE_USER_ADDRESS, callback, userId, addressId);
	}

	public int queryStartWarn(String sn, String type, HttpNetResult callback) {
		return request(QUERY_START_WARN, callback, sn, type);
	}

	/** openFlag: 0 armed, 1 disarmed */
	public int updateStarWarnStatus(String sn, String openFlag, HttpNetResult callback) {
		return request(UPDATE_STAR_WARN_STATUS, callback, sn, openFlag);
	}

	public int saveStartWarn(StartWearnInfo info, HttpNetResult callback) {
		// The two flags are sent as decimal text; phoneNumber goes out as mobile and weekpara as
		// weekParam. Null text fields are left out.
		return request(SAVE_START_WARN, callback, info.sn, String.valueOf(info.openFlag), info.phoneNumber,
				String.valueOf(info.timeFlag), info.beginTime, info.endTime, info.weekpara);
	}

	public int updateStartWarn(StartWearnInfo info, HttpNetResult callback) {
		// Same mapping as saveStartWarn, with the record's id first.
		return request(UPDATE_START_WARN, callback, info.id, info.sn, String.valueOf(info.openFlag), info.phoneNumber,
				String.valueOf(info.timeFlag), info.beginTime, info.endTime, info.weekpara);
	}

	public int delWarn(String id, HttpNetResult callback) {
		return request(DEL_WARN, callback, id);
	}

	public int queryWarningCatagory(HttpNetResult callback) {
		return request(QUERY_WARNING_CATAGORY, callback);
	}

	public int uploadWarning(UploadWarningInfo info, HttpNetResult callback) {
		// userid goes out as userId; the order follows UPLOAD_WARNING exactly.
		return request(UPLOAD_WARNING, callback, info.warnTypeId, info.warnLevelId, info.warnTime, info.sn, info.lat,
				info.lng, info.mobile, info.userid, info.content, info.address);
	}

	public int getLocalMusicList(String sn, String userId, int pageSize, int curPage, HttpNetResult callback) {
		// The numbers are sent as decimal text, in the table's order, page size before page: 20
		// and 1 give pageSize=20&curPage=1.
		return request(GET_LOCAL_MUSIC_LIST, callback, sn, userId, String.valueOf(pageSize), String.valueOf(curPage));
	}

	public int delLocalMusics(String sn, String ids, HttpNetResult callback) {
		return request(DEL_LOCAL_MUSICS, callback, sn, ids);
	}

	public int findMyFriendUserInfo(String userId, HttpNetResult callback) {
		return request(FIND_MY_FRIEND_USER_INFO, callback, userId);
	}

	public int findUserGroup(String userId, HttpNetResult callback) {
		return request(FIND_USER_GROUP, callback, userId);
	}

	public int addFriend(String userId, String friendId, String groupId, HttpNetResult callback) {
		return request(ADD_FRIEND, callback, userId, friendId, groupId);
	}

	/** Answers the friend request rid (status 1: agreed). */
	public int updateUserStatus(String rid, String groupId, String status, HttpNetResult callback) {
		return request(UPDATE_USER_STATUS, callback, rid, groupId, status);
	}

	public int sendVisualPro(Gift info, HttpNetResult callback) {
		// The integers proType and osType are sent as decimal text; the rest is passed as it is.
		return request(SEND_VISUAL_PRO, callback, info.sendUser, info.reviceUser, String.valueOf(info.proType),
				info.outDate, String.valueOf(info.osType), info.singer, info.musicName, info.musicUrl,
				info.resourceUrl);
	}

	public int queryCurrentPckList(String sn, String packType, HttpNetResult callback) {
		return request(QUERY_CURRENT_PCK_LIST, callback, sn, packType);
	}

	public int checkUpgrade(String sn, String packInfo, HttpNetResult callback) {
		// packInfo must already be the JSON text that the table comment describes.
		return request(CHECK_UPGRADE, callback, sn, packInfo);
	}

	public int uploadUserPhoto(String userId, String photoPath, HttpNetResult callback) {
		String photo;
		try {
			// The whole file is read into memory; NO_WRAP keeps the Base64 text on one line
			// without breaks.
			photo = Base64.encodeToString(readFile(photoPath), Base64.NO_WRAP);
		} catch (IOException e) {
			// If the file cannot be read, photo is null, and request leaves it out but still sends
			// the request.
			photo = null;
		}
		return request(UPLOAD_USER_PHOTO, callback, userId, photo);
	}

	public int queryOfflineMapList(String sn, HttpNetResult callback) {
		return request(QUERY_OFFLINE_MAP_LIST, callback, sn);
	}

	public int findContactsFriends(String userId, String mobiles, HttpNetResult callback) {
		return request(FIND_CONTACTS_FRIENDS, callback, userId, mobiles);
	}

	public int findAroundFriends(String userId, String lat, String lng, HttpNetResult callback) {
		return request(FIND_AROUND_FRIENDS, callback, userId, lat, lng);
	}

	public int findSameCarTypeFriends(String userId, HttpNetResult callback) {
		return request(FIND_SAME_CAR_TYPE_FRIENDS, callback, userId);
	}

	public int findSameCityFriends(String userId, String city, HttpNetResult callback) {
		return request(FIND_SAME_CITY_FRIENDS, callback, userId, city);
	}

	private static byte[] readFile(String path) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			// The buffer is sized to the file's current length, and readFully fills it completely
			// or throws.
			byte[] data = new byte[(int) file.length()];
			file.readFully(data);
			return data;
		} finally {
			// Closed in finally, so a failed read does not leave the file open.
			file.close();
		}
	}

	/** Pairs the operation's parameter names with the values; a null value is left out. */
	private int request(String[] operation, HttpNetResult callback, String... values) {
		// Values map to names by position: values[i] gets operation[i + 1], because operation[0]
		// is "METHOD path". There must never be more values than names. Example: VERIFY_MOBILE
		// with values M and null gives only mobile=M.
		List<HttpParam> params = new ArrayList<HttpParam>();
		for (int i = 0; i < values.length; i++) {
			// Leaving out null values is how optional fields such as a new road's id are left
			// unsent.
			if (values[i] != null) {
				params.add(new HttpParam(operation[i + 1], values[i]));
			}
		}
		return send(operation[0], params, callback);
	}

	private int send(String operation, List<HttpParam> params, HttpNetResult callback) {
		// Read once into a local, so the check and the call below use the same proxy.
		NetworkCenterProxy proxy = mNetProxy;
		if (proxy == null) {
			DataCenterLog.e(TAG, "no network proxy: " + operation);
			try {
				// Without a proxy, the caller's callback still gets an answer (-1 and no data)
				// before this returns -1.
				callback.result.onNetResult(-1, -1, null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return -1;
		}
		String token = mProperties.get(Utils.KEY_BIZ_TOKENKEY);
		// Added after all other parameters, so the sign is computed from them and not from itself.
		// A missing token key counts as empty text.
		params.add(new HttpParam("sign", HttpResultParser.getMd5Sign(params, token == null ? "" : token)));
		// Example: "GET /phone/checkSn.do" splits into the method "GET" and the path
		// "/phone/checkSn.do".
		String[] methodAndPath = operation.split(" ");
		String url = getBaseUrl() + methodAndPath[1];
		DataCenterLog.i(TAG, operation);
		// Anything other than POST is sent as GET.
		if ("POST".equals(methodAndPath[0])) {
			// POST passes the list itself, with values not URL-encoded here.
			return proxy.httpPostRequest(url, params, callback.result);
		}
		StringBuilder query = new StringBuilder();
		for (HttpParam param : params) {
			// The first parameter opens with "?" and the rest with "&". Example: "?sn=S&sign=X",
			// with each value URL-encoded.
			query.append(query.length() == 0 ? "?" : "&").append(param.getName()).append("=")
					.append(encode(param.getValue()));
		}
		return proxy.httpGetRequest(url + query, callback.result);
	}

	/** The business address, or scheme://host:port of the check-in address when none is set. */
	private String getBaseUrl() {
		// Empty before setNetProxy; getBbsip can call this that early.
		if (mProperties == null) {
			return "";
		}
		String base = mProperties.get(Utils.KEY_BIZ_IP);
		if (TextUtils.isEmpty(base)) {
			URI checkIn = URI.create(mProperties.get(Utils.KEY_CHECKIN_IP));
			base = checkIn.getScheme() + "://" + checkIn.getRawAuthority();
		}
		return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
	}

	private static String encode(String value) {
		try {
			// Spaces become "+" and non-ASCII text becomes %-escaped UTF-8 bytes.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
