/*
 * Holds a response body as a JSONObject together with two cookie header values. setValue writes
 * single text fields into the body, setResponseJson replaces it with parsed JSON, and valueForKey
 * and arrayForKey read from it without throwing.
 */
package cn.com.lordelor.hongdou.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResp {
	/**
	 * Starts as an empty object, so setValue works even when no body was ever parsed.
	 */
	private JSONObject body = new JSONObject();
	private String sso_auth;
	private String sso_client;

	public void setValue(String key, String value) {
		try {
			body.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String valueForKey(String key) {
		// A missing key gives an empty string rather than null.
		return body.optString(key);
	}

	public JSONArray arrayForKey(String key) {
		// Gives null when the key is missing or its value is not an array.
		return body.optJSONArray(key);
	}

	public void setResponseJson(String jString) throws JSONException {
		// The old body is replaced only if parsing succeeds; on an exception the previous object
		// stays.
		body = new JSONObject(jString);
	}

	public JSONObject getResponseJson() {
		return body;
	}

	public String getSso_auth() {
		return sso_auth;
	}

	public void setSso_auth(String sso_auth) {
		this.sso_auth = sso_auth;
	}

	public String getSso_client() {
		return sso_client;
	}

	public void setSso_client(String sso_client) {
		this.sso_client = sso_client;
	}

}
