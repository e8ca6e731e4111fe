/*
 * Process-wide cache of Result objects keyed by text, reached through getInstance and backed by a
 * ConcurrentHashMap.
 */
package cn.com.lordelor.hongdou.http;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class HttpEntity {
	private static HttpEntity instance;
	/**
	 * Static, but assigned only in the constructor, so getInstance must run before any lookup.
	 */
	private static ConcurrentHashMap<String, Result> Result_Map;

	private HttpEntity() {
		Result_Map = new ConcurrentHashMap<String, Result>();
	}

	public static HttpEntity getInstance() {
		if (instance == null)
			instance = new HttpEntity();
		return instance;
	}

	/**
	 * True for any stored entry, expired or not; callers must check Result.isExpired themselves.
	 */
	public boolean isExsitResponse(String key) {
		boolean isExsit = false;
		Result res = Result_Map.get(key);
		if (res != null) {
			isExsit = true;
		}
		return isExsit;
	}

	public Result getResult(String key) {
		return Result_Map.get(key);
	}

	public void removeResult(String key) {
		try {
			// ConcurrentHashMap rejects a null key with NullPointerException; catching it turns
			// removal of null into a no-op.
			Result_Map.remove(key);
		} catch (NullPointerException e) {
		}
	}

	public void saveResult(String key, Result result) {
		// A null or empty key, or a null result, is ignored without any signal.
		if (!TextUtils.isEmpty(key) && result != null) {
			Result_Map.put(key, result);
		}
	}

}
