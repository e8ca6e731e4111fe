/*
 * Runs a forum search inside a WebView. It starts from a local asset form whose script calls
 * HDAppInterface through the name AndroidInterface. doSearch checks the input, GBK-encodes it,
 * fills Format_Url and loads the result. While a results page loads the view is hidden. When it
 * finishes, page script extracts one table and passes it to showSource, which renders just that
 * markup against baseUrl. Links on the search site stay in the view and other hosts leave through
 * App.openUrl. Back returns to the local form before leaving the screen.
 */
package cn.com.lordelor.hongdou.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.brisarex.utils.LogcatUtils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.R;

import com.actionbarsherlock.view.MenuItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("SetJavaScriptEnabled")
public class ActivitySearch extends ActivityBase {
	static final String TAG = "ActivityWeb";

	private final static String JS_INTERFCE = "AndroidInterface";
	private final static String Local_URL = "file:///android_asset/search.html";

	@ViewInject(id = R.id.webview)
	WebView webview;

	/**
	 * Prefix that decides which links stay in this view; also the base URL for rendered result
	 * markup.
	 */
	private String baseUrl = "http://search.example/";
	/**
	 * Last URL built by doSearch. It stays null until the first search, so results-page detection
	 * in wvc is off before then.
	 */
	private String searchUrl = null;
	/**
	 * URL of the last finished page, read by onKeyDown to decide whether back returns to the form.
	 */
	private String currentUrl = null;

	/**
	 * The six %s are filled in order: keyword, search type, user, forum id, date, submit label.
	 */
	private final static String Format_Url = "http://search.example/hongdou/?keyword=%s&search_type=%s&username=%s&forumid=%s&yeartb=%s&Submit=%s";

	private WebViewClient wvc = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true, so the WebView never follows a link by itself. Every navigation
			// goes through openSearchUrl first, then this view or App.openUrl.
			if (!App.openSearchUrl(ActivitySearch.this, url)) {
				// Only the search site's own pages load here, with JavaScript and the page bridge;
				// another host's page leaves through App.openUrl.
				if (url.startsWith(baseUrl)) {
					webview.loadUrl(url);
				} else {
					App.openUrl(ActivitySearch.this, url);
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogcatUtils.e("onPageStarted", url);
			setSupportProgressBarIndeterminateVisibility(true);
			// A page counts as a results page when its URL contains searchUrl or the index.php
			// path under baseUrl. It stays hidden until its extracted table is rendered.
			if (!TextUtils.isEmpty(searchUrl)
					&& (url.contains(searchUrl) || url.contains(baseUrl + "hongdou/index.php"))) {
				webview.setVisibility(View.INVISIBLE);
			}

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogcatUtils.e("onPageFinished", url);
			if (!TextUtils.isEmpty(searchUrl)
					&& (url.contains(searchUrl) || url.contains(baseUrl + "hongdou/index.php"))) {
				// Takes the sixth table element (index 5), wraps it in html tags and hands it to
				// showSource through the bridge.
				view.loadUrl("javascript:window."
						+ JS_INTERFCE
						+ ".showSource('<html>'+document.getElementsByTagName('table')[5].innerHTML+'</html>');");
			} else if (url.equalsIgnoreCase(baseUrl)) {
				webview.setVisibility(View.VISIBLE);
			} else if (url.equalsIgnoreCase(Local_URL)) {
				webview.setVisibility(View.VISIBLE);
			}
			currentUrl = url;
			setSupportProgressBarIndeterminateVisibility(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	};

	/**
	 * Page script calls these methods on a thread other than the UI thread, so every WebView call
	 * here is posted with runOnUiThread.
	 */
	public class HDAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		HDAppInterface(Context c) {
			mContext = c;
		}

		public void showSource(final String html) {
			LogcatUtils.e("HTML", html);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Using baseUrl as the base makes relative links resolve to the search site,
					// so they pass the prefix check in shouldOverrideUrlLoading and stay here.
					webview.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", "");
				}
			});
		}

		public void doSearch(final String key, final String type, final String user, final String forumid,
				final String date) {
			// Both key and user empty gives an alert via the page's alertFun. Otherwise a key
			// longer than 6 characters, for example 7, gives the length alert.
			if (TextUtils.isEmpty(key) && TextUtils.isEmpty(user)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webview.loadUrl("javascript:alertFun('关键字或者作者至少有一项不能为空！')");
					}
				});
			} else if (!TextUtils.isEmpty(key) && key.length() > 6) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webview.loadUrl("javascript:alertFun('输入关键字过长！')");
					}
				});
			} else {
				try {
					// Key, user and submit label are GBK-encoded; type, forumid and date go into
					// the URL as passed.
					final String Key = URLEncoder.encode(key, "GBK");
					final String User = URLEncoder.encode(TextUtils.isEmpty(user) ? "" : user, "GBK");
					final String Submit = URLEncoder.encode("查询", "GBK");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// searchUrl is assigned before loadUrl, so onPageStarted already sees
							// it for this load.
							searchUrl = String.format(Format_Url, Key, type, User, forumid, date, Submit);
							webview.loadUrl(searchUrl);
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		webview.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		webview.pauseTimers();
		super.onPause();
	}

	@Override
	public void onResume() {
		webview.resumeTimers();
		super.onResume();
	}

	@Override
	public void load() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView for the progress spinner used by wvc to be available.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// 注入依赖
		FinalActivity.initInjectedView(this);
		actionBar.show();

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.setDrawingCacheEnabled(true);
		webview.addJavascriptInterface(new HDAppInterface(this), JS_INTERFCE);
		webview.setWebViewClient(new WebViewClient());
		// The local form loads first; wvc is installed next and handles all later navigation.
		webview.loadUrl(Local_URL);
		webview.setWebViewClient(wvc);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				actionBar.setTitle(title);
			}

		});

		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not saved here; the URL is handed to whatever app handles
				// ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Away from the form, back reloads the form instead of leaving. On the form, or before
			// any page has finished, the default handling runs.
			if (!TextUtils.isEmpty(currentUrl) && !currentUrl.equalsIgnoreCase(Local_URL)) {
				webview.loadUrl(Local_URL);
			} else {
				isHandle = super.onKeyDown(keyCode, event);
			}
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button always closes the screen, whatever page is showing.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
