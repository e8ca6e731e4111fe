/*
 * Reads a meta-data value from the calling app's own package by delegating to Utils.getMetaValue,
 * after guarding both arguments against null.
 */
package cn.com.brisarex.utils;

import android.content.Context;

/**
 * 推送工具类
 */
public class PushUtils {

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data 值，没有则返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		return Utils.getMetaValue(context, context.getPackageName(), metaKey);
	}
}
