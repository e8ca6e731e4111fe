/*
 * Both public checks go through getActiveInfo, which returns the active NetworkInfo, or null when
 * there is none or the connectivity service is unavailable. A network that exists but is not
 * connected counts as no network.
 */
package cn.com.brisarex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

	/**
	 * 当前网络类型（ConnectivityManager.TYPE_*，如 TYPE_WIFI 为 1），无网络返回 -1
	 */
	public static int getNetType(Context context) {
		NetworkInfo info = getActiveInfo(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean checkNetState(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}
}
