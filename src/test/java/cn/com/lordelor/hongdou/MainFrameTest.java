/*
 * Checks the main frame's sliding menus and their key and icon toggles, the login prompt for
 * posting, the double back press that exits, the picture setting against network type, the push
 * toggle, and how the pager's page limits which menu a swipe can open. net fakes an active
 * connection of a given type and broadcasts the change. swipe sends a down, eight moves and an up
 * across a view. opens swipes both ways on a chosen page and records which menu appeared, closing
 * it after each swipe.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lordelor.hongdou.ui.ActivityLogin;
import cn.com.lordelor.hongdou.ui.ActivityMain;
import cn.com.lordelor.hongdou.ui.ActivitySettings;
import cn.com.lordelor.hongdou.view.HeaderCust;
import cn.com.lordelor.hongdou.view.XListView;

import com.baidu.android.pushservice.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J2 main frame, J24 picture mode on a network change, J25 push toggle, and the menus' slide limits. */
public class MainFrameTest extends TestBase {

	@Test
	public void menusToggleBackTwiceExitsAndPostAsksForLogin() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		SlidingMenu sm = main.getSlidingMenu();
		// 首次启动：未看过的“资讯”提示使左侧菜单自行打开；菜单键和应用图标开关左侧菜单
		assertTrue(waitFor(() -> sm.isMenuShowing(), 10000));
		// Each menu key press flips the left menu.
		key(main, KeyEvent.KEYCODE_MENU);
		assertFalse(sm.isMenuShowing());
		key(main, KeyEvent.KEYCODE_MENU);
		assertTrue(sm.isMenuShowing());
		key(main, KeyEvent.KEYCODE_MENU);
		assertFalse(sm.isMenuShowing());
		// The home icon toggles the same left menu.
		menu(main, android.R.id.home);
		assertTrue(sm.isMenuShowing());
		menu(main, android.R.id.home);
		assertFalse(sm.isMenuShowing());

		// 未登录时发帖按钮先要求登录
		for (int id : new int[] { R.id.photo, R.id.edit }) {
			// The photo and edit buttons both toast login_warn_hint and start ActivityLogin. next
			// consumes each start, so every loop pass sees its own.
			menu(main, id);
			assertEquals(main.getString(R.string.login_warn_hint), lastToast());
			next(main, ActivityLogin.class);
		}

		// 另处登录后，打开右侧菜单即刷新用户面板
		TextView user = (TextView) main.findViewById(R.id.user_username);
		// The panel is empty before login. LoginTest.login logs in through its own screen, and
		// opening the right menu reloads the panel to show the user name test.
		assertEquals("", user.getText().toString());
		LoginTest.login("test", "test123");
		menu(main, R.id.user);
		assertTrue(sm.isMenuShowing());
		assertTrue(waitFor(() -> "test".equals(user.getText().toString()), 10000));
		menu(main, android.R.id.home);
		assertFalse(sm.isMenuShowing());

		// 返回键：第一次提示，1.5 秒内第二次退出
		back(main);
		assertEquals(main.getString(R.string.main_exit), lastToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	static void net(int type) {
		ConnectivityManager cm = (ConnectivityManager) HD.Con.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ShadowNetworkInfo builds a connected network of the given type. The broadcast then
		// reaches receivers registered for connectivity changes.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
		HD.Con.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void noPictureSettingHoldsOffWifiAndPicturesComeOnWifi() {
		// The test starts on mobile data, so the no-picture setting applies.
		net(ConnectivityManager.TYPE_MOBILE);
		// 设置页打开“无图”，离开时生效
		ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class).setup();
		settings.get().findViewById(R.id.net).performClick();
		// Pausing, stopping and destroying runs the leave path, where the setting takes effect.
		settings.pause().stop().destroy();

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		XListView hot = views(main.getWindow().getDecorView(), XListView.class).get(0);
		assertTrue(waitFor(() -> views(hot, HeaderCust.class).size() == 1, 10000));
		// The first ImageView in the header carousel.
		ImageView first = (ImageView) ((ViewGroup) views(hot, HeaderCust.class).get(0).findViewById(R.id.viewpager)).getChildAt(0);
		// A false result after 1.5 s shows that no picture loaded while on mobile data.
		assertFalse("no picture off Wi-Fi", waitFor(() -> HomeTest.loaded(first), 1500));
		// 连上 Wi-Fi：ConnectionReceiver 切换图片模式，头部图片取到
		net(ConnectivityManager.TYPE_WIFI);
		assertTrue(waitFor(() -> HomeTest.loaded(first), 10000));
	}

	@Test
	public void pushRowTurnsPushOffAndOn() {
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		View push = settings.findViewById(R.id.push);
		// Three taps give off, on, off, so the row toggles both ways.
		push.performClick();
		assertFalse(PushManager.isPushEnabled(HD.Con));
		push.performClick();
		assertTrue(PushManager.isPushEnabled(HD.Con));
		push.performClick();
		assertFalse(PushManager.isPushEnabled(HD.Con));
	}

	static void swipe(View v, float dx) {
		// All events share down time t, and y stays at 100. Moves are 10 ms apart and step dx/8: a
		// dx of 150 gives steps of 18.75 px, and the up lands at x + dx at t + 90.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 8, 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x + dx, 100, 0));
	}

	/** Which menu a swipe each way opens on the pager's page: "L" left, "R" right, "-" none. */
	static String opens(ActivityMain main, int page) {
		SlidingMenu sm = main.getSlidingMenu();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		String r = "";
		// A positive dx swipes right and a negative one swipes left.
		for (float dx : new float[] { 150, -150 }) {
			// A negative page leaves the pager alone, for content that has no pager.
			if (page >= 0) {
				pager.setCurrentItem(page, false);
			}
			swipe(sm, dx);
			// A showing menu counts as left when the content's parent has moved right, and as
			// right otherwise.
			r += !sm.isMenuShowing() ? "-" : ((View) main.findViewById(R.id.root).getParent()).getTranslationX() > 0 ? "L" : "R";
			// The menu closes without animation before the next direction is tried.
			sm.showContent(false);
		}
		return r;
	}

	@Test
	public void pagerEdgesLimitTheMenuSwipes() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		SlidingMenu sm = main.getSlidingMenu();
		// On first start the menu opens by itself, so the test waits for it and closes it before
		// swiping.
		waitFor(() -> sm.isMenuShowing(), 10000);
		sm.showContent(false);
		// 第一页只能拉出左菜单，最后一页只能拉出右菜单，中间页都不能
		assertEquals("L-", opens(main, 0));
		assertEquals("-R", opens(main, 3));
		assertEquals("--", opens(main, 1));
		// 非标签页（导航）两边都能拉出
		sm.showMenu(false);
		main.findViewById(R.id.menu_nv).performClick();
		// Once the pager is gone, the navigation content has replaced the tabs.
		assertTrue(waitFor(() -> main.findViewById(R.id.pager) == null, 5000));
		// Page -1 skips setting a page, because there is no pager to set.
		assertEquals("LR", opens(main, -1));
	}
}
