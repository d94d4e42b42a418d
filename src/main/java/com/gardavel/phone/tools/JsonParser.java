/*
 * Pulls the recognized text out of a speech-dictation JSON result by concatenating, slot by slot,
 * the first candidate word found in each.
 */
package com.gardavel.phone.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of a dictation result of the speech recognizer.
 */
public class JsonParser {

	/**
	 * Joins the first candidate word of every slot: {"ws":[{"cw":[{"w":"..."}]}, ...]}. A result
	 * that can't be read gives "".
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only candidate 0 of each slot is used; any other alternatives are ignored.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			// Words appended before a malformed slot stay in the buffer, so a broken result can
			// still return partial text.
			e.printStackTrace();
		}
		return ret.toString();
	}
}
