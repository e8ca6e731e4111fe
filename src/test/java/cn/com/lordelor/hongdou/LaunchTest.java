/*
 * Starts the splash screen and checks that it hands off to the main screen after at least two
 * seconds, then finishes. It then builds the main screen from the captured intent, checks both
 * side menus and waits for the home list to fill. The first titles are printed for inspection.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.com.lordelor.hongdou.ui.ActivityMain;
import cn.com.lordelor.hongdou.ui.ActivitySplash;
import cn.com.lordelor.hongdou.ui.frm.FrmMenu;
import cn.com.lordelor.hongdou.ui.frm.FrmUser;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J1, and the README's start command: the splash opens the main screen with its menus and home list. */
public class LaunchTest extends TestBase {

	@Test
	public void splashOpensMainWithMenusAndHomeThreads() {
		ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).create().start();
		ActivitySplash splash = controller.get();
		// The delay is measured from resume, so the clock is read just before resume and visible
		// run.
		long resumed = System.currentTimeMillis();
		controller.resume().visible();
		// next returns the started ActivityMain intent, and the elapsed time is checked once it
		// has.
		Intent next = next(splash, ActivityMain.class);
		assertTrue("the splash shows for its 2 s", System.currentTimeMillis() - resumed >= 2000);
		// Finishing may come after the start, so it is polled for up to a second.
		assertTrue(waitFor(splash::isFinishing, 1000));

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_l) instanceof FrmMenu);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_r) instanceof FrmUser);
		// The home list in the new screen must get at least one title from the server.
		assertTrue(waitFor(() -> !titles(threads(main)).isEmpty(), 10000));
		System.out.println("Hongdou main screen, first threads from the server:");
		for (String title : titles(threads(main))) {
			System.out.println("  " + title);
		}
	}
}
