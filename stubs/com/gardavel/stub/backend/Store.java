package com.gardavel.stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the backend's database: its state, in memory, loaded from a seed file
 * (seed.json beside this class by default).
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
		return store;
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
