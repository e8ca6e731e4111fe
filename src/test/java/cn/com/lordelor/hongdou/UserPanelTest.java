/*
 * Tests the user panel on ActivityMain's right-hand side, the list screens it opens, and HttpAsyn
 * sending requests directly to the server. Panel tests log in by clicking the panel's button,
 * running the recorded ActivityLogin through LoginTest.submit, and handing RESULT_OK back to the
 * main activity. This is needed because Robolectric only records started activities. The HTTP
 * tests build HttpRequest objects, wait for their delegate, and read error_code from the parsed
 * response.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import cn.com.lordelor.hongdou.constant.Url;
import cn.com.lordelor.hongdou.entity.AccountVo;
import cn.com.lordelor.hongdou.entity.PostThread;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.ui.ActivityCell;
import cn.com.lordelor.hongdou.ui.ActivityLogin;
import cn.com.lordelor.hongdou.ui.ActivityMain;
import cn.com.lordelor.hongdou.view.XListView;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.Store;

/** J14 user panel, J16 my posts and favourites, and HttpAsyn's cookie and error rules. */
public class UserPanelTest extends TestBase {

	@After
	public void resetStore() {
		// Logging in, signing in and editing money all change Store. Without a reset, a later test
		// would find today already signed.
		Store.reset();
	}

	static View panel(ActivityMain main) {
		// The panel fragment's root view, under which the tests look for its buttons.
		return main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_r).getView();
	}

	/** The panel's login button, ActivityLogin filled in as the user does, and its result handed back. */
	static void login(ActivityMain main, String name, String psw) {
		panel(main).findViewById(R.id.user_login).performClick();
		IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		ActivityLogin login = LoginTest.submit(Robolectric.buildActivity(ActivityLogin.class, req.intent).setup().get(), name, psw);
		// ActivityLogin finishes only after the server has answered, so its finishing marks the
		// end of the login request.
		assertTrue("login answered", waitFor(login::isFinishing, 10000));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// No data intent is passed; only the result code reaches the main activity.
		shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, null);
	}

	static ActivityMain loggedInMain() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		login(main, "test", "test123");
		// The panel fills in asynchronously after the result, and the username appearing marks
		// that as done.
		assertTrue(waitFor(() -> text(panel(main), R.id.user_username).equals("test"), 10000));
		return main;
	}

	@Test
	public void panelShowsFiguresRefreshesSignsInLogsOutAndSwitchesDayNight() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		View p = panel(main);
		assertEquals(View.VISIBLE, p.findViewById(R.id.user_login).getVisibility());
		assertEquals("", text(p, R.id.user_username));

		// day/night
		int dayBg = Mode.Color_Ac_Bg;
		assertEquals(main.getString(R.string.user_detail_night), text(p, R.id.user_daynight));
		// Mode.Color_Ac_Bg is static state that the switch rewrites. The day value was captured
		// above so it can be compared after switching back.
		p.findViewById(R.id.user_daynight).performClick();
		assertTrue(App.getMode());
		assertNotEquals(dayBg, Mode.Color_Ac_Bg);
		// The root background must be repainted with the new colour, not just the static changed.
		assertEquals(Mode.Color_Ac_Bg, ((ColorDrawable) main.findViewById(R.id.root).getBackground()).getColor());
		assertEquals(main.getString(R.string.user_detail_day), text(p, R.id.user_daynight));
		p.findViewById(R.id.user_daynight).performClick();
		assertFalse(App.getMode());
		assertEquals(dayBg, Mode.Color_Ac_Bg);
		assertEquals(main.getString(R.string.user_detail_night), text(p, R.id.user_daynight));

		login(main, "test", "test123");
		assertTrue(waitFor(() -> text(p, R.id.user_username).equals("test"), 10000));
		assertEquals("绿豆: 120", text(p, R.id.user_green));
		assertEquals("金豆: 8", text(p, R.id.user_golden));
		assertEquals("经验: 350", text(p, R.id.user_exp));
		assertEquals(View.GONE, p.findViewById(R.id.user_login).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.user_check).getVisibility());

		// The server reads Store from its own thread, so the edit is made while holding
		// Store.root()'s lock.
		synchronized (Store.root()) {
			Store.user("test").put("money", 125);
		}
		// Refresh must fetch again rather than reuse the figures already shown: 120 becomes 125
		// only through the server.
		p.findViewById(R.id.user_refresh).performClick();
		assertTrue("refresh shows the server's figure", waitFor(() -> text(p, R.id.user_green).equals("绿豆: 125"), 10000));

		p.findViewById(R.id.user_check).performClick();
		assertTrue(waitFor(() -> p.findViewById(R.id.user_check).getVisibility() == View.GONE, 10000));
		assertTrue(lastToast(), lastToast().startsWith("签到成功"));
		// Whitespace is stripped because the detail text may be split across lines. The seeded
		// user has three earlier sign days, so the total after signing is 4.
		assertTrue(text(p, R.id.sign_detail), text(p, R.id.sign_detail).replaceAll("\\s", "").contains("累计签到4天"));
		@SuppressWarnings("unchecked")
		List<String> days = (List<String>) Store.user("test").get("sign");
		// Exactly one entry for today shows that the sign-in reached the server once.
		assertEquals(1, Collections.frequency(days, LocalDate.now().toString()));

		p.findViewById(R.id.user_logoff).performClick();
		// Logging off clears the in-memory account. The stored AccountVo row remains, with both
		// cookie fields blanked.
		assertEquals(null, App.getAccount());
		AccountVo stored = HD.FAccountdb.findAll(AccountVo.class).get(0);
		assertEquals("", stored.getSso_auth());
		assertEquals("", stored.getSso_client());
		assertEquals(View.VISIBLE, p.findViewById(R.id.user_login).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.user_logoff).getVisibility());
		assertEquals("", text(p, R.id.user_username));
		assertEquals("", text(p, R.id.user_green));
	}

	@Test
	public void myPostsAndFavouritesOpenWithTheirPages() {
		ActivityMain main = loggedInMain();
		panel(main).findViewById(R.id.user_post).performClick();
		ActivityCell posts = Robolectric.buildActivity(ActivityCell.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(texts(posts).contains("我的回复"));
		assertTrue(texts(posts).contains("我的发帖"));
		// The replies tab is the first page. It lists threads where test posted after the first
		// floor.
		assertTrue("my replies", waitFor(() -> titles(threads(posts)).contains("新人报到，请多关照"), 10000));
		// The replies list must not pass as a list of threads started by test.
		assertFalse(hasListOfMine(posts));
		tapTab(posts, "我的发帖");
		assertTrue("my threads", waitFor(() -> hasListOfMine(posts), 10000));
		back(posts);
		// Leaving ActivityCell with back must set RESULT_OK.
		assertEquals("leaving answers OK", Activity.RESULT_OK, shadowOf(posts).getResultCode());

		panel(main).findViewById(R.id.user_collect).performClick();
		ActivityCell fav = Robolectric.buildActivity(ActivityCell.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The first page holds 20 favourites. The seed has two more, threads 2079 and 2080, which
		// must appear only on page 2.
		assertTrue(waitFor(() -> titles(threads(fav)).size() == 20, 10000));
		String rest1 = (String) Store.thread("2079").get("title"), rest2 = (String) Store.thread("2080").get("title");
		assertFalse(titles(threads(fav)).contains(rest2));
		View next = fav.findViewById(R.id.next_page);
		assertTrue(next.isEnabled());
		next.performClick();
		assertTrue("next page shows the rest", waitFor(() -> titles(threads(fav)).size() == 2, 10000));
		// The rest are checked in this exact order.
		assertEquals(List.of(rest1, rest2), titles(threads(fav)));
		assertEquals("2", text(fav.getWindow().getDecorView(), R.id.page));
		// There is no third page, so next must be disabled.
		assertFalse(next.isEnabled());
	}

	/** Taps the pager tab and draws frames so the pager settles on its page, as a screen would. */
	static void tapTab(Activity a, String title) {
		// Every TextView with exactly that text is clicked, so a title that also appears outside
		// the tab strip would be clicked too.
		for (TextView tab : views(a.getWindow().getDecorView(), TextView.class))
			if (tab.getText().toString().equals(title))
				tab.performClick();
		settle(a);
	}

	/** A list of threads all posted by test (uid 1005). */
	static boolean hasListOfMine(Activity a) {
		for (XListView list : views(a.getWindow().getDecorView(), XListView.class)) {
			// An adapter with two items or fewer never counts, so an empty list cannot pass the
			// all-mine check vacuously.
			boolean mine = list.getAdapter().getCount() > 2;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object o = list.getAdapter().getItem(i);
				// Items that are not PostThread are let through; every PostThread must carry
				// poster id 1005.
				mine &= !(o instanceof PostThread) || "1005".equals(((PostThread) o).getPostuserid());
			}
			if (mine)
				return true;
		}
		return false;
	}

	static HttpRequest send(String addr, String cookie, String... params) {
		HttpRequest r = new HttpRequest();
		r.setAddr(addr);
		// Type 0 is used when there are no parameters and 1 otherwise. The login call below uses
		// 1, the info calls 0.
		r.setType(params.length == 0 ? 0 : 1);
		r.setCookie(cookie);
		// Parameters alternate name and value, so an odd count would throw on the last name.
		for (int i = 0; i < params.length; i += 2)
			r.addParam(params[i], params[i + 1]);
		// A one-slot array lets the lambda set a flag, since captured locals must be effectively
		// final.
		boolean[] done = new boolean[1];
		r.setDelegate(x -> done[0] = true);
		HttpAsyn.getInstance().doRequest(r);
		// The address doubles as the failure message, naming the request that timed out.
		assertTrue(addr, waitFor(() -> done[0], 10000));
		return r;
	}

	static String code(HttpRequest r) {
		return r.getResponse().valueForKey("error_code");
	}

	@Test
	public void httpAsynKeepsSetCookieValuesAndSendsTheCookie() {
		String info = "http://bbs-api.example/api/index.php?model=user&ac=index";
		// Without a cookie, the user model answers code 2, the server's not-logged-in reply.
		assertEquals("2", code(send(info, null)));
		HttpRequest login = send(Url.URL_LOGIN, null, "username", "test", "password", "test123", "server", "hongdou", "action", "login");
		String auth = login.getResponse().getSso_auth(), client = login.getResponse().getSso_client();
		// Each Set-Cookie value is kept whole, including its Path attribute, for example
		// sso_auth=<hex>; Path=/.
		assertTrue(auth, auth.matches("sso_auth=\\w+; Path=/"));
		assertTrue(client, client.matches("sso_client=\\w+; Path=/"));
		// Both values, joined with ";", are sent as one cookie. The server finds the uid from
		// either token.
		HttpRequest r = send(info, auth + ";" + client);
		assertEquals("0", code(r));
		assertTrue(r.getResponse().valueForKey("results").contains("\"username\":\"test\""));
		// A cookie from an earlier request must not be carried into a later one.
		assertEquals("the next request without a cookie carries none", "2", code(send(info, null)));
	}

	@Test
	public void httpAsynErrorsAndByteOrderMarks() {
		HttpRequest missing = send("http://forum.example/no/such/page", null);
		// An address that does not exist ends with code 3 and this fixed message in the response.
		assertEquals("3", code(missing));
		assertEquals("发生未知错误！", missing.getResponse().valueForKey("error_msg"));

		HttpRequest html = send("http://m.portal.example/hongdou/news.html", null);
		// A body that is not JSON comes back as code 1, with the raw text in error_msg.
		assertEquals("1", code(html));
		String body = html.getResponse().valueForKey("error_msg");
		assertTrue(body, body.startsWith("<!DOCTYPE html>") && body.contains("站内资讯"));

		// The stand-in serves stored picture bytes back as they are: here, JSON behind two BOMs.
		synchronized (Store.root()) {
			Store.uploads().put(99001, "\ufeff\ufeff{\"error_code\":\"0\",\"error_msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
		}
		// Both leading byte order marks must be skipped before parsing, so the JSON gives code 0.
		HttpRequest bom = send("http://piccenter.lordelor.com.cn/p/99001.jpg", null);
		assertEquals("0", code(bom));
		assertEquals("ok", bom.getResponse().valueForKey("error_msg"));
	}
}
