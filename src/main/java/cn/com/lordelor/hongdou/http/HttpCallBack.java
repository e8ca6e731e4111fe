/*
 * Subclass of afinal's AjaxCallBack that switches progress reporting on at rate 50 as soon as it
 * is built, and can carry a bound HttpRequest and an event label; its onSuccess and progress
 * overrides only pass through to the parent.
 */
package cn.com.lordelor.hongdou.http;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;

public class HttpCallBack<T> extends AjaxCallBack<T>  {
	private HttpRequest request;
	private String event;

	public HttpCallBack() {
		// Runs in the constructor, so every instance, HttpAsyn's anonymous callback included,
		// starts with progress enabled at rate 50.
		progress(true, 50);
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void bindRequest(HttpRequest request) {
		this.request = request;
	}

	public HttpRequest getBindRequest() {
		return request;
	}

	@Override
	public void onSuccess(HttpResponse response, T t) {
		super.onSuccess(response, t);
	}
	
	@Override
	public AjaxCallBack<T> progress(boolean isprogress, int rate) {
		return super.progress(isprogress, rate);
	}
}
