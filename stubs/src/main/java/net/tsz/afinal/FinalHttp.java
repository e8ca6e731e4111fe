/*
 * Stand-in for the afinal library (net.tsz.afinal), written for this project from the app's
 * own calls. Not the library's code. Built on java.net.HttpURLConnection, which handles both
 * http and https under Robolectric.
 */
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;

import android.os.Handler;
import android.os.Looper;

/**
 * Asynchronous HTTP client: each request runs on a worker thread and reports to its
 * AjaxCallBack on the main thread.
 */
public class FinalHttp {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4,
			new ThreadFactory() {
				private int count = 0;

				@Override
				public synchronized Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FinalHttp-" + (++count));
					t.setDaemon(true);
					return t;
				}
			});

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String charset = "UTF-8";
	private String userAgent;

	public FinalHttp() {
	}

	/** Charset the text bodies are decoded with. */
	public void configCharset(String charSet) {
		if (charSet != null && charSet.length() > 0) {
			this.charset = charSet;
		}
	}

	public void configUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/** A header sent with every later request of this client; a name set again is replaced. */
	public void addHeader(String header, String value) {
		synchronized (headers) {
			headers.put(header, value);
		}
	}

	/** GET; params (may be null) are appended to the URL as a query string. */
	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		String full = url;
		if (params != null) {
			String query = params.getParamString();
			if (query.length() > 0) {
				full = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
			}
		}
		start(new Request<T>(full, null, null, false, callBack));
	}

	/** POST of params as an application/x-www-form-urlencoded body. */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		String body = params == null ? "" : params.getParamString();
		start(new Request<T>(url, body, null, false, callBack));
	}

	/**
	 * Saves the body into target and hands the File to onSuccess. With isResume an existing
	 * partial file is continued with a Range request when the server allows it.
	 */
	public void download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		// Nothing is returned here, so a started download cannot be stopped by the caller;
		// afinal's download returns an HttpHandler whose stop() ends it.
		start(new Request<File>(url, null, new File(target), isResume, callBack));
	}

	private <T> void start(final Request<T> request) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (request.callBack != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				request.callBack.onStart();
			} else {
				main.post(new Runnable() {
					@Override
					public void run() {
						request.callBack.onStart();
					}
				});
			}
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				request.execute(main);
			}
		});
	}

	private class Request<T> {
		final String url;
		final String postBody;
		final File target;
		final boolean resume;
		final AjaxCallBack<T> callBack;
		private long lastLoading;
		private long lastReported = -1;

		Request(String url, String postBody, File target, boolean resume, AjaxCallBack<T> callBack) {
			this.url = url;
			this.postBody = postBody;
			this.target = target;
			this.resume = resume;
			this.callBack = callBack;
		}

		@SuppressWarnings("unchecked")
		void execute(Handler main) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setUseCaches(false);
				conn.setRequestProperty("Accept-Encoding", "gzip");
				if (userAgent != null) {
					conn.setRequestProperty("User-Agent", userAgent);
				}
				synchronized (headers) {
					for (Map.Entry<String, String> h : headers.entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
				}
				long resumeFrom = 0;
				if (target != null && resume && target.isFile() && target.length() > 0) {
					resumeFrom = target.length();
					conn.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
				}
				if (postBody != null) {
					byte[] data = postBody.getBytes("UTF-8");
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					conn.setFixedLengthStreamingMode(data.length);
					OutputStream os = conn.getOutputStream();
					try {
						os.write(data);
					} finally {
						os.close();
					}
				}
				int code = conn.getResponseCode();
				String reason = conn.getResponseMessage();
				final BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, reason);
				// Field 0 is the status line (null key); each header line, repeated names
				// included, becomes its own header in arrival order.
				for (int i = 0;; i++) {
					String value = conn.getHeaderField(i);
					if (value == null) {
						break;
					}
					String key = conn.getHeaderFieldKey(i);
					if (key != null) {
						response.addHeader(new BasicHeader(key, value));
					}
				}
				if (code < 200 || code >= 300) {
					fail(main, new IOException("HTTP " + code + " " + reason), code,
							reason == null ? ("HTTP " + code) : reason);
					return;
				}
				InputStream in = conn.getInputStream();
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				long length = conn.getContentLengthLong();
				final Object result;
				try {
					if (target == null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						copy(in, bos, main, length, 0);
						result = new String(bos.toByteArray(), charset);
					} else {
						boolean append = resumeFrom > 0 && code == HttpURLConnection.HTTP_PARTIAL;
						File parent = target.getParentFile();
						if (parent != null && !parent.exists()) {
							parent.mkdirs();
						}
						OutputStream out = new FileOutputStream(target, append);
						try {
							long start = append ? resumeFrom : 0;
							copy(in, out, main, length < 0 ? -1 : length + start, start);
						} finally {
							out.close();
						}
						result = target;
					}
				} finally {
					in.close();
				}
				if (callBack != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(response, (T) result);
						}
					});
				}
			} catch (final Exception e) {
				fail(main, e, 0, e.toString());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private void copy(InputStream in, OutputStream out, Handler main, final long count,
				long current) throws IOException {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				loading(main, count, current, false);
			}
			loading(main, count, current, true);
		}

		private void loading(Handler main, final long count, final long current, boolean last) {
			if (callBack == null || !callBack.isProgress()) {
				return;
			}
			long now = System.currentTimeMillis();
			if (last ? current == lastReported : now - lastLoading < callBack.getRate()) {
				return;
			}
			lastLoading = now;
			lastReported = current;
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(count, current);
				}
			});
		}

		private void fail(Handler main, final Throwable e, final int code, final String msg) {
			if (callBack != null) {
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(e, code, msg);
					}
				});
			}
		}
	}
}
