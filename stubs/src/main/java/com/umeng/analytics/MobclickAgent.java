/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), which no registry serves.
 * No analytics or online-parameter service is reachable here: calls are written to the log, and no
 * online parameters exist, so the app runs on its bundled defaults.
 */
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static long sessionContinueMillis;
	private static boolean debugMode;

	private MobclickAgent() {
	}

	/** 在线参数：这里没有在线参数服务，所有键都未设置，答 "" */
	public static String getConfigParams(Context context, String key) {
		if (debugMode) {
			Log.d(TAG, "getConfigParams " + key + ": not set");
		}
		return "";
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig: no online parameter service reachable");
	}

	public static void setSessionContinueMillis(long millis) {
		sessionContinueMillis = millis;
		Log.i(TAG, "session continue millis " + millis);
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
		Log.i(TAG, "debug mode " + debug);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "session resume " + context.getClass().getSimpleName() + " (continue "
				+ sessionContinueMillis + " ms)");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "session pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.i(TAG, "event " + eventId + " " + attributes);
	}
}
