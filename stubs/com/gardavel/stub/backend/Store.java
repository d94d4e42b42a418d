/*
 * Stands in for the backend's database: its state, in memory, loaded from a seed file
 * (seed.json beside this class by default).
 */
package com.gardavel.stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Store.load builds a Store from the seed JSON: it reads the users array first, then loadRecords
 * copies each named array into the list of the same name. Addresses, songs, packs, upgrades and
 * trips get fresh ids from the one nextId counter, and addUser gives a new user an id one above
 * the highest existing id. Each friend pair is recorded in both directions. Trips are dated
 * daysAgo days before the day of loading. The lookup and id methods are synchronized on the store,
 * but the public lists and maps themselves are not.
 */
public class Store {
	public static final File DEFAULT_SEED = new File("stubs/com/gardavel/stub/backend/seed.json");

	/**
	 * A user account: password in plain text, profile fields named as in the check-in answer's
	 * userInfo, and the keys of its last check-in.
	 */
	public static class User {
		public int id;
		public String account;
		public String mobile;
		public String password;
		public String nickname;
		public String nicknamepinyin;
		public int sex;
		public String signature;
		public String photoid;
		public int cityid;
		public int carid;
		public String carnikename;
		public String email;
		public int isactive;
		public String activedate;
		public String userphoto;
		public String usercarphoto;
		public String token;
		public String sessionId;
		public String accessKey;

		/**
		 * The userInfo object of the check-in answer.
		 */
		public JSONObject userInfo() throws JSONException {
			return new JSONObject().put("userid", id).put("nickname", nickname).put("nicknamepinyin", nicknamepinyin)
					.put("sex", sex).put("signature", signature).put("photoid", photoid).put("cityid", cityid)
					.put("carid", carid).put("carnikename", carnikename).put("email", email).put("isactive", isactive)
					.put("activedate", activedate).put("mobileno", mobile).put("userphoto", userphoto)
					.put("usercarphoto", usercarphoto);
		}
	}

	public final List<User> users = new ArrayList<User>();

	/*
	 * The business operations' state (Operations): records are JSON objects with the keys of the
	 * answers the app reads.
	 */
	/** mobile number: the last SMS code sent to it */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** gsmsn, bigTypeId, name, carType, carTypeId, carNo, activeTime, serviceEndTime; bound: userId, mobile, bindTime */
	public final List<JSONObject> devices = new ArrayList<JSONObject>();
	/** SN: the HUD settings (sn, createTime, updateTime, source, value) */
	public final Map<String, JSONObject> settings = new HashMap<String, JSONObject>();
	/** the settings of a new HUD */
	public JSONObject defaultSettings = new JSONObject();
	/** road reminders: id, userId, sn, roadId, address, weeks, cityName, cityId, customRouteDetailList */
	public final List<JSONObject> routes = new ArrayList<JSONObject>();
	/** saved addresses: source, id, type (1 home, 2 company), userid, name, addr, lat, lng, create_time, update_time */
	public final List<JSONObject> addresses = new ArrayList<JSONObject>();
	/** arming schedules (id, sn, status...) */
	public final List<JSONObject> startWarns = new ArrayList<JSONObject>();
	/** alarms reported or pushed */
	public final List<JSONObject> warnings = new ArrayList<JSONObject>();
	/** SN: the route sent to the HUD (type, userId, points) */
	public final Map<String, JSONObject> navi = new HashMap<String, JSONObject>();
	/** trips: id, sn, startTime, endTime, track [[lat, lng], ...] */
	public final List<JSONObject> drives = new ArrayList<JSONObject>();
	/** songs on the HUDs: id, sn, name, singer, favorite */
	public final List<JSONObject> songs = new ArrayList<JSONObject>();
	/** user id: the ids of the user's friends */
	private final Map<Integer, Set<Integer>> friends = new HashMap<Integer, Set<Integer>>();
	/** friend groups: userId, groupId, groupName */
	public final List<JSONObject> groups = new ArrayList<JSONObject>();
	/** rid, from, to, status (0 asked, 1 agreed, other declined) */
	public final List<JSONObject> friendRequests = new ArrayList<JSONObject>();
	public final List<JSONObject> gifts = new ArrayList<JSONObject>();
	/** the packages on the HUDs (sn, packType, version...) and the upgrades on offer */
	public final List<JSONObject> packs = new ArrayList<JSONObject>();
	public final List<JSONObject> upgrades = new ArrayList<JSONObject>();
	/** WeChat accounts: code (of the WeChat sign-in), openid, profile; linked: userId; signed in: accessKey */
	public final List<JSONObject> wechat = new ArrayList<JSONObject>();
	/** catalogues: car models, plate prefixes, alarm types, cities with traffic data, their roads, places */
	public final List<JSONObject> cars = new ArrayList<JSONObject>();
	public final List<JSONObject> provinces = new ArrayList<JSONObject>();
	public final List<JSONObject> cities = new ArrayList<JSONObject>();
	public final List<JSONObject> warnCategories = new ArrayList<JSONObject>();
	public final List<JSONObject> trafficCities = new ArrayList<JSONObject>();
	public final List<JSONObject> roads = new ArrayList<JSONObject>();
	public final List<JSONObject> places = new ArrayList<JSONObject>();
	private int nextId = 1;

	public static Store load(File seed) throws IOException, JSONException {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		Store store = new Store();
		JSONArray users = json.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			User user = new User();
			user.id = u.getInt("id");
			user.account = u.getString("account");
			user.mobile = u.optString("mobile", user.account);
			user.password = u.getString("password");
			user.nickname = u.optString("nickname");
			user.nicknamepinyin = u.optString("nicknamepinyin");
			user.sex = u.optInt("sex");
			user.signature = u.optString("signature");
			user.photoid = u.optString("photoid");
			user.cityid = u.optInt("cityid");
			user.carid = u.optInt("carid");
			user.carnikename = u.optString("carnikename");
			user.email = u.optString("email");
			user.isactive = u.optInt("isactive");
			user.activedate = u.optString("activedate", "2024-01-01");
			user.userphoto = u.optString("userphoto");
			user.usercarphoto = u.optString("usercarphoto");
			store.users.add(user);
		}
		store.loadRecords(json);
		return store;
	}

	/**
	 * The seed's records; trips are dated back from today (daysAgo, start and end times of day).
	 */
	private void loadRecords(JSONObject json) throws JSONException {
		List<List<JSONObject>> lists = java.util.Arrays.asList(devices, groups, addresses, songs, packs, upgrades, wechat,
				cars, provinces, cities, warnCategories, trafficCities, roads, places);
		String[] names = { "devices", "groups", "addresses", "songs", "packs", "upgrades", "wechat", "cars",
				"provinces", "cities", "warnCategories", "trafficCities", "roads", "places" };
		for (int i = 0; i < names.length; i++) {
			JSONArray records = json.optJSONArray(names[i]);
			for (int j = 0; records != null && j < records.length(); j++) {
				lists.get(i).add(records.getJSONObject(j));
			}
		}
		for (JSONObject record : addresses) {
			record.put("id", nextId()).put("source", 1);
		}
		for (JSONObject record : songs) {
			record.put("id", nextId());
		}
		for (JSONObject record : packs) {
			record.put("id", nextId());
		}
		for (JSONObject record : upgrades) {
			record.put("id", nextId());
		}
		defaultSettings = json.optJSONObject("defaultSettings") == null ? defaultSettings : json.getJSONObject("defaultSettings");
		JSONArray pairs = json.optJSONArray("friends");
		for (int i = 0; pairs != null && i < pairs.length(); i++) {
			friendsOf(pairs.getJSONArray(i).getInt(0)).add(pairs.getJSONArray(i).getInt(1));
			friendsOf(pairs.getJSONArray(i).getInt(1)).add(pairs.getJSONArray(i).getInt(0));
		}
		JSONArray trips = json.optJSONArray("drives");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (int i = 0; trips != null && i < trips.length(); i++) {
			JSONObject trip = trips.getJSONObject(i);
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_MONTH, -trip.optInt("daysAgo"));
			String on = day.format(date.getTime());
			drives.add(new JSONObject().put("id", nextId()).put("sn", trip.getString("sn"))
					.put("startTime", on + " " + trip.getString("start")).put("endTime", on + " " + trip.getString("end"))
					.put("track", trip.getJSONArray("track")));
		}
	}

	public synchronized int nextId() {
		return nextId++;
	}

	/**
	 * A new account named by its mobile number.
	 */
	public synchronized User addUser(String mobile, String password) {
		User user = new User();
		for (User other : users) {
			user.id = Math.max(user.id, other.id + 1);
		}
		user.account = mobile;
		user.mobile = mobile;
		user.password = password;
		user.nickname = mobile.substring(0, 3) + "****" + mobile.substring(7);
		user.nicknamepinyin = "";
		user.signature = "";
		user.photoid = "";
		user.carnikename = "";
		user.email = "";
		user.isactive = 1;
		user.activedate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
		user.userphoto = "";
		user.usercarphoto = "";
		users.add(user);
		return user;
	}

	/**
	 * The SN of the HUD bound to the user, "" when none.
	 */
	public synchronized String snOf(int userId) {
		for (JSONObject device : devices) {
			if (device.optInt("userId", -1) == userId) {
				return device.optString("gsmsn");
			}
		}
		return "";
	}

	public synchronized Set<Integer> friendsOf(int userId) {
		Set<Integer> ids = friends.get(userId);
		if (ids == null) {
			ids = new LinkedHashSet<Integer>();
			friends.put(userId, ids);
		}
		return ids;
	}

	/**
	 * The user whose account, mobile number or id is name; null if none.
	 */
	public synchronized User findUser(String name) {
		for (User user : users) {
			if (user.account.equals(name) || user.mobile.equals(name) || String.valueOf(user.id).equals(name)) {
				return user;
			}
		}
		return null;
	}

	public synchronized User user(int id) {
		for (User user : users) {
			if (user.id == id) {
				return user;
			}
		}
		return null;
	}
}
