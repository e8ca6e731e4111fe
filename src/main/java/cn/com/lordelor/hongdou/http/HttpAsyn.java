/*
 * Sends an HttpRequest through the shared HD.FHttp client and, when the call ends, fills that
 * request's HttpResp before handing the request to its delegate. doRequest attaches a fresh
 * HttpResp first, then builds a callback that on success copies the two sso cookies, strips any
 * BOM and parses the body as JSON, or on a parse or network failure stores an error_code and
 * error_msg pair instead. GET or POST is chosen from the request's type, and the delegate's
 * requestFinished is where callers read the outcome.
 */
package cn.com.lordelor.hongdou.http;

import android.text.TextUtils;

import cn.com.brisarex.utils.LogcatUtils;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.business.Statistics;
import cn.com.lordelor.hongdou.constant.Const;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;

public class HttpAsyn {
	/**
	 * Static and shared by every request: onStart overwrites it and onSuccess subtracts it to log
	 * elapsed milliseconds.
	 */
	private static long SEND_TIME = 0;

	public static HttpAsyn getInstance() {
		return HttpAsynFactory.instance;
	}

	/**
	 * Holder class: the singleton is created on the first getInstance call, with class loading
	 * making that creation happen once.
	 */
	private static class HttpAsynFactory {
		private static HttpAsyn instance = new HttpAsyn();
	}

	public void doRequest(HttpRequest request) {
		final HttpRequest finalRequest = request;
		// A fresh response per call, attached before sending so every callback path finds it again
		// through getResponse.
		HttpResp response = new HttpResp();
		finalRequest.setResponse(response);
		HttpCallBack<Object> callBack = new HttpCallBack<Object>() {

			@Override
			public void onSuccess(HttpResponse entity, Object respon) {
				LogcatUtils.e("", "请求相应<<<<<<<<<<<<<<<"
						+ (System.currentTimeMillis() - SEND_TIME));
				super.onSuccess(entity, respon);
				HttpResp httpResponse = finalRequest.getResponse();
				// Each matching Set-Cookie value is stored whole, attributes included; if several
				// share a prefix, the last one wins.
				Header[] headers = entity.getHeaders("Set-Cookie");
				for (Header header : headers) {
					if (header.getValue().startsWith("sso_auth")) {
						httpResponse.setSso_auth(header.getValue());
					}
					if (header.getValue().startsWith("sso_client")) {
						httpResponse.setSso_client(header.getValue());
					}
				}
				String json = null;
				if (respon == null) {
					json = null;
				} else {
					json = respon.toString();
				}
				if (json != null) {
					// Looping drops repeated leading BOM characters too, e.g. two in a row, before
					// JSON parsing.
					while (json.startsWith("\ufeff")) {// 去掉UTF-8 BOM
						json = json.substring(1);
					}
				}
				try {
					httpResponse.setResponseJson(json);
				} catch (JSONException e) {
					e.printStackTrace();
					// The response still holds its initial empty JSON object, so the error pair
					// becomes its only content; error_msg carries the raw text when there is any.
					httpResponse.setValue("error_code", Const.RETURNCODE_BODYERROR);
					if (json != null) {
						httpResponse.setValue("error_msg", json);
					} else {
						httpResponse.setValue("error_msg", Const.RETURNMSG_BODYERROR);
					}
					if (finalRequest.getDelegate() != null) {
						finalRequest.getDelegate().requestFinished(
								finalRequest);
					}
					// Returning here keeps the delegate from being called a second time below.
					return;
				}
				if (finalRequest.getDelegate() != null) {

					finalRequest.getDelegate()
							.requestFinished(finalRequest);
				}
			}

			@Override
			public void onStart() {
				SEND_TIME = System.currentTimeMillis();
				LogcatUtils.e("", "请求发出>>>>>>>>>>>>>>>>>>");
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorInt, String strMsg) {
				// The throwable, code and message are not used; every failure is reported as the
				// same unknown-error pair.
				HttpResp httpResponse = finalRequest.getResponse();
				httpResponse.setValue("error_code", Const.RETURNCODE_UNKNOWNERROR);
				httpResponse.setValue("error_msg", Const.RETURNMSG_UNKNOWNERROR);
				if (finalRequest.getDelegate() != null) {
					finalRequest.getDelegate()
							.requestFinished(finalRequest);
				}
			}
		};
		String cookie = request.getCookie();
		// Counted before sending, whatever the outcome.
		Statistics.getInst().countRequest(request.getUmevent());
		// The header is set on the shared HD.FHttp client, not on this request alone, so a request
		// without a cookie empties the one an earlier request left there.
		if (!TextUtils.isEmpty(cookie)) {
			HD.FHttp.addHeader("Cookie", cookie);
		} else {
			HD.FHttp.addHeader("Cookie", "");
		}
		
		// Type 0 sends a GET without parameters; any other value sends a POST with the request's
		// AjaxParams.
		if (request.getType() == 0) {
			HD.FHttp.get(finalRequest.getAddr(), null, callBack);
		} else {
			HD.FHttp.post(finalRequest.getAddr(),
					finalRequest.getAjaxParams(), callBack);
		}
	}
}
