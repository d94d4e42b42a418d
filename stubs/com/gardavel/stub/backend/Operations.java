/*
 * Stands in for the app's business backend, which can't be had: every operation the phone app's
 * HttpNetWorkCenter sends, /phone/NAME.do by GET query or form POST, answered with
 * {"retCode","message","data","page"} in the forms the app's parsers read, working on the state
 * in Store. Also the forum page (/bbs/), and the pushes the server's caller sends: warnings
 * (types 2 and 8), forced offline (type 1) and another user's friend request (type 3). Upgrade
 * packages and warning photos are files that a FileServer serves. SMS codes and passwords sent
 * "by SMS" are written to standard output.
 */
package com.gardavel.stub.backend;

import com.gardavel.stub.files.FileServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Serves each /phone/NAME.do request by reflection: handle merges the query string and any form
 * body into one parameter map, looks up the private method named NAME that takes a Map, and runs
 * it while holding the Store's lock, so operations run one at a time, also against forum, warn and
 * friendRequest, which take the same lock. An operation rejects bad input by throwing Failure,
 * which handle turns into an envelope carrying that retCode and message, while an unknown NAME
 * gets retCode 404 and any other exception from an operation fails the exchange as an IOException.
 * Answers are built by ok, envelope and page, and records are read and changed as JSONObjects in
 * the Store's lists through find, select and pick. Files offered for download are written under
 * one temporary directory, which the FileServer started by files() serves.
 */
public class Operations implements HttpHandler {
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** the files the backend hands out by URL; one per process, started on first use */
	private static FileServer files;
	private static File filesRoot;

	private final BackendServer server;
	private final Store store;

	private Operations(BackendServer server) {
		this.server = server;
		this.store = server.store;
	}

	/** Adds the operations (/phone/) and the forum (/bbs/) to the backend's HTTP server. */
	public static void register(HttpServer http, BackendServer server) {
		Operations operations = new Operations(server);
		http.createContext("/phone/", operations);
		http.createContext("/bbs/", operations);
	}

	/** An answer other than success: retCode and message. */
	private static class Failure extends RuntimeException {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = BackendServer.query(exchange.getRequestURI().getRawQuery());
		String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		if (!form.isEmpty()) {
			params.putAll(BackendServer.query(form));
		}
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/bbs/")) {
			forum(exchange, params.get("accessKey"));
			return;
		}
		String name = path.substring("/phone/".length()).replace(".do", "");
		JSONObject answer;
		try {
			// each operation is the method of its name taking the parameters
			Method operation = Operations.class.getDeclaredMethod(name, Map.class);
			synchronized (store) {
				answer = (JSONObject) operation.invoke(this, params);
			}
		} catch (NoSuchMethodException e) {
			answer = envelope(404, "没有这个接口: " + name, "", null);
		} catch (InvocationTargetException e) {
			if (!(e.getCause() instanceof Failure)) {
				e.getCause().printStackTrace();
				throw new IOException(e.getCause());
			}
			Failure failure = (Failure) e.getCause();
			answer = envelope(failure.code, failure.getMessage(), "", null);
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
		log(name + " -> " + answer.optInt("retCode") + " " + answer.optString("message"));
		BackendServer.reply(exchange, answer);
	}

	// ------------------------------------------------------------------ codes and accounts

	/** type 0: a new number for an account (must be free); 1: the account's own number; 2: any */
	private JSONObject verifyMobile(Map<String, String> p) throws JSONException {
		String mobile = mobile(p, "mobile");
		String type = need(p, "type");
		if ("0".equals(type) && userByMobile(mobile) != null) {
			throw new Failure(1009, "该手机号已被使用");
		}
		if ("1".equals(type) && userByMobile(mobile) == null) {
			throw new Failure(1, "该手机号未注册");
		}
		String code = String.format("%04d", RANDOM.nextInt(10000));
		store.smsCodes.put(mobile, code);
		log("SMS to " + mobile + ": 验证码 " + code);
		return ok("");
	}

	private JSONObject compareVerifyCode(Map<String, String> p) throws JSONException {
		checkCode(mobile(p, "mobile"), p.get("verifyCode"));
		return ok("");
	}

	private JSONObject registerUser(Map<String, String> p) throws JSONException {
		String mobile = mobile(p, "mobile");
		checkCode(mobile, p.get("verifyCode"));
		if (userByMobile(mobile) != null) {
			throw new Failure(1008, "该手机号已注册");
		}
		return ok(String.valueOf(store.addUser(mobile, need(p, "password")).id));
	}

	private JSONObject updPasswordBySms(Map<String, String> p) throws JSONException {
		Store.User user = existingUserByMobile(mobile(p, "mobile"));
		checkCode(user.mobile, p.get("verifyCode"));
		user.password = need(p, "password");
		return ok("");
	}

	private JSONObject updUserPhone(Map<String, String> p) throws JSONException {
		Store.User user = existingUserByMobile(mobile(p, "oldMobile"));
		String newMobile = mobile(p, "newMobile");
		checkCode(newMobile, p.get("verifyCode"));
		changeMobile(user, newMobile);
		return ok("");
	}

	/** userId, and any of sn, carNum, carId (a car of the catalogue), mobileNo, nickname, sex, signature, email */
	private JSONObject updUserInfo(Map<String, String> p) throws JSONException {
		Store.User user = user(p.get("userId"));
		if (p.containsKey("nickname")) {
			user.nickname = need(p, "nickname");
		}
		if (p.containsKey("sex")) {
			user.sex = (int) number(p, "sex");
		}
		if (p.containsKey("signature")) {
			user.signature = p.get("signature");
		}
		if (p.containsKey("email")) {
			user.email = p.get("email");
		}
		if (p.containsKey("mobileNo")) {
			changeMobile(user, mobile(p, "mobileNo"));
		}
		if (p.containsKey("carNum") || p.containsKey("carId")) {
			List<JSONObject> devices = devicesOf(user.id, p.get("sn"));
			if (devices.isEmpty()) {
				throw new Failure(1, "您还没有绑定设备");
			}
			JSONObject device = devices.get(0);
			if (p.containsKey("carNum")) {
				device.put("carNo", p.get("carNum"));
			}
			if (p.containsKey("carId")) {
				JSONObject car = find(store.cars, "carId", p.get("carId"));
				if (car == null) {
					throw new Failure(1, "没有这个车型");
				}
				device.put("carTypeId", car.getString("carId")).put("carType", car.getString("carBrand") + car.getString("carType") + car.getString("carName"));
			}
		}
		return ok("");
	}

	/** 0: no WeChat account is linked yet, the account may bind one; 101: one is linked */
	private JSONObject checkBindWechat(Map<String, String> p) throws JSONException {
		Store.User user = user(p.get("userId"));
		if (find(store.wechat, "userId", String.valueOf(user.id)) != null) {
			throw new Failure(101, "已绑定微信");
		}
		return ok("");
	}

	/** Links the WeChat account of accessKey with the account mobile/password. */
	private JSONObject userBindWechat(Map<String, String> p) throws JSONException {
		Store.User user = store.findUser(need(p, "mobile"));
		if (user == null || !passwordMatches(user, p.get("password"))) {
			throw new Failure(1, "帐号或密码错误");
		}
		JSONObject wechat = wechatByKey(p.get("accessKey"));
		if (wechat == null) {
			throw new Failure(1, "微信授权已失效，请重新授权");
		}
		wechat.put("userId", user.id);
		return ok(bindWechatData(user, wechat.getString("accessKey")));
	}

	/** Exchanges the code of the WeChat sign-in for the WeChat account and its linked user. */
	private JSONObject wechatLogin(Map<String, String> p) throws JSONException {
		JSONObject wechat = find(store.wechat, "code", p.get("code"));
		if (wechat == null) {
			throw new Failure(40029, "微信授权码无效");
		}
		if (wechat.optString("accessKey").isEmpty()) {
			wechat.put("accessKey", random(32));
		}
		Store.User user = wechat.has("userId") ? store.user(wechat.getInt("userId")) : null;
		return ok(obj("id", wechat.getString("openid"), "accessKey", wechat.getString("accessKey"), "appId",
				wechat.optString("appId"), "openid", wechat.getString("openid"), "unionid", wechat.optString("unionid"),
				"nickname", wechat.optString("nickname"), "headimgurl", wechat.optString("headimgurl"), "sex",
				wechat.optString("sex"), "city", wechat.optString("city"), "province", wechat.optString("province"),
				"signature", user == null ? "" : user.signature, "phone", user == null ? "" : user.mobile, "userid",
				user == null ? "" : String.valueOf(user.id), "sn", user == null ? "" : store.snOf(user.id)));
	}

	// ------------------------------------------------------------------ devices

	private JSONObject checkSn(Map<String, String> p) throws JSONException {
		freeDevice(p.get("sn"));
		return ok("");
	}

	/** The phone may bind a device of that type unless its account has one already. */
	private JSONObject checkPhoneBind(Map<String, String> p) throws JSONException {
		Store.User user = userByMobile(mobile(p, "mobile"));
		String type = need(p, "deviceType");
		if (user != null && find(devicesOf(user.id, null), "bigTypeId", type) != null) {
			throw new Failure(1, "该手机号已绑定设备");
		}
		return ok("");
	}

	/** Binds sn to the account of the WeChat accessKey, or else of the mobile (created if new). */
	private JSONObject appBindWechat(Map<String, String> p) throws JSONException {
		String mobile = mobile(p, "mobile");
		checkCode(mobile, p.get("verifyCode"));
		JSONObject device = freeDevice(p.get("sn"));
		JSONObject wechat = wechatByKey(p.get("accessKey"));
		Store.User user = (wechat != null && wechat.has("userId")) ? store.user(wechat.getInt("userId")) : null;
		if (user == null) {
			user = userOrNew(mobile);
		}
		if (wechat != null) {
			wechat.put("userId", user.id);
		}
		bind(device, user);
		return ok(bindWechatData(user, wechat == null ? p.get("accessKey") : wechat.getString("accessKey")));
	}

	/** Binds sn to the account of mobile (created if new) with the car; answers its login. */
	private JSONObject terminalBindUserNew(Map<String, String> p) throws JSONException {
		JSONObject device = freeDevice(p.get("sn"));
		Store.User user = userOrNew(mobile(p, "mobile"));
		bind(device, user);
		JSONObject car = find(store.cars, "carId", p.get("carTypeId"));
		if (car != null) {
			device.put("carTypeId", car.getString("carId")).put("carType", car.getString("carBrand") + car.getString("carType") + car.getString("carName"));
		}
		device.put("carNo", p.containsKey("carNum") ? p.get("carNum") : "");
		return ok(obj("userId", String.valueOf(user.id), "passWord", user.password, "mobile", user.mobile));
	}

	private JSONObject terminalBindUser2(Map<String, String> p) throws JSONException {
		if (!"1".equals(p.get("acceptEagreement"))) {
			throw new Failure(1, "请先同意用户协议");
		}
		String mobile = mobile(p, "mobile");
		checkCode(mobile, p.get("verifyCode"));
		JSONObject device = freeDevice(p.get("sn"));
		Store.User user = userOrNew(mobile);
		bind(device, user);
		return ok(obj("userId", String.valueOf(user.id), "passWord", user.password, "mobile", user.mobile));
	}

	private JSONObject getDeviceInfoByUserId(Map<String, String> p) throws JSONException {
		List<JSONObject> devices = devicesOf(user(p.get("userId")).id, p.get("sn"));
		JSONArray data = new JSONArray();
		for (JSONObject device : devices) {
			data.put(pick(device, "name", "activeTime", "serviceEndTime", "carType", "carNo", "mobile", "gsmsn",
					"bindTime"));
		}
		return ok(data, page(1, data.length(), data.length()));
	}

	private JSONObject deviceUnband(Map<String, String> p) throws JSONException {
		JSONObject device = ownDevice(p.get("sn"), p.get("userId"));
		device.remove("userId");
		device.put("mobile", "").put("bindTime", "");
		log("device " + device.getString("gsmsn") + " unbound");
		return ok("");
	}

	// ------------------------------------------------------------------ catalogues

	/** The types of a brand (all brands when none is given). */
	private JSONObject getCarTypeList(Map<String, String> p) throws JSONException {
		String brand = p.get("carBrand");
		JSONArray types = new JSONArray();
		Set<String> seen = new HashSet<String>();
		for (JSONObject car : store.cars) {
			if ((brand == null || brand.isEmpty() || brand.equals(car.getString("carBrand")))
					&& seen.add(car.getString("typeId"))) {
				types.put(pick(car, "carFactory", "carBrand", "carType", "typeId").put("carId", "").put("carName", ""));
			}
		}
		return ok(obj("carinfoList", types));
	}

	/** The models of a type, with no carType: the app's list shows carName for those. */
	private JSONObject getCarNameList(Map<String, String> p) throws JSONException {
		JSONArray names = new JSONArray();
		for (JSONObject car : select(store.cars, "typeId", need(p, "typeId"))) {
			names.put(new JSONObject(car.toString()).put("carType", ""));
		}
		return ok(obj("carinfoList", names));
	}

	private JSONObject queryProvinceShort(Map<String, String> p) throws JSONException {
		return ok(new JSONArray(store.provinces));
	}

	private JSONObject queryCityShort(Map<String, String> p) throws JSONException {
		return ok(new JSONArray(select(store.cities, "shortName", need(p, "shortName"))));
	}

	private JSONObject queryWarningCatagory(Map<String, String> p) throws JSONException {
		return ok(new JSONArray(store.warnCategories));
	}

	private JSONObject zhangChenGetSupportCity(Map<String, String> p) throws JSONException {
		return ok(new JSONArray(store.trafficCities));
	}

	/** The roads of a city, by name pinyin. */
	private JSONObject getRoadList(Map<String, String> p) throws JSONException {
		List<JSONObject> roads = select(store.roads, "cityId", need(p, "cityId"));
		roads.sort((a, b) -> a.optString("namePy").compareTo(b.optString("namePy")));
		return ok(new JSONArray(roads));
	}

	// ------------------------------------------------------------------ HUD settings

	private JSONObject querySetting(Map<String, String> p) throws JSONException {
		String sn = device(p.get("sn")).getString("gsmsn");
		JSONObject setting = store.settings.get(sn);
		if (setting == null) {
			// factory settings: the HUD's Wi-Fi is named after its SN, holding "CarPro" as the app
			// knows the HUD's Wi-Fi by it
			JSONObject value = new JSONObject(store.defaultSettings.toString());
			value.put("wifi_name", "CarPro_" + sn.substring(sn.length() - 4));
			setting = obj("sn", sn, "createTime", now(), "updateTime", now(), "source", "1", "value", value.toString());
			store.settings.put(sn, setting);
		}
		return ok(setting);
	}

	/** value: the settings JSON, replacing the stored one */
	private JSONObject updateSetting(Map<String, String> p) throws JSONException {
		querySetting(p);
		JSONObject value;
		try {
			value = new JSONObject(need(p, "value"));
		} catch (JSONException e) {
			throw new Failure(1, "设置格式错误");
		}
		store.settings.get(p.get("sn")).put("value", value.toString()).put("updateTime", now());
		return ok("");
	}

	// ------------------------------------------------------------------ road reminders

	/** The user's reminders on this device in the city (city names with or without 市). */
	private JSONObject getCustomRoutes(Map<String, String> p) throws JSONException {
		int userId = user(p.get("userId")).id;
		String city = need(p, "city").replace("市", "");
		JSONArray data = new JSONArray();
		for (JSONObject route : store.routes) {
			if (route.getInt("userId") == userId && route.getString("sn").equals(p.get("sn"))
					&& route.getString("cityName").replace("市", "").equals(city)) {
				data.put(pick(route, "id", "address", "weeks", "cityId", "cityName", "roadId", "customRouteDetailList"));
			}
		}
		return ok(data);
	}

	/** A new reminder, or the one of id changed; answers its id. */
	private JSONObject addCustomRoad(Map<String, String> p) throws JSONException {
		int userId = user(p.get("userId")).id;
		JSONArray details;
		try {
			details = new JSONArray(need(p, "details"));
		} catch (JSONException e) {
			throw new Failure(1, "时间段格式错误");
		}
		JSONObject route;
		if (p.containsKey("id")) {
			route = ownRoute(p, userId);
		} else {
			route = obj("id", store.nextId(), "userId", userId, "sn", device(p.get("sn")).getString("gsmsn"));
			store.routes.add(route);
		}
		route.put("roadId", need(p, "roadId")).put("address", need(p, "road")).put("weeks", need(p, "weeks"))
				.put("cityName", need(p, "cityName")).put("cityId", need(p, "cityId"))
				.put("customRouteDetailList", details);
		return ok(String.valueOf(route.getInt("id")));
	}

	private JSONObject delCustomRoutes(Map<String, String> p) throws JSONException {
		store.routes.remove(ownRoute(p, user(p.get("userId")).id));
		return ok("");
	}

	// ------------------------------------------------------------------ navigation and the car

	/** Sends a destination to the HUD: it navigates there from where the car is. */
	private JSONObject downTrack(Map<String, String> p) throws JSONException {
		JSONObject device = boundDevice(p.get("sn"));
		JSONObject from = lastPoint(store, device.getString("gsmsn"));
		if (from == null) {
			throw new Failure(1, "暂无车位置");
		}
		double lat = number(p, "lat");
		double lng = number(p, "lng");
		JSONArray points = new JSONArray().put(obj("lat", from.getDouble("lat"), "lng", from.getDouble("lng")))
				.put(obj("lat", lat, "lng", lng));
		store.navi.put(device.getString("gsmsn"), obj("type", 0, "userId", String.valueOf(device.getInt("userId")),
				"points", points.toString()));
		log("HUD " + device.getString("gsmsn") + " navigates to " + p.get("title") + " " + p.get("address"));
		return ok("");
	}

	private JSONObject queryNavi(Map<String, String> p) throws JSONException {
		JSONObject navi = store.navi.get(boundDevice(p.get("sn")).getString("gsmsn"));
		if (navi == null) {
			throw new Failure(1, "当前没有导航");
		}
		return ok(navi);
	}

	/** type: the route mode; points: [{"lat","lng"},...], start first, destination last */
	private JSONObject reNavi(Map<String, String> p) throws JSONException {
		JSONObject device = boundDevice(p.get("sn"));
		JSONArray points;
		try {
			points = new JSONArray(need(p, "points"));
		} catch (JSONException e) {
			points = new JSONArray();
		}
		if (points.length() < 2) {
			throw new Failure(1, "线路需要起点和终点");
		}
		store.navi.put(device.getString("gsmsn"), obj("type", (int) number(p, "type"), "userId",
				String.valueOf(device.getInt("userId")), "points", points.toString()));
		log("HUD " + device.getString("gsmsn") + " re-plans in mode " + p.get("type"));
		return ok("");
	}

	private JSONObject getLastPoint(Map<String, String> p) throws JSONException {
		JSONObject point = lastPoint(store, device(p.get("sn")).getString("gsmsn"));
		if (point == null) {
			throw new Failure(1, "暂无车位置");
		}
		return ok(obj("rowkey", point.getString("rowkey"), "gpsinfo", gpsInfo(point, "intime")));
	}

	/** The car's fixes between startTime and endTime. */
	private JSONObject findTrackHis(Map<String, String> p) throws JSONException {
		String sn = device(p.get("sn")).getString("gsmsn");
		String start = time(p, "startTime");
		String end = time(p, "endTime");
		JSONArray dataList = new JSONArray();
		for (JSONObject drive : store.drives) {
			if (drive.getString("sn").equals(sn)) {
				for (JSONObject point : trackOf(drive)) {
					String at = point.getString("time");
					if (at.compareTo(start) >= 0 && at.compareTo(end) <= 0) {
						dataList.put(obj("rowkey", point.getString("rowkey"), "gpsinfo", gpsInfo(point, "devtime")));
					}
				}
			}
		}
		return ok(obj("dataList", dataList));
	}

	/** The trips that started between startTime and endTime, newest first, a page at a time. */
	private JSONObject queryDriveRecord(Map<String, String> p) throws JSONException {
		String sn = device(p.get("sn")).getString("gsmsn");
		String start = time(p, "startTime");
		String end = time(p, "endTime");
		List<JSONObject> trips = new ArrayList<JSONObject>();
		for (JSONObject drive : store.drives) {
			String at = drive.getString("startTime");
			if (drive.getString("sn").equals(sn) && at.compareTo(start) >= 0 && at.compareTo(end) <= 0) {
				trips.add(drive);
			}
		}
		trips.sort((a, b) -> b.optString("startTime").compareTo(a.optString("startTime")));
		int pageSize = Math.max(1, (int) number(p, "pageSize"));
		int curPage = Math.max(1, (int) number(p, "curPage"));
		JSONArray data = new JSONArray();
		for (int i = (curPage - 1) * pageSize; i < Math.min(trips.size(), curPage * pageSize); i++) {
			data.put(trip(trips.get(i)));
		}
		return ok(data, page(curPage, pageSize, trips.size()));
	}

	// ------------------------------------------------------------------ saved addresses

	private JSONObject queryUserAllAddress(Map<String, String> p) throws JSONException {
		return ok(new JSONArray(select(store.addresses, "userid", String.valueOf(user(p.get("userId")).id))));
	}

	/** type 1 home, 2 company; answers the new id */
	private JSONObject saveUserAddress(Map<String, String> p) throws JSONException {
		JSONObject address = obj("source", 1, "id", store.nextId(), "userid", String.valueOf(user(p.get("userId")).id),
				"create_time", now());
		store.addresses.add(address);
		return ok(String.valueOf(fillAddress(address, p).getInt("id")));
	}

	private JSONObject updateUserAddress(Map<String, String> p) throws JSONException {
		fillAddress(ownAddress(p.get("id"), p.get("userId")), p);
		return ok("");
	}

	private JSONObject deleteUserAddress(Map<String, String> p) throws JSONException {
		store.addresses.remove(ownAddress(p.get("id"), p.get("userId")));
		return ok("");
	}

	// ------------------------------------------------------------------ anti-theft schedules

	/** The arming schedules of the device; status 0 armed, 1 disarmed. */
	private JSONObject queryStartWarn(Map<String, String> p) throws JSONException {
		return ok(new JSONArray(select(store.startWarns, "sn", device(p.get("sn")).getString("gsmsn"))));
	}

	private JSONObject updateStarWarnStatus(Map<String, String> p) throws JSONException {
		int status = (int) number(p, "status");
		for (JSONObject schedule : select(store.startWarns, "sn", device(p.get("sn")).getString("gsmsn"))) {
			schedule.put("status", status);
		}
		return ok("");
	}

	/** sn, status, mobile, timeFlag, beginTime and endTime (HH:mm), weekParam (7 of 0/1, Sunday first) */
	private JSONObject saveStartWarn(Map<String, String> p) throws JSONException {
		JSONObject schedule = obj("id", String.valueOf(store.nextId()), "sn", device(p.get("sn")).getString("gsmsn"),
				"source", 1, "createTime", now(), "timeInterval", "", "warnType", "0");
		fillSchedule(schedule, p);
		store.startWarns.add(schedule);
		return ok(schedule.getString("id"));
	}

	private JSONObject updateStartWarn(Map<String, String> p) throws JSONException {
		fillSchedule(schedule(p.get("id")), p);
		return ok("");
	}

	private JSONObject delWarn(Map<String, String> p) throws JSONException {
		store.startWarns.remove(schedule(p.get("id")));
		return ok("");
	}

	/** An alarm the phone reports: kept with the warnings. */
	private JSONObject uploadWarning(Map<String, String> p) throws JSONException {
		JSONObject warning = obj("dataId", String.valueOf(store.nextId()), "sn", device(p.get("sn")).getString("gsmsn"));
		for (String key : Arrays.asList("warnTypeId", "warnLevelId", "warnTime", "lat", "lng", "mobile", "userId",
				"content", "address")) {
			warning.put(key, p.containsKey(key) ? p.get(key) : "");
		}
		store.warnings.add(warning);
		log("warning uploaded " + warning);
		return ok(warning.getString("dataId"));
	}

	// ------------------------------------------------------------------ music on the HUD

	private JSONObject getLocalMusicList(Map<String, String> p) throws JSONException {
		List<JSONObject> songs = select(store.songs, "sn", device(p.get("sn")).getString("gsmsn"));
		int pageSize = Math.max(1, (int) number(p, "pageSize"));
		int curPage = Math.max(1, (int) number(p, "curPage"));
		JSONArray data = new JSONArray();
		for (int i = (curPage - 1) * pageSize; i < Math.min(songs.size(), curPage * pageSize); i++) {
			data.put(songs.get(i));
		}
		return ok(data, page(curPage, pageSize, songs.size()));
	}

	/** ids: "4,9" */
	private JSONObject delLocalMusics(Map<String, String> p) throws JSONException {
		String sn = device(p.get("sn")).getString("gsmsn");
		List<String> ids = Arrays.asList(need(p, "ids").split(","));
		for (Iterator<JSONObject> it = store.songs.iterator(); it.hasNext();) {
			JSONObject song = it.next();
			if (song.getString("sn").equals(sn) && ids.contains(song.getString("id"))) {
				it.remove();
			}
		}
		return ok("");
	}

	// ------------------------------------------------------------------ friends and gifts

	private JSONObject findMyFriendUserInfo(Map<String, String> p) throws JSONException {
		JSONArray data = new JSONArray();
		for (int friend : store.friendsOf(user(p.get("userId")).id)) {
			data.put(profile(store.user(friend)));
		}
		return ok(data, page(1, data.length(), data.length()));
	}

	private JSONObject findUserGroup(Map<String, String> p) throws JSONException {
		return ok(new JSONArray(select(store.groups, "userId", String.valueOf(user(p.get("userId")).id))));
	}

	/** A friend request, pushed to the friend (type 3); answers its rid. */
	private JSONObject addFriend(Map<String, String> p) throws JSONException {
		Store.User user = user(p.get("userId"));
		Store.User friend = store.findUser(need(p, "friendId"));
		if (friend == null || friend == user) {
			throw new Failure(1, "用户不存在");
		}
		if (store.friendsOf(user.id).contains(friend.id)) {
			throw new Failure(1, "你们已经是好友了");
		}
		JSONObject request = obj("rid", String.valueOf(store.nextId()), "from", user.id, "to", friend.id, "status", 0);
		store.friendRequests.add(request);
		pushFriend(friend.id, request.getString("rid"), user);
		return ok(request.getString("rid"));
	}

	/** Answers request rid: status 1 agrees (both become friends, pushed to the asker), else declines. */
	private JSONObject updateUserStatus(Map<String, String> p) throws JSONException {
		JSONObject request = find(store.friendRequests, "rid", need(p, "rid"));
		if (request == null || request.getInt("status") != 0) {
			throw new Failure(1, "好友请求不存在");
		}
		int status = (int) number(p, "status");
		request.put("status", status);
		if (status == 1) {
			int from = request.getInt("from");
			int to = request.getInt("to");
			store.friendsOf(from).add(to);
			store.friendsOf(to).add(from);
			pushFriend(from, request.getString("rid"), store.user(to));
		}
		return ok("");
	}

	/** A gift (1 coins, 2 music) from one user to another. */
	private JSONObject sendVisualPro(Map<String, String> p) throws JSONException {
		Store.User from = store.findUser(need(p, "sendUser"));
		Store.User to = store.findUser(need(p, "reviceUser"));
		if (from == null || to == null) {
			throw new Failure(1, "用户不存在");
		}
		JSONObject gift = obj("id", store.nextId(), "sendUser", from.id, "reviceUser", to.id, "createTime", now());
		for (String key : Arrays.asList("proType", "outDate", "osType", "singer", "musicName", "musicUrl", "resourceUrl")) {
			gift.put(key, p.containsKey(key) ? p.get(key) : "");
		}
		store.gifts.add(gift);
		log("gift " + gift);
		return ok(String.valueOf(gift.getInt("id")));
	}

	/** The users among the phone numbers of an address book ("138...,139..."). */
	private JSONObject findContactsFriends(Map<String, String> p) throws JSONException {
		Store.User me = user(p.get("userId"));
		List<String> mobiles = Arrays.asList(need(p, "mobiles").split(","));
		JSONArray data = new JSONArray();
		for (Store.User user : store.users) {
			if (user != me && mobiles.contains(user.mobile)) {
				JSONObject at = carPosition(user);
				data.put(obj("lat", at == null ? "" : at.getString("lat"), "lng", at == null ? "" : at.getString("lng"),
						"distance", "", "userInfo", profile(user)));
			}
		}
		return ok(data, page(1, data.length(), data.length()));
	}

	/** The users whose cars are within 20 km of lat, lng, nearest first; distance in metres. */
	private JSONObject findAroundFriends(Map<String, String> p) throws JSONException {
		Store.User me = user(p.get("userId"));
		JSONObject here = obj("lat", number(p, "lat"), "lng", number(p, "lng"));
		List<JSONObject> around = new ArrayList<JSONObject>();
		for (Store.User user : store.users) {
			JSONObject at = user == me ? null : carPosition(user);
			if (at != null && distance(here, at) <= 20) {
				around.add(obj("lat", at.getString("lat"), "lng", at.getString("lng"), "distance",
						String.valueOf(Math.round(distance(here, at) * 1000)), "userInfo", profile(user)));
			}
		}
		around.sort((a, b) -> Long.compare(Long.parseLong(a.optString("distance")), Long.parseLong(b.optString("distance"))));
		return ok(new JSONArray(around), page(1, around.size(), around.size()));
	}

	/** The users whose cars are of the same type (a type of the car catalogue) as the user's. */
	private JSONObject findSameCarTypeFriends(Map<String, String> p) throws JSONException {
		Store.User me = user(p.get("userId"));
		String type = carTypeOf(me);
		JSONArray data = new JSONArray();
		for (Store.User user : store.users) {
			if (user != me && type != null && type.equals(carTypeOf(user))) {
				data.put(profile(user));
			}
		}
		return ok(data, page(1, data.length(), data.length()));
	}

	/** The users of a city (with or without 市). */
	private JSONObject findSameCityFriends(Map<String, String> p) throws JSONException {
		Store.User me = user(p.get("userId"));
		String city = need(p, "city").replace("市", "");
		JSONArray data = new JSONArray();
		for (Store.User user : store.users) {
			JSONObject profile = profile(user);
			if (user != me && profile.getString("cityName").replace("市", "").equals(city)) {
				data.put(profile);
			}
		}
		return ok(data, page(1, data.length(), data.length()));
	}

	/** photo: the picture's bytes in Base64; it becomes the user's head picture, answered by its address. */
	private JSONObject uploadUserPhoto(Map<String, String> p) throws JSONException, IOException {
		Store.User user = user(p.get("userId"));
		byte[] photo;
		try {
			photo = java.util.Base64.getDecoder().decode(need(p, "photo"));
		} catch (IllegalArgumentException e) {
			throw new Failure(1, "图片格式错误");
		}
		String name = "head_" + user.id + "_" + store.nextId() + ".jpg";
		Files.write(new File(filesRoot(), name).toPath(), photo);
		user.photoid = files().url(name);
		user.userphoto = user.photoid;
		return ok(user.photoid);
	}

	// ------------------------------------------------------------------ packages

	/** The packages on the HUD (of one type when packType is given). */
	private JSONObject queryCurrentPckList(Map<String, String> p) throws JSONException {
		String type = p.get("packType");
		JSONArray data = new JSONArray();
		for (JSONObject pack : select(store.packs, "sn", device(p.get("sn")).getString("gsmsn"))) {
			if (type == null || type.isEmpty() || type.equals(pack.getString("packType"))) {
				data.put(pack);
			}
		}
		return ok(data);
	}

	/** packInfo: [{"packType","version"[,"areaId"]}]; answers the newer packages, served for download. */
	private JSONObject checkUpgrade(Map<String, String> p) throws JSONException {
		device(p.get("sn"));
		JSONArray installed;
		try {
			installed = new JSONArray(need(p, "packInfo"));
		} catch (JSONException e) {
			throw new Failure(1, "packInfo 格式错误");
		}
		JSONArray data = new JSONArray();
		for (int i = 0; i < installed.length(); i++) {
			JSONObject have = installed.getJSONObject(i);
			String areaId = have.has("areaId") ? have.getString("areaId") : "";
			for (JSONObject upgrade : store.upgrades) {
				if (upgrade.getInt("packType") == have.getInt("packType") && upgrade.optString("areaId").equals(areaId)
						&& compareVersions(upgrade.getString("versionName"), have.getString("version")) > 0) {
					JSONObject info = pick(upgrade, "id", "versionName", "versionDesc", "version", "deviceType",
							"fileName", "packAssort", "strategy").put("packPath", packageUrl(upgrade)).put("pass", 1);
					data.put(obj("areaId", areaId, "packType", upgrade.getInt("packType"), "crrVersion",
							have.getString("version"), "flag", 1, "info", info));
				}
			}
		}
		return ok(data);
	}

	/** The offline maps on offer: the newest map package (type 106, as the app files map packs) of each city, served for download. */
	private JSONObject queryOfflineMapList(Map<String, String> p) throws JSONException, IOException {
		device(p.get("sn"));
		Map<String, JSONObject> newest = new java.util.TreeMap<String, JSONObject>();
		for (JSONObject upgrade : select(store.upgrades, "packType", "106")) {
			JSONObject other = newest.get(upgrade.getString("areaId"));
			if (other == null || compareVersions(upgrade.getString("versionName"), other.getString("versionName")) > 0) {
				newest.put(upgrade.getString("areaId"), upgrade);
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject map : newest.values()) {
			String url = packageUrl(map);
			File file = new File(filesRoot(), map.getString("fileName"));
			data.put(pick(map, "id", "areaId", "cityName", "deviceType", "fileName", "packType", "versionDesc",
					"versionName").put("version", map.getString("version")).put("packAssort", map.getInt("packAssort"))
					.put("packPath", url).put("packSize", (double) file.length())
					.put("md5", md5(Files.readAllBytes(file.toPath()))).put("packageTypeName", "离线地图")
					.put("status", "1").put("addBy", "system").put("updateBy", "system")
					.put("createTime", map.optString("createTime")).put("lastUpdate", map.optString("createTime")));
		}
		return ok(data);
	}

	// ------------------------------------------------------------------ pushes sent by the caller

	/**
	 * Pushes an alarm of typeId (a typeId of the warning categories, e.g. 101005 vibration) at the
	 * car's last position to the logged-in user (type 2); answers its dataId.
	 */
	public static String warn(BackendServer server, int userId, String typeId, String content) throws JSONException {
		Store store = server.store;
		JSONObject warning;
		synchronized (store) {
			String sn = store.snOf(userId);
			JSONObject point = sn.isEmpty() ? null : lastPoint(store, sn);
			warning = obj("t", typeId, "c", content, "dataId", String.valueOf(store.nextId()), "lat",
					point == null ? "" : point.getString("lat"), "lng", point == null ? "" : point.getString("lng"),
					"address", point == null ? "" : nearestPlace(store, point).getString("addr"), "time", now());
			store.warnings.add(new JSONObject(warning.toString()).put("sn", sn).put("userId", userId));
		}
		server.push(userId, 2, warning.toString());
		return warning.getString("dataId");
	}

	/** Pushes the photo the HUD took for the alarm dataId (type 8), a picture the file server serves. */
	public static void warnPhoto(BackendServer server, int userId, String dataId) throws IOException, JSONException {
		String name = "photo_" + dataId + ".png";
		// the camera stands in as a plain grey picture
		BufferedImage photo = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D paint = photo.createGraphics();
		paint.setColor(Color.GRAY);
		paint.fillRect(0, 0, 320, 240);
		paint.dispose();
		ImageIO.write(photo, "png", new File(filesRoot(), name));
		server.push(userId, 8, obj("id", dataId, "picUrl", files().url(name)).toString());
	}

	/** A friend request from userId to friendId, as userId's phone sends it (addFriend); its rid. */
	public static String friendRequest(BackendServer server, String userId, String friendId) throws JSONException {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", userId);
		p.put("friendId", friendId);
		synchronized (server.store) {
			return new Operations(server).addFriend(p).getString("data");
		}
	}

	/** Tells the logged-in user that the account was logged in elsewhere (type 1). */
	public static void forceOffline(BackendServer server, int userId) throws JSONException {
		server.push(userId, 1, obj("reason", "您的帐号在其他设备登录").toString());
	}

	/**
	 * A line typed at the server's console: "warn USERID TYPEID TEXT", "photo USERID DATAID",
	 * "offline USERID" or "friend USERID FRIENDID".
	 */
	public static void console(BackendServer server, String line) {
		String[] words = line.trim().split("\\s+", 4);
		try {
			if (words[0].equals("warn") && words.length >= 3) {
				System.out.println("warning " + warn(server, Integer.parseInt(words[1]), words[2],
						words.length > 3 ? words[3] : "报警"));
			} else if (words[0].equals("photo") && words.length == 3) {
				warnPhoto(server, Integer.parseInt(words[1]), words[2]);
			} else if (words[0].equals("offline") && words.length == 2) {
				forceOffline(server, Integer.parseInt(words[1]));
			} else if (words[0].equals("friend") && words.length == 3) {
				System.out.println("friend request " + friendRequest(server, words[1], words[2]));
			} else if (!words[0].isEmpty()) {
				System.out.println("commands: warn USERID TYPEID [TEXT] | photo USERID DATAID | offline USERID"
						+ " | friend USERID FRIENDID");
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// ------------------------------------------------------------------ the forum

	/** The forum page, greeting the user of the check-in's or the WeChat sign-in's accessKey. */
	private void forum(HttpExchange exchange, String accessKey) throws IOException {
		Store.User reader = null;
		synchronized (store) {
			JSONObject wechat = wechatByKey(accessKey);
			if (wechat != null && wechat.has("userId")) {
				reader = store.user(wechat.optInt("userId"));
			}
			for (Store.User user : store.users) {
				if (accessKey != null && accessKey.equals(user.accessKey)) {
					reader = user;
				}
			}
		}
		String html = "<html><head><meta charset=\"UTF-8\"><title>车友论坛</title></head><body><h1>车友论坛</h1><p>"
				+ (reader == null ? "游客，请登录" : "欢迎，" + reader.nickname) + "</p></body></html>";
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// ------------------------------------------------------------------ helpers

	private static JSONObject envelope(int retCode, String message, Object data, JSONObject page) {
		try {
			return obj("retCode", retCode, "message", message, "data", data, "page",
					page == null ? page(1, 1, 1) : page);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject ok(Object data) throws JSONException {
		return envelope(0, "", data, data instanceof JSONArray ? page(1, Math.max(1, ((JSONArray) data).length()),
				((JSONArray) data).length()) : null);
	}

	private static JSONObject ok(Object data, JSONObject page) {
		return envelope(0, "", data, page);
	}

	private static JSONObject page(int curPage, int pageSize, int counts) throws JSONException {
		int size = Math.max(1, pageSize);
		return obj("curPage", curPage, "totalPage", Math.max(1, (counts + size - 1) / size), "pageSize", size,
				"counts", counts);
	}

	/** A JSON object of name, value pairs. */
	private static JSONObject obj(Object... pairs) throws JSONException {
		JSONObject object = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			object.put((String) pairs[i], pairs[i + 1]);
		}
		return object;
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject object = new JSONObject();
		for (String key : keys) {
			object.put(key, from.opt(key));
		}
		return object;
	}

	private static JSONObject find(List<JSONObject> records, String key, String value) {
		List<JSONObject> found = select(records, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<JSONObject> select(List<JSONObject> records, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject record : records) {
			if (value != null && value.equals(record.optString(key, null))) {
				found.add(record);
			}
		}
		return found;
	}

	private static String need(Map<String, String> p, String name) {
		String value = p.get(name);
		if (value == null || value.isEmpty()) {
			throw new Failure(1, "缺少参数 " + name);
		}
		return value;
	}

	private static double number(Map<String, String> p, String name) {
		try {
			return Double.parseDouble(need(p, name));
		} catch (NumberFormatException e) {
			throw new Failure(1, "参数格式错误 " + name);
		}
	}

	private static String mobile(Map<String, String> p, String name) {
		String mobile = need(p, name);
		if (!mobile.matches("1\\d{10}")) {
			throw new Failure(1, "手机号码格式错误");
		}
		return mobile;
	}

	private static String time(Map<String, String> p, String name) {
		String time = need(p, name);
		try {
			new SimpleDateFormat(TIME, Locale.US).parse(time);
		} catch (ParseException e) {
			throw new Failure(1, "时间格式错误 " + name);
		}
		return time;
	}

	private static String now() {
		return new SimpleDateFormat(TIME, Locale.US).format(new Date());
	}

	private static String random(int length) {
		StringBuilder text = new StringBuilder();
		while (text.length() < length) {
			text.append(Integer.toHexString(RANDOM.nextInt(16)));
		}
		return text.toString();
	}

	private static void log(String line) {
		System.out.println("[backend] " + line);
	}

	/** The code last sent to mobile; it stays valid for the next steps of the same job. */
	private void checkCode(String mobile, String code) {
		if (code == null || !code.equals(store.smsCodes.get(mobile))) {
			throw new Failure(1, "验证码错误");
		}
	}

	private Store.User user(String userId) {
		Store.User user = userId == null ? null : store.findUser(userId);
		if (user == null) {
			throw new Failure(1, "用户不存在");
		}
		return user;
	}

	private Store.User userByMobile(String mobile) {
		for (Store.User user : store.users) {
			if (user.mobile.equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	private Store.User existingUserByMobile(String mobile) {
		Store.User user = userByMobile(mobile);
		if (user == null) {
			throw new Failure(1, "该手机号未注册");
		}
		return user;
	}

	/** The account of mobile; a new one gets a password, sent by SMS. */
	private Store.User userOrNew(String mobile) {
		Store.User user = userByMobile(mobile);
		if (user == null) {
			user = store.addUser(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
			log("SMS to " + mobile + ": 您的帐号已开通，登录密码 " + user.password);
		}
		return user;
	}

	private void changeMobile(Store.User user, String mobile) throws JSONException {
		if (mobile.equals(user.mobile)) {
			return;
		}
		if (userByMobile(mobile) != null) {
			throw new Failure(1009, "该手机号已被使用");
		}
		if (user.account.equals(user.mobile)) {
			user.account = mobile;
		}
		user.mobile = mobile;
		for (JSONObject device : devicesOf(user.id, null)) {
			device.put("mobile", mobile);
		}
	}

	/** The plain password, or md5(plain), or md5(md5(plain)) as the check-in sends it. */
	private static boolean passwordMatches(Store.User user, String password) {
		String once = md5(user.password);
		return password != null && (password.equals(user.password) || password.equals(once) || password.equals(md5(once)));
	}

	private static String md5(String text) {
		return md5(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject wechatByKey(String accessKey) {
		return accessKey == null || accessKey.isEmpty() ? null : find(store.wechat, "accessKey", accessKey);
	}

	/** userid, accessKey and the account's devices, as BindWechatInfo reads them. */
	private JSONObject bindWechatData(Store.User user, String accessKey) throws JSONException {
		JSONArray devices = new JSONArray();
		for (JSONObject device : devicesOf(user.id, null)) {
			devices.put(pick(device, "gsmsn", "bigTypeId"));
		}
		return obj("userid", String.valueOf(user.id), "accessKey", accessKey == null ? "" : accessKey, "userDevice",
				devices);
	}

	private JSONObject device(String sn) {
		JSONObject device = find(store.devices, "gsmsn", sn);
		if (device == null) {
			throw new Failure(1, "SN不存在");
		}
		return device;
	}

	private JSONObject freeDevice(String sn) {
		JSONObject device = device(sn);
		if (device.has("userId")) {
			throw new Failure(1, "该设备已被绑定");
		}
		return device;
	}

	private JSONObject boundDevice(String sn) {
		JSONObject device = device(sn);
		if (!device.has("userId")) {
			throw new Failure(1, "设备未绑定");
		}
		return device;
	}

	private JSONObject ownDevice(String sn, String userId) throws JSONException {
		JSONObject device = device(sn);
		if (!device.has("userId") || device.getInt("userId") != user(userId).id) {
			throw new Failure(1, "该设备未绑定到您的帐号");
		}
		return device;
	}

	/** The user's devices, the one of sn first. */
	private List<JSONObject> devicesOf(int userId, String sn) {
		List<JSONObject> devices = select(store.devices, "userId", String.valueOf(userId));
		devices.sort((a, b) -> Boolean.compare(!a.optString("gsmsn").equals(sn), !b.optString("gsmsn").equals(sn)));
		return devices;
	}

	private void bind(JSONObject device, Store.User user) throws JSONException {
		device.put("userId", user.id).put("mobile", user.mobile).put("bindTime", now());
		if (device.optString("activeTime").isEmpty()) {
			device.put("activeTime", now());
		}
		log("device " + device.getString("gsmsn") + " bound to user " + user.id);
	}

	private JSONObject ownRoute(Map<String, String> p, int userId) throws JSONException {
		JSONObject route = find(store.routes, "id", need(p, "id"));
		if (route == null || route.getInt("userId") != userId) {
			throw new Failure(1, "路线不存在");
		}
		return route;
	}

	private JSONObject ownAddress(String id, String userId) {
		JSONObject address = find(store.addresses, "id", id);
		if (address == null || !address.optString("userid").equals(String.valueOf(user(userId).id))) {
			throw new Failure(1, "地址不存在");
		}
		return address;
	}

	private JSONObject fillAddress(JSONObject address, Map<String, String> p) throws JSONException {
		int type = (int) number(p, "type");
		if (type != 1 && type != 2) {
			throw new Failure(1, "地址类型错误");
		}
		number(p, "lat");
		number(p, "lng");
		return address.put("type", type).put("name", need(p, "name")).put("addr", need(p, "addr"))
				.put("lat", p.get("lat")).put("lng", p.get("lng")).put("update_time", now());
	}

	private JSONObject schedule(String id) {
		JSONObject schedule = find(store.startWarns, "id", id);
		if (schedule == null) {
			throw new Failure(1, "设防时段不存在");
		}
		return schedule;
	}

	private void fillSchedule(JSONObject schedule, Map<String, String> p) throws JSONException {
		String week = need(p, "weekParam");
		String begin = need(p, "beginTime");
		String end = need(p, "endTime");
		if (!week.matches("[01]{7}") || !begin.matches("\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d")) {
			throw new Failure(1, "设防时段格式错误");
		}
		String today = now().substring(0, 10);
		schedule.put("status", (int) number(p, "status")).put("mobile", mobile(p, "mobile"))
				.put("timeFlag", (int) number(p, "timeFlag")).put("beginTime", begin).put("endTime", end)
				.put("weekParam", week).put("beginDate", today.replace("-", "")).put("endDate", "")
				.put("beginDateStr", today + " " + begin + ":00").put("endDateStr", "");
	}

	/** The fixes of a trip: its track spread evenly over its time, each with its heading. */
	private static List<JSONObject> trackOf(JSONObject drive) throws JSONException {
		JSONArray track = drive.getJSONArray("track");
		SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.US);
		long start;
		long end;
		try {
			start = format.parse(drive.getString("startTime")).getTime();
			end = format.parse(drive.getString("endTime")).getTime();
		} catch (ParseException e) {
			throw new JSONException(e.getMessage());
		}
		List<JSONObject> points = new ArrayList<JSONObject>();
		for (int i = 0; i < track.length(); i++) {
			JSONArray at = track.getJSONArray(i);
			JSONArray next = track.getJSONArray(Math.min(i + 1, track.length() - 1));
			JSONArray before = track.getJSONArray(Math.max(i - 1, 0));
			JSONArray toward = (i + 1 < track.length()) ? next : at;
			JSONArray from = (i + 1 < track.length()) ? at : before;
			double heading = Math.toDegrees(Math.atan2(toward.getDouble(1) - from.getDouble(1),
					toward.getDouble(0) - from.getDouble(0)));
			String time = format.format(new Date(start + (end - start) * i / Math.max(1, track.length() - 1)));
			points.add(obj("rowkey", drive.getString("sn") + "_" + time.replaceAll("\\D", ""), "time", time,
					"lat", String.valueOf(at.getDouble(0)), "lng", String.valueOf(at.getDouble(1)),
					"direction", String.valueOf(Math.round((heading + 360) % 360)), "elevation", "0"));
		}
		return points;
	}

	/** The car's last fix: the end of its latest trip; null when it has none. */
	private static JSONObject lastPoint(Store store, String sn) throws JSONException {
		JSONObject latest = null;
		for (JSONObject drive : store.drives) {
			if (drive.getString("sn").equals(sn)
					&& (latest == null || drive.getString("endTime").compareTo(latest.getString("endTime")) > 0)) {
				latest = drive;
			}
		}
		if (latest == null) {
			return null;
		}
		List<JSONObject> track = trackOf(latest);
		return track.get(track.size() - 1);
	}

	private static JSONObject gpsInfo(JSONObject point, String timeKey) throws JSONException {
		return obj(timeKey, point.getString("time"), "gpstime", point.getString("time"), "direction",
				point.getString("direction"), "elevation", point.getString("elevation"), "lat", point.getString("lat"),
				"lng", point.getString("lng"));
	}

	/** A trip as the drive record list shows it: ends, their places, distance, time and speeds. */
	private JSONObject trip(JSONObject drive) throws JSONException {
		List<JSONObject> track = trackOf(drive);
		JSONObject on = track.get(0);
		JSONObject off = track.get(track.size() - 1);
		double km = 0;
		double max = 0;
		double min = Double.MAX_VALUE;
		SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.US);
		try {
			for (int i = 1; i < track.size(); i++) {
				double leg = distance(track.get(i - 1), track.get(i));
				double hours = (format.parse(track.get(i).getString("time")).getTime()
						- format.parse(track.get(i - 1).getString("time")).getTime()) / 3600000.0;
				km += leg;
				max = Math.max(max, leg / hours);
				min = Math.min(min, leg / hours);
			}
		} catch (ParseException e) {
			throw new JSONException(e.getMessage());
		}
		long minutes = Math.round(hoursBetween(format, drive) * 60);
		return obj("id", drive.getInt("id"), "sn", drive.getString("sn"), "startTime", drive.getString("startTime"),
				"endTime", drive.getString("endTime"), "onLat", on.getString("lat"), "onLng", on.getString("lng"),
				"onAddr", nearestPlace(store, on).getString("name"), "offLat", off.getString("lat"), "offLng",
				off.getString("lng"), "offAddr", nearestPlace(store, off).getString("name"), "mileage",
				String.valueOf(Math.round(km * 1000)), "duration", String.valueOf(minutes), "speedAvg",
				String.format(Locale.US, "%.0f", minutes == 0 ? 0 : km * 60 / minutes), "speedMax",
				String.format(Locale.US, "%.0f", max), "speedMin",
				String.format(Locale.US, "%.0f", min == Double.MAX_VALUE ? 0 : min), "createTime",
				drive.getString("endTime"), "type", "1", "downTime", stay(format, drive));
	}

	/** How long the car stood after the trip: until its next trip, or until now ("1小时5分钟"). */
	private String stay(SimpleDateFormat format, JSONObject drive) throws JSONException {
		String end = drive.getString("endTime");
		String next = now();
		for (JSONObject other : store.drives) {
			String start = other.getString("startTime");
			if (other.getString("sn").equals(drive.getString("sn")) && start.compareTo(end) > 0
					&& start.compareTo(next) < 0) {
				next = start;
			}
		}
		long minutes;
		try {
			minutes = Math.max(0, (format.parse(next).getTime() - format.parse(end).getTime()) / 60000);
		} catch (ParseException e) {
			throw new JSONException(e.getMessage());
		}
		return (minutes >= 60 ? minutes / 60 + "小时" : "") + minutes % 60 + "分钟";
	}

	private static double hoursBetween(SimpleDateFormat format, JSONObject drive) throws JSONException {
		try {
			return (format.parse(drive.getString("endTime")).getTime()
					- format.parse(drive.getString("startTime")).getTime()) / 3600000.0;
		} catch (ParseException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/** Kilometres between two fixes. */
	private static double distance(JSONObject a, JSONObject b) throws JSONException {
		double lat1 = Math.toRadians(a.getDouble("lat"));
		double lat2 = Math.toRadians(b.getDouble("lat"));
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getDouble("lng") - a.getDouble("lng"));
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private static JSONObject nearestPlace(Store store, JSONObject point) throws JSONException {
		JSONObject nearest = null;
		for (JSONObject place : store.places) {
			if (nearest == null || distance(place, point) < distance(nearest, point)) {
				nearest = place;
			}
		}
		return nearest;
	}

	/** Where the user's car is (its last fix); null without a HUD or a fix. */
	private JSONObject carPosition(Store.User user) throws JSONException {
		String sn = store.snOf(user.id);
		return sn.isEmpty() ? null : lastPoint(store, sn);
	}

	/** The catalogue type (typeId) of the user's car; null when unknown. */
	private String carTypeOf(Store.User user) {
		JSONObject device = find(store.devices, "gsmsn", store.snOf(user.id));
		JSONObject car = device == null ? null : find(store.cars, "carId", device.optString("carTypeId"));
		return car == null ? null : car.optString("typeId");
	}

	/** A friend's profile as FriendsInfo and NewFriendInfo read it. */
	private JSONObject profile(Store.User user) throws JSONException {
		JSONObject city = find(store.cities, "id", String.valueOf(user.cityid));
		JSONObject province = city == null ? null : find(store.provinces, "province", city.getString("province"));
		return obj("userId", String.valueOf(user.id), "nickName", user.nickname, "sex", String.valueOf(user.sex),
				"signature", user.signature, "carName", user.carnikename, "carImage", user.usercarphoto, "brandPy",
				user.nicknamepinyin.isEmpty() ? "#" : user.nicknamepinyin.substring(0, 1).toUpperCase(Locale.US),
				"selfIntro", "", "cityName", city == null ? "" : city.getString("city"), "province",
				province == null ? "" : province.getString("city"), "cityId", String.valueOf(user.cityid), "headLogoUrl",
				user.userphoto, "status", "1");
	}

	/** A friend request (or its acceptance) from user, pushed to the logged-in userId (type 3). */
	private void pushFriend(int userId, String rid, Store.User user) throws JSONException {
		try {
			server.push(userId, 3, obj("rid", rid, "requUserInfo", profile(user)).toString());
		} catch (IllegalStateException e) {
			log("user " + userId + " is offline, friend request " + rid + " waits");
		}
	}

	/** Compares dotted version numbers ("1.0.10" > "1.0.9"), ignoring a leading letter. */
	private static int compareVersions(String a, String b) {
		String[] x = a.replaceAll("^[^0-9]+", "").split("\\.");
		String[] y = b.replaceAll("^[^0-9]+", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int left = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int right = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (left != right) {
				return Integer.compare(left, right);
			}
		}
		return 0;
	}

	/**
	 * The package file of an upgrade (a zip with its version), written once and served. The app's
	 * package (105) holds the APK first, which the app installs from the unpacked zip.
	 */
	private static String packageUrl(JSONObject upgrade) throws JSONException {
		File file = new File(filesRoot(), upgrade.getString("fileName"));
		if (!file.exists()) {
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
				zip.putNextEntry(new ZipEntry(upgrade.getInt("packType") == 105
						? file.getName().replace(".zip", ".apk") : "version.txt"));
				zip.write((upgrade.getInt("packType") + " " + upgrade.getString("versionName") + "\n")
						.getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("payload.bin"));
				byte[] payload = new byte[upgrade.optInt("sizeKb", 64) * 1024];
				RANDOM.nextBytes(payload);
				zip.write(payload);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return files().url(file.getName());
	}

	private static synchronized File filesRoot() {
		if (filesRoot == null) {
			try {
				filesRoot = Files.createTempDirectory("backend-files").toFile();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			filesRoot.deleteOnExit();
		}
		return filesRoot;
	}

	/** The file server of the backend's files; a caller can pace it (FileServer.setPace). */
	public static synchronized FileServer files() {
		if (files == null) {
			files = FileServer.start(filesRoot());
		}
		return files;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
