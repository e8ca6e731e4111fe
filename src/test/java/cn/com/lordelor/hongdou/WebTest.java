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
import android.webkit.WebView;

import cn.com.lordelor.hongdou.ui.ActivitySearch;
import cn.com.lordelor.hongdou.ui.ActivityTopic;
import cn.com.lordelor.hongdou.ui.ActivityWeb;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import stubserver.Store;

/** J17 search form, J21 links opened in the app, in its browser or outside; the link rules. */
public class WebTest extends TestBase {

	@Test
	public void searchFormLoadsGbkSearchRefusesAndOpensResultThread() throws Exception {
		ActivitySearch s = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		WebView wv = (WebView) s.findViewById(R.id.webview);
		ShadowWebView sw = shadowOf(wv);
		assertEquals("file:///android_asset/search.html", sw.getLastLoadedUrl());
		ActivitySearch.HDAppInterface bridge = (ActivitySearch.HDAppInterface) sw.getJavascriptInterface("AndroidInterface");

		bridge.doSearch("", "title", "", "0", "0");
		idle();
		assertEquals("javascript:alertFun('关键字或者作者至少有一项不能为空！')", sw.getLastLoadedUrl());
		bridge.doSearch("1234567", "title", "", "0", "0");
		idle();
		assertEquals("javascript:alertFun('输入关键字过长！')", sw.getLastLoadedUrl());

		bridge.doSearch("南宁", "title", null, "21", "0");
		idle();
		String url = sw.getLastLoadedUrl();
		assertEquals("http://search.example/hongdou/?keyword=%C4%CF%C4%FE&search_type=title&username=&forumid=21&yeartb=0&Submit=%B2%E9%D1%AF", url);

		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), Charset.forName("GBK"));
		}
		Matcher m = Pattern.compile("href=\"(http://bbs[^\"]+)\"").matcher(html);
		assertTrue("the server found threads", m.find());
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1));
		Intent topic = next(s, ActivityTopic.class);
		assertFalse(topic.getBooleanExtra("gohome", true));
		String title = (String) Store.thread(topic.getStringExtra("threadId")).get("title");
		assertTrue(title, title.contains("南宁"));

		// a link that is no thread stays in the search page
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://search.example/hongdou/");
		assertNull(shadowOf(s).getNextStartedActivity());
		assertEquals("http://search.example/hongdou/", sw.getLastLoadedUrl());
	}

	@Test
	public void linksOpenThreadInAppBrowserOrOutsideBrowser() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(App.openUrl(a, "http://bbs.portal.example/viewthread-1002.html"));
		assertEquals("1002", next(a, ActivityTopic.class).getStringExtra("threadId"));

		String page = "http://m.portal.example/hongdou/moreapp.html";
		assertTrue(App.openUrl(a, page));
		ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, next(a, ActivityWeb.class)).setup().get();
		assertEquals("the in-app browser shows it", page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		Config.Whiteurl = "forum-a.example/forum-b.example";
		assertTrue(App.openUrl(a, "http://www.forum-b.example/a.html"));
		assertEquals("http://www.forum-b.example/a.html", next(a, ActivityWeb.class).getStringExtra("url"));

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://outside.example/p"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, browser);
		assertFalse(App.openUrl(a, "http://outside.example/p"));
		Intent out = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://outside.example/p", out.getDataString());
	}

	@Test
	public void openUrlAndOpenSearchUrlRules() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// both thread link forms, on every site host, with a page suffix
		assertTrue(App.openUrl(a, "http://bbs.cityportal.example/viewthread.php?t=1003"));
		assertEquals("1003", next(a, ActivityTopic.class).getStringExtra("threadId"));
		assertTrue(App.openUrl(a, "HTTP://BBS.GOVPORTAL.EXAMPLE/viewthread-1001-2.html"));
		assertEquals("1001", next(a, ActivityTopic.class).getStringExtra("threadId"));
		// a site page that is no thread, and a host that only ends like the site
		assertTrue(App.openUrl(a, "http://bbs.portal.example/forum-21.html"));
		next(a, ActivityWeb.class);
		assertFalse(App.openUrl(a, "http://evilportal.example/x"));
		assertFalse(App.openUrl(a, "no url"));
		assertNull("nothing handles them here", shadowOf(a).getNextStartedActivity());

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
		assertEquals("http://avatar.portal.example/avatar/000/00/10/05_avatar_middle.jpg", App.buildPicUrl("1005"));
		assertEquals("http://avatar.portal.example/avatar/123/45/67/89_avatar_middle.jpg", App.buildPicUrl("123456789"));
		assertNull(App.buildPicUrl(""));
	}
}
