/*
 * Keeps app settings and the team list in one private SharedPreferences file. putSportData turns
 * SportData into a JSON object with a version and a data array of team objects, and getSportData
 * rebuilds it from exactly those keys, so the two must change together.
 */
package com.elvomex.handofgod.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvomex.handofgod.model.Sport;
import com.elvomex.handofgod.model.SportData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePref {

	public static final String KEY_VERSION = "version";
	public static final String KEY_IS_UPDATED = "isUpdated";
	private static final String KEY_SPORT_DATA = "sportData";
	private static final String PREF_NAME = "HandofGod";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored before the call returns.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Stores the version and teams as JSON.
	 */
	public static void putSportData(Context context, SportData sportData) {
		try {
			JSONArray teams = new JSONArray();
			// Each team becomes one object with five fields; a key renamed here makes everything
			// stored before unreadable to getSportData.
			for (Sport sport : sportData.data) {
				teams.put(new JSONObject().put("sportName", sport.getSportName())
						.put("leagueName", sport.getLeagueName()).put("teamName", sport.getTeamName())
						.put("roValue", sport.getRoValue()).put("imageName", sport.getImageName()));
			}
			putString(context, KEY_SPORT_DATA,
					new JSONObject().put("version", sportData.version).put("data", teams).toString());
		} catch (JSONException e) {
			// The JSON is built in full before putString, so on a failure nothing is written and
			// the previously stored data stays.
			Logger.e("Error storing sport data : " + e);
		}
	}

	/**
	 * Returns the SportData stored last, or null when none is stored.
	 */
	public static SportData getSportData(Context context) {
		String json = getString(context, KEY_SPORT_DATA, null);
		if (json == null) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			SportData sportData = new SportData();
			sportData.version = object.getString("version");
			JSONArray teams = object.getJSONArray("data");
			for (int i = 0; i < teams.length(); i++) {
				JSONObject team = teams.getJSONObject(i);
				Sport sport = new Sport();
				sport.setSportName(team.getString("sportName"));
				sport.setLeagueName(team.getString("leagueName"));
				sport.setTeamName(team.getString("teamName"));
				// A roValue that cannot be read as a number fails the whole read.
				sport.setRoValue(team.getInt("roValue"));
				sport.setImageName(team.getString("imageName"));
				sportData.data.add(sport);
			}
			return sportData;
		} catch (JSONException e) {
			Logger.e("Error reading sport data : " + e);
			return null;
		}
	}
}
