/*
 * Shows a web page in a WebView inside a fragment and lets the user share it. newInstance stores
 * the URL in the arguments. onCreateView inflates the layout once, pushes account cookies for site
 * hosts, loads the URL and wires the clients, then reuses that same view on later calls. The
 * WebViewClient keeps navigation inside the view only for site hosts and the origin's host, and it
 * records URLs that drive the back and refresh buttons. Page script fills the share fields through
 * the bridge and the chrome client supplies the title; share() falls back to those values or to a
 * snapshot of the view.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.com.brisarex.utils.BitmapUtils;
import cn.com.brisarex.utils.LogcatUtils;
import cn.com.brisarex.utils.TipUtils;
import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.entity.AccountVo;
import cn.sharesdk.framework.ShareSDK;

import java.io.File;
import java.util.Locale;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * <p>
 * Title: FrmWeb.java
 * </p>
 * <p>
 * Description: 通用性网页显示Fragment
 * </p>
 */
@SuppressLint("SetJavaScriptEnabled")
public class FrmWeb extends FrmBase {

	static final String TAG = "FrmWeb";

	@ViewInject(id = R.id.webview)
	WebView webview;

	@ViewInject(id = R.id.nv)
	View nv;

	private String originUrl;
	/**
	 * Last URL reported by onPageFinished, which refresh reloads; it stays null until the first
	 * page finishes.
	 */
	private String currentUrl;
	/**
	 * First URL seen by onPageFinished, which can differ from originUrl after a redirect; the back
	 * button is disabled whenever the view is back on this URL.
	 */
	private String realOriginUrl;
	/**
	 * These fields are set by page script through HDAppInterface, and shareTitle by
	 * onReceivedTitle; share() substitutes fallbacks for any that are still empty.
	 */
	private String shareImageUrl;
	private String shareUrl;
	private String shareText;
	private String shareTitle;

	private View contentView;

	@ViewInject(id = R.id.web_back, click = "btClick")
	ImageButton goback;

	@ViewInject(id = R.id.web_refresh, click = "btClick")
	ImageButton refresh;

	/**
	 * Click handler named in the ViewInject annotations of the back and refresh buttons.
	 */
	public void btClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			webview.goBack();
			break;

		case R.id.web_refresh:
			webview.loadUrl(currentUrl);
			break;

		default:
			break;
		}
	}

	private WebViewClient wvc = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogcatUtils.e(TAG, "WebViewClient.shouldOverrideUrlLoading/ " + url);
			// Only the site's own hosts and the host of the page opened here get JavaScript and the
			// page bridge; any other link leaves this view through App.openUrl.
			String host = Uri.parse(url).getHost();
			// The link's host is null-checked first; a null origin host makes equalsIgnoreCase
			// return false, so such links go to App.openUrl.
			if (isSiteHost(url) || (host != null && host.equalsIgnoreCase(Uri.parse(originUrl).getHost()))) {
				webview.loadUrl(url);
			} else {
				App.openUrl(acvitiy, url);
			}
			// Returning true in both branches stops the WebView loading the URL on its own; the
			// in-view case is loaded explicitly above.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogcatUtils.e(TAG, "WebViewClient.onPageFinished");
			// Flushes cookies the page set, so they outlive the process.
			CookieSyncManager.getInstance().sync();
			
			LogcatUtils.e("webview.Url", webview.getUrl()+"");

			// For example, after the origin finishes, following a link enables back, and returning
			// to the first URL disables it again.
			if (TextUtils.isEmpty(realOriginUrl)) {
				realOriginUrl = url;
			}

			if (realOriginUrl.equalsIgnoreCase(url)) {
				goback.setEnabled(false);
			} else {
				goback.setEnabled(true);
			}

			currentUrl = url;

			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			LogcatUtils.e(TAG, "WebViewClient.onLoadResource/" + url);
			super.onLoadResource(view, url);
		}

	};

	public static FrmWeb newInstance(String title, String url, boolean autoload) {
		FrmWeb webFrm = new FrmWeb();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("auto", autoload);
		webFrm.setArguments(bundle);
		webFrm.setRetainInstance(false);
		webFrm.setTitle(title);
		return webFrm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The inflated view is reused when the fragment's view is recreated, and it is detached
		// from its old parent because a view can have only one parent; the WebView keeps its page
		// and history.
		if (contentView != null) {
			View oldParent = (View) contentView.getParent();
			if (oldParent != null && oldParent != container) {
				((ViewGroup) oldParent).removeView(contentView);
			}
		} else {

			contentView = inflater.inflate(R.layout.activity_web, null);
			// Must run before any injected field such as nv, goback or webview is used, or those
			// fields are still null.
			FinalActivity.initInjectedView(this, contentView);

			nv.setVisibility(View.VISIBLE);
			goback.setEnabled(false);
			originUrl = getArguments().getString("url");
			// 设置Cookies
			setCookies(originUrl);
			webview.loadUrl(originUrl);
			webview.getSettings().setJavaScriptEnabled(true);

			webview.getSettings().setDefaultTextEncodingName("utf-8");
			webview.setDrawingCacheEnabled(true);

			// Page script reaches the HDAppInterface methods under the name AndroidInterface.
			webview.addJavascriptInterface(new HDAppInterface(acvitiy),
					"AndroidInterface");

			webview.setWebViewClient(new WebViewClient());
			webview.setWebViewClient(wvc);

			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, final JsResult result) {
					return super.onJsAlert(view, url, message, result);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// The first title received wins; if that title is empty, the app name is
					// stored instead and later titles no longer replace it.
					if (TextUtils.isEmpty(shareTitle)) {
						if (!TextUtils.isEmpty(title)) {
							shareTitle = title;
						} else {
							shareTitle = getString(R.string.app_name);
						}
					}
				}

			});
			// Downloads are not saved here; the URL is handed to whatever activity handles
			// ACTION_VIEW for it.
			webview.setDownloadListener(new DownloadListener() {
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});

		}

		return contentView;
	}

	/**
	 * Script bridge whose methods only store share fields on the enclosing fragment for share() to
	 * read later.
	 */
	public class HDAppInterface {
		Context mContext;

		HDAppInterface(Context c) {
			mContext = c;
		}

		public void setSheradImageUrl(String imgUrl) {
			shareImageUrl = imgUrl;
		}

		public void setSheradUrl(String url) {
			shareUrl = url;
		}

		public void setSheradText(String text) {
			shareText = text;
			LogcatUtils.e("text", text);
		}

		public void showSource(String html) {
			LogcatUtils.e("HTML", html);
		}
	}

	/**
	 * 同步一下cookie
	 * */
	private void setCookies(String url) {
		// When both the account and the cookie string are present, two SSO cookies are set for the
		// URL; otherwise every cookie is cleared, so a signed-out user sends no earlier session.
		if (!TextUtils.isEmpty(url) && isSiteHost(url)) {
			CookieSyncManager.createInstance(acvitiy);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			AccountVo account = App.getAccount();
			String cookie = App.getCookies();
			if (account != null && !TextUtils.isEmpty(cookie)) {
				cookieManager.setCookie(url, account.getSso_auth());
				cookieManager.setCookie(url, account.getSso_client());
			} else {
				cookieManager.removeSessionCookie();
				cookieManager.removeAllCookie();
			}
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * Matches the bare domain or any subdomain, ignoring case; "M.Lordelor.com.cn" matches, while
	 * "xlordelor.com.cn" does not, because the leading dot is required.
	 */
	private static boolean isSiteHost(String url) {
		String host = Uri.parse(url).getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("lordelor.com.cn") || host.endsWith(".lordelor.com.cn");
	}

	public void share() {
		String imagAddr = null;
		// With no image URL from the page, the view's drawing cache (enabled in onCreateView) is
		// saved as a timestamped JPEG in the cache path; a missing directory or a failed save ends
		// with a toast.
		if (TextUtils.isEmpty(shareImageUrl)) {
			File cacheFile = new File(HD.FB.getCachePath());
			if (!cacheFile.exists()) {
				TipUtils.ShowShort(R.string.share_failed);
				return;
			}
			Bitmap bmp = webview.getDrawingCache();
			imagAddr = cacheFile.getAbsolutePath() + File.separator
					+ System.currentTimeMillis() + ".jpg";
			if (!BitmapUtils.saveToLocal(bmp, imagAddr)) {
				TipUtils.ShowShort(R.string.share_failed);
				return;
			}
		}
		ShareSDK.initSDK(acvitiy);

		// The text falls back to the title, the local image is passed only when the page gave no
		// image URL, and the link falls back to originUrl.
		Utils.share(acvitiy, shareTitle,
				TextUtils.isEmpty(shareText) ? shareTitle : shareText,
				TextUtils.isEmpty(shareImageUrl) ? imagAddr : null,
				shareImageUrl, TextUtils.isEmpty(shareUrl) ? originUrl
						: shareUrl);

	}

	@Override
	public void onDestroy() {
		webview.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// pauseTimers and resumeTimers act on every WebView in the process, not only this one.
		webview.pauseTimers();
		super.onPause();
	}

	@Override
	public void onResume() {
		webview.resumeTimers();
		super.onResume();
	}

	/**
	 * Loading happens in onCreateView, so this hook does nothing.
	 */
	@Override
	public void load() {

	}

}
