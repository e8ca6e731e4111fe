/*
 * Stand-in for the afinal library (net.tsz.afinal), written for this project from the app's
 * own calls. Not the library's code.
 */
package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, sent by FinalHttp as a UTF-8 form (POST body or GET query string).
 */
public class AjaxParams {
	/**
	 * Only string pairs are held, so every request is a plain form; afinal's AjaxParams can also
	 * carry files and streams and sends them as a multipart body.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/** A null key or value is ignored; a key put again replaces its value. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/** The parameters as application/x-www-form-urlencoded text in UTF-8. */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
