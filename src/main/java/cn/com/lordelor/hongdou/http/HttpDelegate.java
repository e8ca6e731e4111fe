/*
 * Callback that HttpAsyn invokes after filling a request's HttpResp, on success and on failure
 * alike.
 */
package cn.com.lordelor.hongdou.http;

public interface HttpDelegate {
	public void requestFinished(HttpRequest request);
}
