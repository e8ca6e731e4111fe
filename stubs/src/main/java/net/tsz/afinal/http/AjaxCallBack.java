/*
 * Stand-in for the afinal library (net.tsz.afinal), written for this project from the app's
 * own calls. Not the library's code.
 */
package net.tsz.afinal.http;

import org.apache.http.HttpResponse;

/**
 * Result hooks of a FinalHttp request, all called on the main thread: onStart, then onLoading
 * while the body is read (only when progress is on, at most once per rate milliseconds, and once
 * at the end), then either onSuccess or onFailure. Subclasses override the hooks they need.
 */
public abstract class AjaxCallBack<T> {
	private boolean progress = true;
	private int rate = 1000;

	/** Turns onLoading calls on or off; rate is the least time in ms between two of them. */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	/** Hook: the request is about to be sent. */
	public void onStart() {
	}

	/** Hook: count is the body length (-1 when unknown), current the bytes read so far. */
	public void onLoading(long count, long current) {
	}

	/** Hook: response holds the status line and every header, t the body (text or file). */
	public void onSuccess(HttpResponse response, T t) {
	}

	/** Hook: errorNo is the HTTP status for a non-2xx answer, 0 for an exception. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
