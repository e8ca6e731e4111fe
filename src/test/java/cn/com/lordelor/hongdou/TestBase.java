package cn.com.lordelor.hongdou;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lordelor.hongdou.entity.PostThread;
import cn.com.lordelor.hongdou.view.XListView;

import java.lang.reflect.Field;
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
			super.onCreate();
		}
	}

	public static Object get(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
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
		long end = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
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
			sb.append(t.getText()).append('\n');
		}
		return sb.toString();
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
