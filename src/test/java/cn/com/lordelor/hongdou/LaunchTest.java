package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;

import cn.com.lordelor.hongdou.entity.PostThread;
import cn.com.lordelor.hongdou.ui.ActivityMain;
import cn.com.lordelor.hongdou.ui.ActivitySplash;
import cn.com.lordelor.hongdou.ui.frm.FrmMenu;
import cn.com.lordelor.hongdou.ui.frm.FrmUser;
import cn.com.lordelor.hongdou.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J1, and the README's start command: the splash opens the main screen with its menus and home list. */
public class LaunchTest extends TestBase {

	/** Titles of the threads shown by the lists on the activity's screen. */
	static List<String> shownTitles(android.app.Activity activity) {
		List<String> titles = new ArrayList<String>();
		for (XListView list : views(activity.getWindow().getDecorView(), XListView.class)) {
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof PostThread) {
					titles.add(((PostThread) adapter.getItem(i)).getTitle());
				}
			}
		}
		return titles;
	}

	@Test
	public void splashOpensMainWithMenusAndHomeThreads() {
		ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).create().start();
		ActivitySplash splash = controller.get();
		long resumed = System.currentTimeMillis();
		controller.resume().visible();
		assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 8000));
		assertTrue("the splash shows for its 2 s", System.currentTimeMillis() - resumed >= 2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_l) instanceof FrmMenu);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_r) instanceof FrmUser);
		assertTrue(waitFor(() -> !shownTitles(main).isEmpty(), 10000));
		System.out.println("Hongdou main screen, first threads from the server:");
		for (String title : shownTitles(main)) {
			System.out.println("  " + title);
		}
	}
}
