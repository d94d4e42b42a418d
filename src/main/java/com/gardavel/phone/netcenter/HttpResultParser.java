/*
 * Turns server JSON replies into the app's result objects and builds MD5 request signatures.
 * getMd5Sign adds a default "v" parameter if needed, sorts the parameters by name, joins their
 * values with the token and hashes the text through getMD5Str. It can also write the matching
 * name=value query string into a builder the caller passes in. Each paser/parse method takes one
 * response text, reads "retCode" and "message" where present, and in most cases reads "data" only
 * when retCode is 0. A JSONException is printed and swallowed, so callers usually get a partly
 * filled object rather than an exception, except that parseLastPointList and paserStartWarn return
 * null instead; the class keeps no mutable state.
 */
package com.gardavel.phone.netcenter;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.torteren.datacenter.aidl.HttpParam;
import com.torteren.datacenter.utils.DataCenterLog;
import com.gardavel.phone.listviewpinned.RoadDirectionDetail;
import com.gardavel.phone.listviewpinned.RoadInfo;
import com.gardavel.phone.listviewpinned.RoadListACK;
import com.gardavel.phone.listviewpinned.RoadRecoderACK;
import com.gardavel.phone.netcenter.entry.AdListACK;
import com.gardavel.phone.netcenter.entry.BaseInfo;
import com.gardavel.phone.netcenter.entry.BaseListACK;
import com.gardavel.phone.netcenter.entry.DriveRecorder;
import com.gardavel.phone.netcenter.entry.DriveRecorderACK;
import com.gardavel.phone.netcenter.entry.DrivingTrackPointsAck;
import com.gardavel.phone.netcenter.entry.FenceAck;
import com.gardavel.phone.netcenter.entry.FenceInfo;
import com.gardavel.phone.netcenter.entry.GpsPointInfo;
import com.gardavel.phone.netcenter.entry.HudMusic;
import com.gardavel.phone.netcenter.entry.HudSetInfo;
import com.gardavel.phone.netcenter.entry.OfflineMapInfo;
import com.gardavel.phone.netcenter.entry.PackMessageInfo;
import com.gardavel.phone.netcenter.entry.PackUpdateInfo;
import com.gardavel.phone.netcenter.entry.RoadLineACK;
import com.gardavel.phone.netcenter.entry.StartWearnInfo;
import com.gardavel.phone.netcenter.entry.UsedAddressACK;
import com.gardavel.phone.netcenter.entry.WearnSetsInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 解析类  
 */
public class HttpResultParser {

	/**
	 * Value of the "v" parameter that getMd5Sign appends when the caller's list has none.
	 */
	private static final String VERSION = "100";

	/**
	 * MD5 of key alone as 32 lowercase hex characters, with no parameter sorting and no token.
	 */
	public static String getSign(String key) {
		return getMD5Str(key, 0, 32);
	}

	/**
	 * Same signature as the three-argument form, without collecting the query string.
	 */
	public static String getMd5Sign(List<HttpParam> params, String token) {
		return getMd5Sign(params, token, null);
	}

	/**
	 * Mutates params in place: a missing "v" entry is appended and the whole list is re-sorted, so
	 * afterwards the caller's list is in signing order. Example: params b=2, a=1 with token T
	 * become a=1, b=2, v=100; the hashed text is "12100T", and sb, if given, receives
	 * "a=1&b=2&v=100". Values are joined with no separator and without their names.
	 */
	public static String getMd5Sign(List<HttpParam> params, String token,
			StringBuilder sb) {
		// The scan stops at the first "v" found; a version the caller already set is kept, not
		// replaced.
		boolean hasSetVerson = false;
		int i = 0;
		for (; i < params.size(); i++) {
			if ("v".equals(params.get(i).getName())) {
				hasSetVerson = true;
				break;
			}
		}
		if (!hasSetVerson) {
			params.add(new HttpParam("v", VERSION));
		}

		// Names compare with String.compareTo, so ordering is case-sensitive by UTF-16 code unit
		// ("Z" sorts before "a") and a null name throws NullPointerException. Entries with equal
		// names keep their relative order because Collections.sort is stable.
		Collections.sort(params, new Comparator<HttpParam>() {

			@Override
			public int compare(HttpParam lhs, HttpParam rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		// The size is taken after the optional "v" append, so the version value is part of both
		// the hash and the query string.
		int size = params.size();
		StringBuilder signStr = new StringBuilder();
		for (i = 0; i < size; i++) {
			HttpParam temp = params.get(i);
			signStr.append(temp.getValue());
			// sb is only appended to, never cleared; the "&" goes before every pair of this call
			// except the first, so text already in sb is joined without a separator.
			if (sb != null) {
				if (i > 0) {
					sb.append("&");
				}
				sb.append(temp.getName()).append("=").append(temp.getValue());
			}
		}
		// The token comes after all values, so it changes the hash but never appears in the query
		// string.
		signStr.append(token);

		return getMD5Str(signStr.toString(), 0, 32);
	}

	/**
	 * Hex-encodes the MD5 digest of str's UTF-8 bytes and returns the characters from offset up
	 * to, but not including, index len. The 16 digest bytes give 32 hex characters, so a len above
	 * 32 throws StringIndexOutOfBoundsException. A null str skips hashing and returns an empty
	 * string.
	 */
	public static String getMD5Str(String str, int offset, int len) {

		MessageDigest messageDigest = null;
		if (str != null) {
			try {
				messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.reset();
				messageDigest.update(str.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {

				System.out.println("NoSuchAlgorithmException caught!");
				// Without MD5 support the whole process is ended here instead of returning a
				// value.
				System.exit(-1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Reached after either catch as well; after an encoding failure the digest covers
			// whatever update received, which is nothing.
			byte[] byteArray = messageDigest.digest();
			StringBuffer md5StrBuff = new StringBuffer();
			for (int i = 0; i < byteArray.length; i++) {
				// Each byte is masked to 0-255 and padded to two digits, e.g. byte 0x0A gives "0a"
				// and byte -1 gives "ff", so every byte adds exactly two characters.
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & byteArray[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
			return md5StrBuff.substring(offset, len).toString();
		}

		return "";
	}

	/**
	 * Null input returns null; any other input yields a non-null result even if parsing fails
	 * partway, and points added before the failure are kept.
	 */
	public static DrivingTrackPointsAck paserDrivingTrackPoint(String jsonStr) {
		DrivingTrackPointsAck obj = null;
		if (jsonStr == null) {
			return obj;
		}
		obj = new DrivingTrackPointsAck();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");
			// Points are read from data.dataList only when retCode is 0; otherwise the list stays
			// as DrivingTrackPointsAck creates it.
			if (obj.retCode == 0) {
				JSONArray dataList = jsonObject.getJSONObject("data")
						.getJSONArray("dataList");
				for (int i = 0; i < dataList.length(); i++) {
					JSONObject item = dataList.getJSONObject(i);
					// Coordinates come as strings and go through Double.parseDouble; only
					// JSONException is caught, so non-numeric lat or lng leaves the method as
					// NumberFormatException.
					JSONObject gpsInfo = item.getJSONObject("gpsinfo");

					String lat = gpsInfo.getString("lat");
					String lng = gpsInfo.getString("lng");

					GpsPointInfo point = new GpsPointInfo();
					point.devtime = gpsInfo.getString("devtime");
					point.gpstime = gpsInfo.getString("gpstime");
					point.direction = gpsInfo.getString("direction");
					point.elevation = gpsInfo.getString("elevation");

					point.lat = Double.parseDouble(lat);
					point.lng = Double.parseDouble(lng);
					// rowkey sits on the list entry itself, beside gpsinfo rather than inside it.
					point.rowKey = item.getString("rowkey");
					obj.driveTrackPoints.add(point);

					System.out.println(lat
							+ "*********************************" + lng);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Reads one point from data.gpsinfo without checking retCode, so a reply lacking "data" still
	 * returns the object with only resultCode and msg set.
	 */
	public static GpsPointInfo parseLastPoint(String jsonStr) {
		GpsPointInfo obj = null;

		if (jsonStr == null) {
			return obj;
		}

		obj = new GpsPointInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			obj.resultCode = jsonObject.getInt("retCode");
			obj.msg = jsonObject.getString("message");
			JSONObject dataObj = jsonObject.getJSONObject("data");
			JSONObject gpsinfo = dataObj.getJSONObject("gpsinfo");
			// Unlike the list parsers, devtime is filled from the "intime" key here, and rowkey is
			// read from data instead of from gpsinfo.
			obj.devtime = gpsinfo.getString("intime");
			obj.gpstime = gpsinfo.getString("gpstime");
			obj.direction = gpsinfo.getString("direction");
			obj.elevation = gpsinfo.getString("elevation");

			String lat = gpsinfo.getString("lat");
			String lng = gpsinfo.getString("lng");
			obj.lat = Double.parseDouble(lat);
			obj.lng = Double.parseDouble(lng);
			obj.rowKey = dataObj.getString("rowkey");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Here "data" is itself the array and retCode is never read.
	 */
	public static List<GpsPointInfo> parseLastPointList(String jsonStr) {
		List<GpsPointInfo> obj = null;
		if (jsonStr == null) {
			return obj;
		}

		obj = new ArrayList<GpsPointInfo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			JSONArray dataObj = jsonObject.getJSONArray("data");
			int size = dataObj.length();

			for (int i = 0; i < size; i++) {
				GpsPointInfo item = new GpsPointInfo();
				JSONObject itemObj = dataObj.getJSONObject(i);
				JSONObject gpsinfo = itemObj.getJSONObject("gpsinfo");

				item.devtime = gpsinfo.getString("devtime");
				item.gpstime = gpsinfo.getString("gpstime");
				item.direction = gpsinfo.getString("direction");
				item.elevation = gpsinfo.getString("elevation");

				String lat = gpsinfo.getString("lat");
				String lng = gpsinfo.getString("lng");
				item.lat = Double.parseDouble(lat);
				item.lng = Double.parseDouble(lng);
				item.rowKey = itemObj.getString("rowkey");
				obj.add(item);
			}
		} catch (JSONException e) {
			// Any JSONException throws away the points gathered so far, so a non-null result
			// always holds every entry of the array.
			obj = null;
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Reads driving records from "data" when retCode is 0, then paging from "page"; because paging
	 * is read after the loop, a reply without "page" keeps all records but leaves curPage and
	 * totalPage unset.
	 */
	public static DriveRecorderACK paserDriveRecorder(String jsonStr) {
		DriveRecorderACK obj = null;
		if (jsonStr == null) {
			return obj;
		}

		obj = new DriveRecorderACK();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");
			if (obj.retCode == 0) {
				JSONArray dataObj = jsonObject.getJSONArray("data");
				// Formatted once per call, so every record with an empty endTime in the same reply
				// receives the same local time.
				SimpleDateFormat dataFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String currentTime = dataFormat.format(new Date());
				for (int i = 0; i < dataObj.length(); i++) {
					JSONObject item = dataObj.getJSONObject(i);
					DriveRecorder recorder = new DriveRecorder();

					recorder.id = item.getInt("id");
					recorder.setStartTime(item.getString("startTime"));
					String endTime = item.getString("endTime");
					// TextUtils.isEmpty counts both null and "" as empty; any other endTime is
					// kept as sent.
					if (TextUtils.isEmpty(endTime)) {
						recorder.endTime = currentTime;
					} else {
						recorder.endTime = endTime;
					}

					String onLng = item.getString("onLng");
					// Empty coordinate text leaves the field at whatever DriveRecorder sets it to;
					// only non-empty text is parsed.
					if (!TextUtils.isEmpty(onLng)) {
						recorder.onLng = Double.parseDouble(onLng);
					}

					String onLat = item.getString("onLat");
					if (!TextUtils.isEmpty(onLat)) {
						recorder.onLat = Double
								.parseDouble(item.getString("onLat"));
					}

					recorder.onAddr = item.getString("onAddr");

					String offLng = item.getString("offLng");
					if (!TextUtils.isEmpty(offLng)) {
						recorder.offLng = Double.parseDouble(offLng);
					}

					String offLat = item.getString("offLat");
					if (!TextUtils.isEmpty(offLat)) {
						recorder.offLat = Double.parseDouble(offLat);
					}

					recorder.offAddr = item.getString("offAddr");
					recorder.mileage = item.getString("mileage");
					recorder.duration = item.getString("duration");
					recorder.speedAvg = item.getString("speedAvg");
					recorder.speedMax = item.getString("speedMax");
					recorder.speedMin = item.getString("speedMin");
					recorder.createTime = item.getString("createTime");
					recorder.type = item.getString("type");
					recorder.downTime = item.getString("downTime");
					recorder.sn = item.getString("sn");
					obj.data.add(recorder);
				}
				JSONObject pageObj = jsonObject.getJSONObject("page");
				// Paging fields are read only when the page object has at least one key.
				if (pageObj != null && pageObj.length() > 0) {
					obj.curPage = pageObj.getInt("curPage");
					obj.totalPage = pageObj.getInt("totalPage");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Each entry of "data" becomes a StartWearnInfo flagged hasData; retCode is not checked, and
	 * any JSONException returns null rather than a partial list.
	 */
	public static ArrayList<StartWearnInfo> paserStartWarn(byte[] strByte) {
		ArrayList<StartWearnInfo> obj = null;
		if (strByte == null) {
			return obj;
		}
		obj = new ArrayList<StartWearnInfo>();
		try {
			// The bytes are decoded with the platform default charset before parsing.
			String strData = new String(strByte);
			JSONObject jsonObject = new JSONObject(strData);

			JSONArray dataObj = jsonObject.getJSONArray("data");
			int size = dataObj.length();
			for (int i = 0; i < size; i++) {
				StartWearnInfo startWarnInfo = new StartWearnInfo();
				startWarnInfo.hasData = true;
				JSONObject item = dataObj.getJSONObject(i);
				startWarnInfo.id = item.getString("id");
				// status and timeFlag are narrowed to byte, keeping only the low eight bits, e.g.
				// 1 stays 1 but 257 also becomes 1.
				startWarnInfo.openFlag = (byte) item.getInt("status");
				startWarnInfo.endTime = item.getString("endTime");
				startWarnInfo.phoneNumber = item.getString("mobile");
				startWarnInfo.timeFlag = (byte) item.getInt("timeFlag");
				startWarnInfo.beginTime = item.getString("beginTime");
				startWarnInfo.endTime = item.getString("endTime");
				startWarnInfo.weekpara = item.getString("weekParam");
				startWarnInfo.beginDate = item.getString("beginDate");
				startWarnInfo.endDate = item.getString("endDate");
				startWarnInfo.source = item.getInt("source");
				startWarnInfo.createTime = item.getString("createTime");
				startWarnInfo.timeInterval = item.getString("timeInterval");
				// The "warnType" key is stored in the type field.
				startWarnInfo.type = item.getString("warnType");

				startWarnInfo.beginDateStr = item.getString("beginDateStr");
				startWarnInfo.endDateStr = item.getString("endDateStr");

				obj.add(startWarnInfo);
			}
		} catch (JSONException e) {
			obj = null;
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 活动广告
	 */
	public static AdListACK paserFindAdvertListAck(String strData) {

		// Reads advert entries only when retCode is 0; message is not stored on the result.
		AdListACK obj = null;
		if (strData == null) {
			return obj;
		}

		obj = new AdListACK();

		try {

			JSONObject jsonObject = new JSONObject(strData);
			int retCode = jsonObject.getInt("retCode");
			if (retCode == 0) {

				JSONArray dataObj = jsonObject.getJSONArray("data");

				for (int i = 0; i < dataObj.length(); i++) {

					AdListACK.AdListItem adItem = new AdListACK.AdListItem();
					JSONObject activityObj = dataObj.getJSONObject(i);

					// "imgurl" is a string that itself holds JSON, so it is parsed a second time
					// to get the small and big image values.
					String imageObj = activityObj.getString("imgurl");
					JSONObject object = new JSONObject(imageObj);
					adItem.small = object.getString("small");
					adItem.big = object.getString("big");
					adItem.url = activityObj.getString("url");
					obj.datas.add(adItem);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 系统开机图
	 */
	public static String paserMobileAppBootScreen(String strData) {
		// Three outcomes: null input gives null, a non-zero retCode or a parse failure gives an
		// empty string, and success gives data.startpic_url, so callers can tell missing input
		// apart from a rejected or broken reply.
		String str = "";
		if (strData == null) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(strData);
			int retCode = jsonObject.getInt("retCode");
			if (retCode == 0) {
				JSONObject dataObj = jsonObject.getJSONObject("data");
				str = dataObj.getString("startpic_url");
			}

		} catch (JSONException e) {
			str = "";
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 预警设置分类列表 paserWearningCategory
	 */
	public static WearnSetsInfo paserWearningCategory(String strData) {

		// On retCode 0 each "data" entry becomes an ItemInfo from typeId (read as long), name,
		// description and categoryName; otherwise only retCode and message are set.
		WearnSetsInfo obj = null;
		if (strData == null) {
			return obj;
		}

		obj = new WearnSetsInfo();

		try {

			JSONObject jsonObject = new JSONObject(strData);
			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");
			// 后台返回码
			if (obj.retCode == 0) {

				JSONArray dataObj = jsonObject.getJSONArray("data");

				if (dataObj == null || "".equals(dataObj)) {

					return obj;
				}

				for (int i = 0; i < dataObj.length(); i++) {

					WearnSetsInfo.ItemInfo adItem = new WearnSetsInfo.ItemInfo();
					JSONObject activityObj = dataObj.getJSONObject(i);

					adItem.typeId = activityObj.getLong("typeId");
					adItem.typeName = activityObj.getString("name");
					adItem.typeDesc = activityObj.getString("description");
					adItem.categoryName = activityObj.getString("categoryName");

					obj.data.add(adItem);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 预警设置列表
	 * paserWearningSets
	 */
	public static WearnSetsInfo paserWearningSets(String strData) {

		// Unlike the category list, "data" is an object here: its "sn" goes on the result and its
		// "descObj" array supplies typeId, value and status for each item.
		WearnSetsInfo obj = null;
		if (strData == null) {
			return obj;
		}
		obj = new WearnSetsInfo();

		try {

			JSONObject jsonObject = new JSONObject(strData);
			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");
			// 后台返回码
			if (obj.retCode == 0) {

				JSONObject dataObj = jsonObject.getJSONObject("data");

				if (dataObj == null || "".equals(dataObj)) {

					return obj;
				}
				obj.sn = dataObj.getString("sn");

				JSONArray descriptionArray = dataObj.getJSONArray("descObj");

				for (int i = 0; i < descriptionArray.length(); i++) {

					WearnSetsInfo.ItemInfo adItem = new WearnSetsInfo.ItemInfo();
					JSONObject activityObj = descriptionArray.getJSONObject(i);

					adItem.typeId = activityObj.getLong("typeId");
					adItem.value = activityObj.getString("value");
					adItem.status = activityObj.getInt("status");

					obj.data.add(adItem);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 电子围栏列表
	 */
	public static FenceAck paserSearchFence(String strData) {

		// Each fence entry is copied field by field into the baseInfo of a new FenceInfo, in reply
		// order.
		FenceAck obj = null;
		if (strData == null) {
			return obj;
		}

		obj = new FenceAck();

		try {
			JSONObject jsonObject = new JSONObject(strData);
			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");

			if (obj.retCode == 0) {

				JSONArray dataArray = jsonObject.getJSONArray("data");

				if (dataArray == null || "".equals(dataArray)) {
					return obj;
				}

				for (int i = 0; i < dataArray.length(); i++) {

					JSONObject fenceObj = dataArray.getJSONObject(i);
					FenceInfo item = new FenceInfo();

					item.baseInfo.endTime = fenceObj.getString("endTime");
					item.baseInfo.startTime = fenceObj.getString("startTime");
					item.baseInfo.source = fenceObj.getInt("source");
					item.baseInfo.desc = fenceObj.getString("desc");
					item.baseInfo.status = fenceObj.getInt("status");
					item.baseInfo.fenceUserType = fenceObj.getInt("fenceUserType");
					item.baseInfo.fenceId = fenceObj.getInt("fenceId");
					item.baseInfo.fenceType = fenceObj.getInt("fenceType");

					// lon and lat arrive as strings and are converted with Double.parseDouble,
					// while points is kept as raw text.
					item.baseInfo.lon = Double.parseDouble(fenceObj
							.getString("lon"));
					item.baseInfo.lat = Double.parseDouble(fenceObj
							.getString("lat"));

					item.baseInfo.radius = fenceObj.getInt("radius");
					item.baseInfo.points = fenceObj.getString("points");
					item.baseInfo.frombussys = fenceObj.getString("frombussys");
					item.baseInfo.createtime = fenceObj.getString("createtime");
					item.baseInfo.gsmsn = fenceObj.getString("gsmsn");
					item.baseInfo.deviceType = fenceObj.getInt("deviceType");
					item.baseInfo.deviceId = fenceObj.getString("deviceId");
					item.baseInfo.mindType = fenceObj.getInt("mindType");
					item.baseInfo.timeType = fenceObj.getInt("timeType");
					item.baseInfo.weekParam = fenceObj.getString("weekParam");
					item.baseInfo.startDate = fenceObj.getString("startDate");
					item.baseInfo.endDate = fenceObj.getString("endDate");

					obj.data.add(item);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	// 统一的解析
	public static BaseInfo paserResponse(String jsonStr) {
		// Generic form for replies needing no per-field decoding: "data" is kept as text in
		// dataStr for the caller to decode. retCode and message are set first, so a reply without
		// "data" still carries them.
		BaseInfo obj = null;
		if (jsonStr == null) {
			return obj;
		}

		obj = new BaseInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");
			obj.dataStr = jsonObject.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	// 查询用户添加的地址
	public static UsedAddressACK paserUserAddress(String jsonStr) {
		// Addresses are read only when retCode is 0; lng and lat stay strings.
		UsedAddressACK obj = null;
		if (jsonStr == null) {
			return obj;
		}

		obj = new UsedAddressACK();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");
			if (obj.retCode == 0) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				if (dataArray == null || "".equals(dataArray)) {
					return obj;
				}

				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject temp = dataArray.getJSONObject(i);
					UsedAddressACK.UsedAddressInfo item = new UsedAddressACK.UsedAddressInfo();

					item.source = temp.getInt("source");
					// Entries with source 2 skip the "id" key, so their id keeps the
					// UsedAddressInfo default; every other entry must carry an id or parsing stops
					// at that entry.
					if (item.source != 2) {
						item.id = temp.getInt("id");
					}
					item.type = temp.getInt("type");
					item.userid = temp.getString("userid");
					item.addr = temp.getString("addr");
					item.lng = temp.getString("lng");
					item.lat = temp.getString("lat");
					item.name = temp.getString("name");
					item.create_time = temp.getString("create_time");
					item.update_time = temp.getString("update_time");

					obj.datas.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	// 查询HUD设置
	public static HudSetInfo paserHudSet(String jsonStr) {
		// Null and empty input both return null after a log line.
		HudSetInfo obj = null;

		if (TextUtils.isEmpty(jsonStr)) {
			DataCenterLog.e("HttpResultParser", "paserHudSet strData is empty!");
			return obj;
		}

		obj = new HudSetInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");
			// "page" is kept as raw text, and the data fields are read before retCode is checked,
			// so an error reply without "data" leaves only retCode, message and page set.
			obj.page = jsonObject.getString("page");
			JSONObject dataObj = jsonObject.getJSONObject("data");
			obj.sn = dataObj.getString("sn");
			obj.createTime = dataObj.getString("createTime");
			obj.updateTime = dataObj.getString("updateTime");
			obj.source = dataObj.getString("source");

			if (obj.retCode == 0) {
				String value = dataObj.getString("value");
				// "value" holds a JSON object encoded as a string; its keys are copied into values
				// with the objects JSONObject.get returns.
				JSONObject valueObj = new JSONObject(value);
				@SuppressWarnings("unchecked")
				Iterator<String> it = valueObj.keys();
				while (it.hasNext()) {
					// values is created only when the first key arrives, so an empty value object
					// leaves it null rather than empty.
					if (obj.values == null) {
						obj.values = new HashMap<String, Object>();
					}
					String key = it.next();
					obj.values.put(key, valueObj.get(key));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	// 获取HUD音乐列表
	public static HudMusic paserHudMusicList(String jsonStr) {
		// On retCode 0 each "data" entry becomes a HudMusicInfo in hudMusicList, in reply order;
		// page stays raw text.
		HudMusic obj = null;

		if (TextUtils.isEmpty(jsonStr)) {
			DataCenterLog.e("HttpResultParser",
					"paserHudMusicList strData is empty!");
			return obj;
		}

		obj = new HudMusic();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");
			obj.page = jsonObject.getString("page");

			if (obj.retCode == 0) {
				JSONArray array = jsonObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					HudMusic.HudMusicInfo info = new HudMusic.HudMusicInfo();
					JSONObject aObj = array.getJSONObject(i);
					info.id = aObj.getInt("id");
					info.sn = aObj.getString("sn");
					info.name = aObj.getString("name");
					info.favorite = aObj.getInt("favorite");
					info.singer = aObj.getString("singer");

					obj.hudMusicList.add(info);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	// 获取离线包列表
	public static OfflineMapInfo paserOfflineMapList(String jsonStr) {
		// packSize is read as a double; id, packAssort and packType are ints and all other fields
		// stay strings.
		OfflineMapInfo obj = null;

		if (TextUtils.isEmpty(jsonStr)) {
			DataCenterLog.e("HttpResultParser",
					"paserOfflineMapList strData is empty!");
			return obj;
		}

		obj = new OfflineMapInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");

			if (obj.retCode == 0) {
				JSONArray array = jsonObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					OfflineMapInfo.OfflineMap info = new OfflineMapInfo.OfflineMap();
					JSONObject aObj = array.getJSONObject(i);

					info.id = aObj.getInt("id");
					info.addBy = aObj.getString("addBy");
					info.areaId = aObj.getString("areaId");
					info.cityName = aObj.getString("cityName");
					info.createTime = aObj.getString("createTime");
					info.deviceType = aObj.getString("deviceType");
					info.fileName = aObj.getString("fileName");
					info.lastUpdate = aObj.getString("lastUpdate");
					info.md5 = aObj.getString("md5");
					info.packageTypeName = aObj.getString("packageTypeName");
					info.packAssort = aObj.getInt("packAssort");
					info.packPath = aObj.getString("packPath");
					info.packSize = aObj.getDouble("packSize");
					info.packType = aObj.getInt("packType");
					info.status = aObj.getString("status");
					info.updateBy = aObj.getString("updateBy");
					info.version = aObj.getString("version");
					info.versionDesc = aObj.getString("versionDesc");
					info.versionName = aObj.getString("versionName");

					obj.offlineMapList.add(info);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	// 用户添加线路列表
	public static RoadListACK paserRoadList(String jsonStr) {
		// roadId, namePy and roadClass are stored in id, name_py and roadclass; entries keep reply
		// order.
		RoadListACK obj = null;

		if (TextUtils.isEmpty(jsonStr)) {
			DataCenterLog.e("HttpResultParser",
					"paserOfflineMapList strData is empty!");
			return obj;
		}

		obj = new RoadListACK();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");

			if (obj.retCode == 0) {
				JSONArray array = jsonObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					RoadInfo info = new RoadInfo();
					JSONObject aObj = array.getJSONObject(i);

					info.id = aObj.getString("roadId");
					info.name = aObj.getString("name");
					info.name_py = aObj.getString("namePy");
					info.roadclass = aObj.getString("roadClass");
					info.cityId = aObj.getString("cityId");

					obj.data.add(info);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	// 获取用户定制线路
	public static RoadRecoderACK paserRoadRecoderList(String jsonStr) {
		// Reads route records only when retCode is 0; each record is added to datas only after all
		// its fields are read.
		RoadRecoderACK obj = null;

		if (TextUtils.isEmpty(jsonStr)) {
			DataCenterLog.e("HttpResultParser",
					"paserOfflineMapList strData is empty!");
			return obj;
		}

		obj = new RoadRecoderACK();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");

			if (obj.retCode == 0) {
				JSONArray array = jsonObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					RoadRecoderACK.RoadRecoder info = new RoadRecoderACK.RoadRecoder();
					JSONObject aObj = array.getJSONObject(i);

					info.id = aObj.getInt("id");
					info.address = aObj.getString("address");
					info.weeks = aObj.getString("weeks");
					info.cityId = aObj.getString("cityId");
					info.cityName = aObj.getString("cityName");

					// Each detail becomes a RoadDirectionDetail of start time, end time and
					// direction text in list order; since roadId is read after this loop, a
					// failure inside it leaves the whole record unadded.
					JSONArray directArr = aObj
							.getJSONArray("customRouteDetailList");
					for (int j = 0; j < directArr.length(); j++) {
						JSONObject dObj = directArr.getJSONObject(j);
						String sTime = dObj.getString("startTime");
						String eTime = dObj.getString("endTime");
						String directionText = dObj.getString("directionText");
						info.directInfos.add(new RoadDirectionDetail(sTime,
								eTime, directionText));
					}

					info.roadId = aObj.getString("roadId");

					obj.datas.add(info);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	// 获取所有当前可更新下载的包
	public static BaseListACK<PackMessageInfo> paserPackInfos(String jsonStr) {
		// Flat list of package entries; unlike the offline map parser, packSize is kept as a
		// string here.
		BaseListACK<PackMessageInfo> obj = null;

		if (TextUtils.isEmpty(jsonStr)) {
			DataCenterLog.e("HttpResultParser",
					"paserOfflineMapList strData is empty!");
			return obj;
		}

		obj = new BaseListACK<PackMessageInfo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");

			if (obj.retCode == 0) {
				JSONArray array = jsonObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					PackMessageInfo info = new PackMessageInfo();
					JSONObject aObj = array.getJSONObject(i);

					info.id = aObj.getInt("id");
					info.areaId = aObj.getString("areaId");
					info.cityName = aObj.getString("cityName");
					info.createTime = aObj.getString("createTime");
					info.lastUpdate = aObj.getString("lastUpdate");
					info.packId = aObj.getString("packId");
					info.packSize = aObj.getString("packSize");
					info.packType = aObj.getInt("packType");
					info.packTypeName = aObj.getString("packTypeName");
					info.packTypes = aObj.getString("packTypes");
					info.sn = aObj.getString("sn");
					info.version = aObj.getString("version");

					obj.data.add(info);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	// 获取所有当前可更新下载的包
	public static BaseListACK<PackUpdateInfo> paserPackUpdateInfos(
			String jsonStr) {
		// Each entry has area, type, current version and flag at top level, plus a nested "info"
		// object for the id, version details, paths, strategy and pass.
		BaseListACK<PackUpdateInfo> obj = null;

		if (TextUtils.isEmpty(jsonStr)) {
			DataCenterLog.e("HttpResultParser",
					"paserOfflineMapList strData is empty!");
			return obj;
		}

		obj = new BaseListACK<PackUpdateInfo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");

			if (obj.retCode == 0) {
				JSONArray array = jsonObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					PackUpdateInfo item = new PackUpdateInfo();
					JSONObject aObj = array.getJSONObject(i);

					item.areaId = aObj.getString("areaId");
					item.packType = aObj.getInt("packType");
					item.crrVersion = aObj.getString("crrVersion");
					item.flag = aObj.getInt("flag");

					// A missing "info" object stops parsing at this entry, and only earlier
					// entries stay in data.
					JSONObject info = aObj.getJSONObject("info");
					item.id = info.getInt("id");
					item.versionName = info.getString("versionName");
					item.versionDesc = info.getString("versionDesc");
					item.version = info.getInt("version");
					item.deviceType = info.getString("deviceType");
					item.fileName = info.getString("fileName");
					item.packPath = info.getString("packPath");
					item.packAssort = info.getString("packAssort");
					item.strategy = info.getInt("strategy");
					item.pass = info.getInt("pass");

					obj.data.add(item);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	// 查询当前的规划线路
	public static RoadLineACK paserQueryNavi(String jsonStr) {
		// On retCode 0, "type" becomes naviMode and the route points are read; a failure partway
		// keeps the points added so far.
		RoadLineACK obj = null;

		if (TextUtils.isEmpty(jsonStr)) {
			DataCenterLog.e("HttpResultParser",
					"paserOfflineMapList strData is empty!");
			return obj;
		}

		obj = new RoadLineACK();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			obj.retCode = jsonObject.getInt("retCode");
			obj.message = jsonObject.getString("message");

			if (obj.retCode == 0) {
				JSONObject data = jsonObject.getJSONObject("data");

				obj.naviMode = data.getInt("type");
				obj.userId = data.getString("userId");
				String points = data.getString("points");

				// "points" is a string holding a JSON array, so it is parsed again; each element's
				// lat and lng become one AMap LatLng in array order.
				JSONArray array = new JSONArray(points);

				for (int i = 0; i < array.length(); i++) {
					JSONObject aObj = array.getJSONObject(i);
					Double lat = aObj.getDouble("lat");
					Double lng = aObj.getDouble("lng");
					obj.data.add(new LatLng(lat.doubleValue(), lng
							.doubleValue()));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
}
