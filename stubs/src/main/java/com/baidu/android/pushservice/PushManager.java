/*
 * Stand-in for Baidu push's PushManager (com.baidu.android.pushservice), which no registry serves.
 * No push service is reachable here: it keeps, in the app's own preferences, whether push work is
 * started and the tag set; it sends nothing.
 */
package com.baidu.android.pushservice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PushManager {

	private static final String TAG = "PushManager";
	private static final String PREFS = "pushservice";

	private PushManager() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		prefs(context).edit().putBoolean("started", true).putInt("login_type", loginType)
				.putString("api_key", apiKey).commit();
		Log.i(TAG, "startWork (login type " + loginType + "): no push service reachable, nothing is received");
	}

	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean("started", false).commit();
		Log.i(TAG, "stopWork");
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean("started", false);
	}

	public static void setTags(Context context, List<String> tags) {
		Set<String> set = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
		set.addAll(tags);
		prefs(context).edit().putStringSet("tags", set).commit();
		Log.i(TAG, "tags " + set);
	}

	public static void delTags(Context context, List<String> tags) {
		Set<String> set = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
		set.removeAll(tags);
		prefs(context).edit().putStringSet("tags", set).commit();
		Log.i(TAG, "tags " + set);
	}

	public static void enableLbs(Context context) {
		prefs(context).edit().putBoolean("lbs", true).commit();
		Log.i(TAG, "lbs enabled");
	}

	/**
	 * This only logs the builder. Baidu's PushManager keeps it as the style for pushed
	 * notifications that use this id.
	 */
	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		Log.i(TAG, "notification builder " + id + ": " + builder);
	}
}
