/*
 * Cached text with millisecond times; it counts as expired once the clock reaches expiredTime,
 * including when that time is 0.
 */
package cn.com.lordelor.hongdou.http;

public class Result {
	public String result;
	public long expiredTime;
	public long insertTime;

	public boolean isExpired() {
		if (expiredTime <= System.currentTimeMillis()) {
			return true;
		} else {
			return false;
		}
	}
}
