/*
 * Carries everything one request needs: address, method code, cookie, callback, event tags and
 * POST parameters, plus the response once it is set. Nothing is reset between uses, so a reused
 * request keeps its old parameters until clearnParams swaps in a new AjaxParams.
 */
package cn.com.lordelor.hongdou.http;

import net.tsz.afinal.http.AjaxParams;

/**
 * 描述：一次网络请求的描述，可重复使用
 * 地址、类型、Cookie 与参数在被修改或 clearnParams 之前一直保留
 */
public class HttpRequest {
	private String addr;// 请求地址
	/**
	 * Any non-zero value means POST; ActivityLogin uses 1.
	 */
	private int type = 0;// 请求类型：0 为 GET（默认），其他为 POST
	private String cookie;// 登录 Cookie，未登录为 null
	private HttpDelegate delegate;// 请求完成的回调
	private HttpResp response;// 请求结果
	private String event;// 调用方的请求标识
	private String umevent;// 统计事件名
	/**
	 * Created together with the request, so getAjaxParams never returns null.
	 */
	private AjaxParams params = new AjaxParams();// POST 参数

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public HttpDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(HttpDelegate delegate) {
		this.delegate = delegate;
	}

	public HttpResp getResponse() {
		return response;
	}

	public void setResponse(HttpResp response) {
		this.response = response;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getUmevent() {
		return umevent;
	}

	public void setUmevent(String umevent) {
		this.umevent = umevent;
	}

	/**
	 * 添加参数，值为 null 时不发送
	 */
	public void addParam(String key, String value) {
		params.put(key, value);
	}

	/**
	 * 清空所有参数
	 */
	public void clearnParams() {
		// Replaces the object rather than emptying it, so an AjaxParams obtained earlier from
		// getAjaxParams still holds the old values.
		params = new AjaxParams();
	}

	public AjaxParams getAjaxParams() {
		return params;
	}
}
