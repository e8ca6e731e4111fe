/*
 * Covers how the app routes links. App.openUrl and openSearchUrl choose between ActivityTopic for
 * thread links, ActivityWeb for site or whitelisted pages, and an outside browser for the rest.
 * The WebView clients of ActivitySearch and ActivityWeb make the same choice for links inside
 * pages. ShadowWebView only records loaded urls and registered script interfaces, so the tests
 * call the bridges and WebViewClient methods themselves. They then check the last loaded url and
 * the next started intent. The class also covers ActivityWeb's share item, the news tab's cookie
 * handoff and the avatar address built from a user id.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.com.lordelor.hongdou.entity.AccountVo;
import cn.com.lordelor.hongdou.ui.ActivityMain;
import cn.com.lordelor.hongdou.ui.ActivitySearch;
import cn.com.lordelor.hongdou.ui.ActivityTopic;
import cn.com.lordelor.hongdou.ui.ActivityWeb;
import cn.com.lordelor.hongdou.ui.frm.FrmWeb;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

/**
 * J17 search form, J21 links opened in the app, in its browser or outside; the link rules; the
 * browser's share item; the web tab's sign-in cookies.
 */
public class WebTest extends TestBase {

	@Test
	public void searchFormLoadsGbkSearchRefusesAndOpensResultThread() throws Exception {
		ActivitySearch s = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		WebView wv = (WebView) s.findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(wv);
		assertEquals("file:///android_asset/search.html", sw.getLastLoadedUrl());
		// The page's script calls into the activity through this object; the test calls its
		// methods directly, as the script would.
		ActivitySearch.HDAppInterface bridge = (ActivitySearch.HDAppInterface) sw.getJavascriptInterface("AndroidInterface");

		// An empty keyword with an empty author is refused with an alert, run inside the page
		// through a javascript: url.
		bridge.doSearch("", "title", "", "0", "0");
		idle();
		assertEquals("javascript:alertFun('关键字或者作者至少有一项不能为空！')", sw.getLastLoadedUrl());
		// Seven characters is already too long for a keyword.
		bridge.doSearch("1234567", "title", "", "0", "0");
		idle();
		assertEquals("javascript:alertFun('输入关键字过长！')", sw.getLastLoadedUrl());

		bridge.doSearch("南宁", "title", null, "21", "0");
		idle();
		String url = sw.getLastLoadedUrl();
		// A null author is sent as an empty username. The keyword's two characters become four
		// escaped bytes, because GBK encodes each in two.
		assertEquals("http://search.example/hongdou/?keyword=%C4%CF%C4%FE&search_type=title&username=&forumid=21&yeartb=0&Submit=%B2%E9%D1%AF", url);

		String html;
		// The shadow WebView does not fetch pages, so the result page is fetched directly and
		// decoded as GBK.
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), Charset.forName("GBK"));
		}
		Matcher m = Pattern.compile("href=\"(http://bbs[^\"]+)\"").matcher(html);
		assertTrue("the server found threads", m.find());
		// The first thread link on the result page is handed to the client as if the user had
		// tapped it.
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1));
		Intent topic = next(s, ActivityTopic.class);
		// The default of true makes a missing extra fail this check.
		assertFalse(topic.getBooleanExtra("gohome", true));
		String title = (String) Store.thread(topic.getStringExtra("threadId")).get("title");
		assertTrue(title, title.contains("南宁"));

		// a link that is no thread stays in the search page
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://search.example/hongdou/");
		assertNull(shadowOf(s).getNextStartedActivity());
		assertEquals("http://search.example/hongdou/", sw.getLastLoadedUrl());
		// another host's page does not load there
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://outside.example/p");
		assertEquals("http://search.example/hongdou/", sw.getLastLoadedUrl());
	}

	@Test
	public void linksOpenThreadInAppBrowserOrOutsideBrowser() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A site thread link opens the thread screen inside the app, and openUrl returns true.
		assertTrue(App.openUrl(a, "http://bbs.portal.example/viewthread-1002.html"));
		assertEquals("1002", next(a, ActivityTopic.class).getStringExtra("threadId"));

		String page = "http://m.portal.example/hongdou/moreapp.html";
		// A site page that is not a thread opens in ActivityWeb.
		assertTrue(App.openUrl(a, page));
		ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, next(a, ActivityWeb.class)).setup().get();
		WebView wv = (WebView) web.findViewById(R.id.webview);
		assertEquals("the in-app browser shows it", page, shadowOf(wv).getLastLoadedUrl());
		// a link on the page's own host loads there
		String sibling = "http://m.portal.example/hongdou/news.html";
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, sibling);
		assertEquals(sibling, shadowOf(wv).getLastLoadedUrl());

		// Whiteurl lists extra hosts separated by "/". A subdomain of one of them also opens in
		// the app.
		Config.Whiteurl = "forum-a.example/forum-b.example";
		assertTrue(App.openUrl(a, "http://www.forum-b.example/a.html"));
		assertEquals("http://www.forum-b.example/a.html", next(a, ActivityWeb.class).getStringExtra("url"));

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://outside.example/p"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// A handler is registered for this exact VIEW intent so that Robolectric's package manager
		// can resolve it.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, browser);
		// openUrl returns false when it hands the link outside the app, yet it still starts the
		// VIEW intent.
		assertFalse(App.openUrl(a, "http://outside.example/p"));
		Intent out = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://outside.example/p", out.getDataString());
		// from the in-app browser, another host's page goes outside, away from its script bridge
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://outside.example/p");
		// The in-app page stays on the sibling; only a VIEW intent starts.
		assertEquals(sibling, shadowOf(wv).getLastLoadedUrl());
		assertEquals("http://outside.example/p", shadowOf(web).getNextStartedActivity().getDataString());
	}

	/** The browser as the app starts it, with the page's title handed on as a WebView would. */
	static WebView browser(Intent start, String title) {
		ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, start).setup().get();
		WebView wv = (WebView) web.findViewById(R.id.webview);
		// Robolectric's WebView hands its frame to a provider that keeps none: give it a screen's size
		ReflectionHelpers.setField(wv, "mRight", 320);
		ReflectionHelpers.setField(wv, "mBottom", 400);
		// Passing the title through the chrome client, as a loaded page would, sets the subject
		// the share item uses.
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, title);
		return wv;
	}

	/** Selects the share item; the intent that the share chooser offers. */
	static Intent share(WebView wv) {
		// The WebView's context is the ActivityWeb that inflated it.
		ActivityWeb web = (ActivityWeb) wv.getContext();
		menu(web, R.id.shared);
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void browserSharesPageTitleAddressAndSnapshotOrThePageBridgeValues() {
		Intent moreApps = new Intent(HD.Con, ActivityWeb.class);
		WebView wv = browser(moreApps, "更多应用");
		menu((ActivityWeb) wv.getContext(), R.id.shared);
		assertEquals("no image cache yet for a snapshot", HD.Con.getString(R.string.share_failed), lastToast());
		// A failed share starts nothing, not even the chooser.
		assertNull(shadowOf((Activity) wv.getContext()).getNextStartedActivity());

		// a page's script hands over its own share values through the bridge
		String page = "http://bbs.portal.example/forum-21.html", img = "http://pic.example/share/21.jpg";
		wv = browser(new Intent(HD.Con, ActivityWeb.class).putExtra("url", page), "南宁版");
		assertEquals(page, shadowOf(wv).getLastLoadedUrl());
		FrmWeb.HDAppInterface bridge = (FrmWeb.HDAppInterface) shadowOf(wv).getJavascriptInterface("AndroidInterface");
		bridge.setSheradText("来南宁版看看");
		bridge.setSheradUrl("http://bbs.portal.example/forum-21-1.html");
		bridge.setSheradImageUrl(img);
		// The picture is downloaded into the image cache first, because the share takes its file
		// from there, as the path check shows.
		HD.FB.doDownloadSyn(img);
		Intent shared = share(wv);
		assertEquals("南宁版", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		// The page's text and address are joined with one space.
		assertEquals("来南宁版看看 http://bbs.portal.example/forum-21-1.html", shared.getStringExtra(Intent.EXTRA_TEXT));
		Uri picture = shared.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue("the page's picture, from the image cache", picture.getPath().startsWith(HD.FB.getCachePath() + "/share_"));

		// without the page's values: its title, its address and a snapshot of it
		Intent more = share(browser(moreApps, "更多应用"));
		assertEquals("更多应用", more.getStringExtra(Intent.EXTRA_SUBJECT));
		// With no url extra, the browser loads its default page, and that address appears in the
		// text.
		assertEquals("更多应用 http://m.lordelor.com.cn/hongdou/moreapp.html", more.getStringExtra(Intent.EXTRA_TEXT));
		Uri snapshot = more.getParcelableExtra(Intent.EXTRA_STREAM);
		// The snapshot is non-empty only because browser() gave the WebView a size; a zero-size
		// view would draw nothing.
		assertTrue("a snapshot of the page", new File(snapshot.getPath()).length() > 0);
	}

	/** The left menu's 资讯 tab opened on a new main screen: its WebView. */
	static WebView newsPage() {
		// Each call builds a new main screen, so the second call sees the cookies as they are
		// after logoff.
		ActivityMain main = GalleryTest.mainWithMenu();
		GalleryTest.open(main, GalleryTest.tab(main, "资讯"));
		return views(main.getWindow().getDecorView(), WebView.class).get(0);
	}

	@Test
	public void newsTabHandsTheSignedInCookiesToTheSitePage() {
		String url = "http://m.lordelor.com.cn/hongdou/news.html";
		LoginTest.login("test", "test123");
		WebView wv = newsPage();
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		AccountVo account = App.getAccount();
		String cookies = CookieManager.getInstance().getCookie(url);
		// Only the name=value part of each stored cookie, before the ";", has to be present for
		// the page's url.
		assertTrue(cookies, cookies.contains(account.getSso_auth().split(";")[0]) && cookies.contains(account.getSso_client().split(";")[0]));
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);

		((Activity) wv.getContext()).findViewById(R.id.user_logoff).performClick();
		// Logoff is clicked on the panel of the same main screen. A new main screen is then built,
		// so its news tab starts from the logged-off state.
		wv = newsPage();
		// After logoff, the cookie manager holds nothing for the page's url.
		assertNull(CookieManager.getInstance().getCookie(url));
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
	}

	@Test
	public void openUrlAndOpenSearchUrlRules() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// both thread link forms, on every site host, with a page suffix
		assertTrue(App.openUrl(a, "http://bbs.cityportal.example/viewthread.php?t=1003"));
		assertEquals("1003", next(a, ActivityTopic.class).getStringExtra("threadId"));
		// Scheme and host match regardless of case, and a page suffix such as -2 still yields the
		// thread id.
		assertTrue(App.openUrl(a, "HTTP://BBS.GOVPORTAL.EXAMPLE/viewthread-1001-2.html"));
		assertEquals("1001", next(a, ActivityTopic.class).getStringExtra("threadId"));
		// a site page that is no thread, and a host that only ends like the site
		assertTrue(App.openUrl(a, "http://bbs.portal.example/forum-21.html"));
		next(a, ActivityWeb.class);
		assertFalse(App.openUrl(a, "http://evilportal.example/x"));
		assertFalse(App.openUrl(a, "no url"));
		assertNull("nothing handles them here", shadowOf(a).getNextStartedActivity());

		// openSearchUrl opens thread links only. Other site pages return false and start nothing,
		// so the search page keeps them.
		assertTrue(App.openSearchUrl(a, "http://m.portal.example/viewthread-1004.html"));
		assertEquals("1004", next(a, ActivityTopic.class).getStringExtra("threadId"));
		assertFalse(App.openSearchUrl(a, "http://bbs.portal.example/forum-21.html"));
		assertFalse(App.openSearchUrl(a, "no url"));
		assertNull("no browser from the search page", shadowOf(a).getNextStartedActivity());

		// the online pattern replaces the built-in one
		Config.ThreadRegx = "{\"regx\":\"(http://)?t\\\\.example/(\\\\d+)\",\"threadindex\":2}";
		assertTrue(App.openUrl(a, "http://t.example/55"));
		assertEquals("55", next(a, ActivityTopic.class).getStringExtra("threadId"));
	}

	@Test
	public void avatarUrlSplitsThePaddedUserId() {
		// 1005 padded to nine digits is 000001005, which splits 3/2/2/2 into 000/00/10/05.
		assertEquals("http://avatar.portal.example/avatar/000/00/10/05_avatar_middle.jpg", App.buildPicUrl("1005"));
		assertEquals("http://avatar.portal.example/avatar/123/45/67/89_avatar_middle.jpg", App.buildPicUrl("123456789"));
		// An empty id gives null instead of an address.
		assertNull(App.buildPicUrl(""));
	}
}
