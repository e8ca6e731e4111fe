/*
 * Uploads one file in the background as the multipart part "photo_file" to the URL given at
 * construction, then reports to an UploadListener on the UI thread. Callers set the file path,
 * listener and headers before execute. doInBackground waits a second, builds the entity, stores
 * its length for progress and sends it; getResult turns the response into a status code and keeps
 * the body text on 200. onPostExecute maps the outcome to onSuccess when body text was kept,
 * onFailure with the code, or onCancel for -1. release aborts the post and shuts down the client's
 * connections.
 */
package cn.com.lordelor.hongdou.http;

import android.os.AsyncTask;

import cn.com.brisarex.utils.LogcatUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpMultiPost extends AsyncTask<String, Integer, Integer> {
	static final String TAG = "HttpMultipartPost";
	public interface UploadListener {
		void onStart();
		void onLoading(int progress);
		void onSuccess(Object data);
		void onFailure(int statusCode);
		void onCancel();
	}

	private HttpClient httpClient;
	private HttpPost httpPost;
	private HttpContext httpContext;
	/**
	 * Every stored header is reapplied on each addHeader; setHeader replaces an existing name, so
	 * the latest value for a key wins.
	 */
	private final Map<String, String> header = new HashMap<String, String>();
	private UploadListener listener;
	/**
	 * Set once the entity is built and before the request runs; the progress listener divides by
	 * it while bytes are written.
	 */
	private long totalSize;
	/**
	 * Filled only on a 200 with a readable body; onPostExecute checks it before the status code.
	 */
	private Object result;
	private String filePath;

	public HttpMultiPost(String addrUrl) {
		httpClient = new DefaultHttpClient();
		httpPost = new HttpPost(addrUrl);
		httpPost.addHeader("charset", "UTF-8");
		httpContext = new BasicHttpContext();

	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	public void addHeader(String key, String value) {
		header.put(key, value);
		for (String head : header.keySet()) {
			httpPost.setHeader(head, header.get(head));
		}
	}
	
	/**
	 * Aborts the pending post and shuts down the connection manager, so this client cannot send
	 * again afterwards.
	 */
	public void release(){
		this.httpPost.abort();
		this.httpClient.getConnectionManager().shutdown();
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			try {
				// Waits one second before building the request; an interruption is only logged and
				// the upload goes on.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MultipartEntityEx multipartContent = new MultipartEntityEx(
					new MultipartEntityEx.ProgressListener() {
						// Called as bytes go out; e.g. 512 of 2048 total bytes gives 512/2048*100
						// = 25.
						@Override
						public void transferred(long num) {
							// 返回一个进度值0-100的。。。。。。。。
							publishProgress((int) (((float) num / (float) totalSize) * 100));
						}
					});
			// A null filePath makes new File throw, which the outer catch turns into -1 and so
			// into onCancel.
			multipartContent.addPart("photo_file", new FileBody(
					new File(filePath)));
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			return getResult(response);
		} catch (Exception e) {
			LogcatUtils.e(TAG, "Exception: " + e.toString());
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (listener != null) {
			listener.onLoading(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(Integer code) {
		LogcatUtils.e(TAG, "onPostExecute");
		// Order matters: kept body text means success even though the code is then 200; e.g. code
		// 0 with no body gives onFailure(0), and -1 gives onCancel.
		if (listener != null && result != null) {
			listener.onSuccess(result);
		} else if (listener != null && code != -1) {
			listener.onFailure(code);
		} else if (listener != null && code == -1) {
			listener.onCancel();
		}
	}

	private int getResult(HttpResponse result) {
		// Stays 0 for a null response, or for a 200 whose entity is missing or cannot be read.
		int res = 0;
		if (result != null) {
			StatusLine status = result.getStatusLine();
			if (status.getStatusCode() != HttpStatus.SC_OK) {
				res = status.getStatusCode();
			} else {
				org.apache.http.HttpEntity entity = result.getEntity();
				if (entity != null) {
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[32];
					int len = 0;
					InputStream is = null;
					try {
						is = entity.getContent();

						while ((len = is.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						byte[] data = outStream.toByteArray();
						outStream.close();
						is.close();
						// The whole body, read 32 bytes at a time, is decoded as UTF-8.
						this.result = new String(data, "utf-8");
						res = HttpStatus.SC_OK;
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// A read that fails partway still releases the connection.
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}
		return res;
	}

	@Override
	protected void onCancelled() {
		// Only logs; the listener hears onCancel solely from onPostExecute when the code is -1.
		LogcatUtils.e(TAG, "onCancelled");
	}
}
