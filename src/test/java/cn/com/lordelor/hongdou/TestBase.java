/*
 * Shared base for the app's Robolectric tests. TestApp clears the app's static singletons and
 * lists before each application start. get and set reach private static fields by reflection.
 * startServer starts the stub server once per test class. waitFor idles the main looper while
 * polling a condition on the wall clock, because server answers arrive on other threads. The
 * remaining helpers search the shown view tree, simulate clicks, keys, menu items, frames and
 * touch drags, and collect the PostThread items of lists.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lordelor.hongdou.entity.PostThread;
import cn.com.lordelor.hongdou.view.XListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs every test in Robolectric against the server stand-in. The app keeps its singletons in
 * static fields, which outlive one test in Robolectric's shared class loader: TestApp clears them
 * before HD fills them again, as a fresh process would have them. Conscrypt is off: its provider
 * cannot serve the JDK's TLS to the https stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBase.TestApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class TestBase {

	/**
	 * Clears the app's static state before each application start, then lets HD start as usual.
	 */
	public static class TestApp extends HD {
		@Override
		public void onCreate() {
			set(App.class, "instance", null);
			set(App.class, "plateVos", null);
			set(App.class, "globalListener", null);
			set(App.class, "tipListener", null);
			((List<?>) get(App.class, "listeners")).clear();
			((android.util.SparseArray<?>) get(App.class, "defBitmap")).clear();
			set(cn.com.lordelor.hongdou.Config.class, "instance", null);
			set(cn.com.lordelor.hongdou.http.HttpEntity.class, "instance", null);
			set(cn.com.lordelor.hongdou.business.Statistics.class, "instance", null);
			((List<?>) get(cn.com.lordelor.hongdou.ui.ActivityTopic.class, "threadStack")).clear();
			// This runs only after all the fields are cleared, so HD builds every singleton from
			// scratch.
			super.onCreate();
		}
	}

	public static Object get(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			// Reads with a null target, so this works only for static fields. An instance field
			// throws NullPointerException.
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			// The checked reflection error is wrapped so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	public static void set(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** Runs the main looper until the condition holds; false after the time is out. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		// The deadline is wall-clock time, not looper time, because replies come from real
		// threads.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling first delivers any results already posted before the condition is checked.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The condition is checked before the deadline, so a condition that holds just at the
			// deadline still returns true.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The 20 ms sleep gives worker and server threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a timeout.
				return false;
			}
		}
	}

	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The search is depth-first in child order, and only views that are shown are added.
		// Children of a hidden group are still visited but fail isShown.
		if (type.isInstance(root) && root.isShown()) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				found.addAll(views(g.getChildAt(i), type));
			}
		}
		return found;
	}

	/** The texts of all shown TextViews under the activity's window. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		for (TextView t : views(activity.getWindow().getDecorView(), TextView.class)) {
			// A newline after each text keeps two adjacent texts from joining into a false match.
			sb.append(t.getText()).append('\n');
		}
		return sb.toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void key(Activity a, int code) {
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	public static void back(Activity a) {
		key(a, KeyEvent.KEYCODE_BACK);
	}

	/** Selects an item of the ActionBarSherlock menu. */
	public static void menu(SherlockFragmentActivity a, int id) {
		// A standalone ActionMenuItem with the wanted id is passed straight to
		// onOptionsItemSelected, without opening the menu.
		a.onOptionsItemSelected(new ActionMenuItem(a, 0, id, 0, 0, ""));
	}

	/** The screen the activity starts next (waited for), checked to be the given one. */
	public static Intent next(Activity a, Class<?> type) {
		// Waits up to 8 s for a started activity. The type's simple name is the failure message.
		assertTrue(type.getSimpleName(), waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 8000));
		Intent i = shadowOf(a).getNextStartedActivity();
		// Checks the intent targets the expected class by its fully qualified name.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Draws frames for about a second, so a pager scrolls to its page as on a screen. */
	public static void settle(Activity a) {
		// Draws into an offscreen 400 by 600 canvas. Sixty frames of 17 ms make about one second
		// of looper time.
		Canvas c = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
		for (int f = 0; f < 60; f++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
			a.getWindow().getDecorView().draw(c);
		}
	}

	/** A finger drawn dy pixels down the view. */
	public static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Five moves of dy/5 each; for dy 400 the finger passes y = 90, 170, 250, 330 and 410.
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 10 + dy * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** The threads a list holds. */
	public static List<PostThread> threads(ListView list) {
		List<PostThread> found = new ArrayList<PostThread>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yields an empty result.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof PostThread) {
				found.add((PostThread) adapter.getItem(i));
			}
		}
		return found;
	}

	/** The threads of the lists shown on the activity's screen. */
	public static List<PostThread> threads(Activity activity) {
		List<PostThread> found = new ArrayList<PostThread>();
		for (XListView list : views(activity.getWindow().getDecorView(), XListView.class)) {
			found.addAll(threads(list));
		}
		return found;
	}

	public static List<String> titles(List<PostThread> threads) {
		List<String> titles = new ArrayList<String>();
		for (PostThread t : threads) {
			titles.add(t.getTitle());
		}
		return titles;
	}
}
