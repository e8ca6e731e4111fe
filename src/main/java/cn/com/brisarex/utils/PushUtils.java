package cn.com.brisarex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送工具类
 */
public class PushUtils {
	static final String TAG = "PushUtils";

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data 值，没有则返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				if (value != null) {
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogcatUtils.e(TAG, "meta-data " + metaKey, e);
		}
		return null;
	}
}
