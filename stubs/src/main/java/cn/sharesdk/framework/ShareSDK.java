/*
 * Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves. The app shares through
 * an Android chooser (Utils.share); this only keeps whether the SDK is initialised and logs it.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	private static final String TAG = "ShareSDK";

	private static boolean initialized;

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
		if (!initialized) {
			initialized = true;
			Log.i(TAG, "initSDK from " + context.getClass().getSimpleName());
		}
	}

	public static void stopSDK(Context context) {
		if (initialized) {
			initialized = false;
			Log.i(TAG, "stopSDK from " + context.getClass().getSimpleName());
		}
	}
}
