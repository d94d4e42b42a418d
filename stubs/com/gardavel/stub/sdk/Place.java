/*
 * Part of the stand-in for the AMap search services (POI search, input tips, reverse geocoding):
 * the places they search, read from a small JSON file instead of the search server. Not an SDK
 * class.
 */
package com.gardavel.stub.sdk;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the places file: a JSON array of objects with name, address, district (province,
 * city and district, as an address starts), city, adcode, lat and lng. The file is the setting
 * amap.places (default stubs/com/gardavel/stub/sdk/places.json).
 */
public final class Place {
	public final String name;
	public final String address;
	public final String district;
	public final String city;
	public final String adcode;
	public final double lat;
	public final double lng;

	private Place(JSONObject json) throws JSONException {
		name = json.getString("name");
		address = json.getString("address");
		district = json.getString("district");
		city = json.getString("city");
		adcode = json.getString("adcode");
		lat = json.getDouble("lat");
		lng = json.getDouble("lng");
	}

	/**
	 * The places whose name, address or city holds the keyword, in file order, skipping the first
	 * skip matches and giving at most limit. A non-empty city keeps only places of that city,
	 * given by name ("深圳" or "深圳市") or by adcode.
	 */
	public static List<Place> find(String keyword, String city, int skip, int limit) {
		List<Place> found = new ArrayList<Place>();
		for (Place place : load()) {
			if (city != null && city.length() > 0 && !city.equals(place.adcode)
					&& !place.city.startsWith(city) && !city.startsWith(place.city)) {
				continue;
			}
			if (place.name.contains(keyword) || place.address.contains(keyword)
					|| place.city.contains(keyword)) {
				if (found.size() == limit) {
					break;
				} else if (skip > 0) {
					skip--;
				} else {
					found.add(place);
				}
			}
		}
		return found;
	}

	/** The place nearest to the point within radius metres, or null. */
	public static Place nearest(double lat, double lng, float radius) {
		Place nearest = null;
		float best = radius;
		float[] distance = new float[1];
		for (Place place : load()) {
			Location.distanceBetween(lat, lng, place.lat, place.lng, distance);
			if (distance[0] <= best) {
				best = distance[0];
				nearest = place;
			}
		}
		return nearest;
	}

	private static List<Place> load() {
		String file = Settings.read().getProperty("amap.places",
				"stubs/com/gardavel/stub/sdk/places.json");
		List<Place> places = new ArrayList<Place>();
		try {
			JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(file)),
					StandardCharsets.UTF_8));
			for (int i = 0; i < array.length(); i++) {
				places.add(new Place(array.getJSONObject(i)));
			}
		} catch (IOException e) {
			throw new IllegalStateException("places file not readable: " + e);
		} catch (JSONException e) {
			throw new IllegalStateException("places file not valid: " + e);
		}
		return places;
	}
}
