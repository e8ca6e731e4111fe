/*
 * Drives the settings screen rows, the new-version dialog raised by the main screen's start-up
 * checks, the rules App.checkNewVersion uses to decide when to announce, the operator notice
 * dialog, and the crash handler installed when the application starts. The server's version record
 * and the notice and splash texts are changed through Store and Config. Store.reset after each
 * test undoes the Store changes. announced and mainAfterChecks let the tests wait on dialogs and
 * delayed checks instead of assuming fixed timings.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brisarex.utils.CrashHandler;
import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.ui.ActivityAbout;
import cn.com.lordelor.hongdou.ui.ActivityMain;
import cn.com.lordelor.hongdou.ui.ActivitySettings;
import cn.com.lordelor.hongdou.ui.ActivityTopic;
import cn.com.lordelor.hongdou.ui.ActivityWeb;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

/** J18 settings rows, J22 new-version dialog, J23 operator notice, J26 crash handler, and the announce rules. */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class SettingsTest extends TestBase {

	@After
	public void restoreStore() {
		Store.reset();
	}

	static int image(ImageView v) {
		// Reads the resource id the ImageView's drawable was created from. The tests use it to
		// tell which checkbox image is shown.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** True if a new update dialog shows within the time. */
	static boolean announced(AlertDialog before, long ms) {
		// The dialog must differ from before and be showing. Passing null accepts any dialog, and
		// the result is false once ms has passed.
		return waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing(), ms);
	}

	/** The main screen after its start-up checks have run (5 s after it opens). */
	static ActivityMain mainAfterChecks() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Advances the main looper by 5 s of simulated time, so checks posted with a delay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return main;
	}

	@Test
	public void settingsRowsCacheUpdateCheckAboutAndMoreApps() throws Exception {
		// A 4096-byte entry makes the cache size nonzero before the clear row is tested.
		HD.FB.addImageToDiskCache("http://forum.example/cached.jpg", new byte[4096]);
		ActivitySettings s = Robolectric.setupActivity(ActivitySettings.class);
		TextView font = (TextView) s.findViewById(R.id.value_font);
		// The font row cycles on each click: medium, then large, then wrapping round to extra
		// small.
		assertEquals("中等字号", font.getText().toString());
		click(s, R.id.font);
		assertEquals("大字号", font.getText().toString());
		click(s, R.id.font);
		assertEquals("超小字号", font.getText().toString());
		// The extra-small size is stored as 0. The default of 2 means a missing key would fail
		// this check.
		assertEquals(0, HD.Setting.getInt("fontsize", 2));

		// Each row lists the clickable row id, its checkbox image id, its setting key and its
		// starting value.
		Object[][] rows = { { R.id.avarter, R.id.value_avarter, "avarter", true }, { R.id.hd, R.id.value_wifi, "hd", true },
				{ R.id.net, R.id.value_net, "nopic", false }, { R.id.menu, R.id.value_menu, "hidemenu", false } };
		for (Object[] row : rows) {
			boolean was = (Boolean) row[3];
			ImageView box = (ImageView) s.findViewById((Integer) row[1]);
			assertEquals(was ? R.drawable.checkobx_open : R.drawable.checkobx_close, image(box));
			click(s, (Integer) row[0]);
			// The default passed to getBoolean is the old value, so the check fails if the key was
			// never written.
			assertEquals(row[2].toString(), !was, HD.Setting.getBoolean((String) row[2], was));
			assertEquals(was ? R.drawable.checkobx_close : R.drawable.checkobx_open, image(box));
		}

		TextView size = (TextView) s.findViewById(R.id.value_ccache);
		assertNotEquals(Utils.formatFileSize(0L), size.getText().toString());
		click(s, R.id.ccache);
		assertEquals(Utils.formatFileSize(0L), size.getText().toString());
		// Clearing the cache must leave the cache directory empty, not just reset the size shown.
		assertEquals(0, new File(HD.FB.getCachePath()).list().length);

		assertEquals("已是最新版本", ((TextView) s.findViewById(R.id.value_update)).getText().toString());
		click(s, R.id.update);
		assertEquals(s.getString(R.string.settings_checkupdate), lastToast());
		// The server reports the installed version, so no dialog may appear within 1.5 s.
		assertFalse("the server has the installed version", announced(ShadowAlertDialog.getLatestAlertDialog(), 1500));

		click(s, R.id.about);
		Intent about = shadowOf(s).getNextStartedActivity();
		ActivityAbout a = Robolectric.buildActivity(ActivityAbout.class, about).setup().get();
		assertTrue(texts(a).contains(s.getString(R.string.app_ver_name)));
		click(s, R.id.moreapp);
		ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, shadowOf(s).getNextStartedActivity()).setup().get();
		idle();
		WebView page = views(web.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals("http://m.lordelor.com.cn/hongdou/moreapp.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void newVersionDialogDownloadsAndInstalls() {
		// The second argument is the forced flag, as the forced case further down shows: 0 here, 1
		// there.
		Store.setVersion("2.1.0", 0, "1. 图库支持下载\n2. 修正已知问题");
		ActivityMain main = mainAfterChecks();
		assertTrue(announced(null, 8000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getTitle().toString().contains("2.1.0"));
		assertEquals("1. 图库支持下载\n2. 修正已知问题", shadowOf(d).getMessage().toString());

		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button downloads the package asynchronously and then starts the install
		// intent, so the test waits for the intent to appear.
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 8000));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The package file must be written to App.getApkDir and must not be empty.
		assertEquals(App.getApkDir(), apk.getParentFile());
		assertTrue(apk.length() > 0);
		assertFalse(d.isShowing());
	}

	/** checkNewVersion: a new server version is told once; the same one again only if forced, always or asked for. */
	@Test
	public void versionAnnounceRules() {
		Robolectric.setupActivity(ActivityAbout.class); // the resumed screen hears the check
		Store.setVersion("2.1.0", 0, "log");
		App.checkNewVersion(false);
		assertTrue(announced(null, 8000));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// The announced version is stored under "version". That stored value is how a later check
		// sees the version as already announced.
		assertEquals("2.1.0", HD.Setting.getString("version", null));
		first.dismiss();

		App.checkNewVersion(false);
		assertFalse("seen already", announced(first, 1500));
		App.checkNewVersion(true);
		assertTrue("asked by the user", announced(first, 8000));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();

		// The "alway" flag on the version entry is set under the root map's lock. Once set, even a
		// version already seen is announced again.
		synchronized (Store.root()) {
			((Map) Store.root().get("version")).put("alway", 1);
		}
		App.checkNewVersion(false);
		assertTrue("always", announced(asked, 8000));
		AlertDialog always = ShadowAlertDialog.getLatestAlertDialog();
		// Showing a new update dialog dismisses the one before it.
		assertFalse("a new dialog replaces the old", asked.isShowing());

		Store.setVersion("2.1.0", 1, "log");
		App.checkNewVersion(false);
		assertTrue("forced", announced(always, 8000));
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		// A forced update dialog cannot be cancelled. The back key leaves it showing, and its
		// negative button is hidden.
		assertFalse(shadowOf(forced).isCancelable());
		forced.onBackPressed();
		assertTrue(forced.isShowing());
		assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void operatorNoticeShowsOnceItsPictureIsCachedAndOpensItsThread() {
		String img = "http://forum.example/notice/7.jpg";
		// The notice carries an id, the thread to open, a version limit, and HTML content with an
		// image and a link.
		Config.Notice = "{\"id\":7,\"title\":\"系统公告\",\"threadid\":\"1002\",\"limit\":\"1.9.0\",\"content\":"
				+ "\"<p>欢迎<img src='" + img + "'/><a href='http://bbs.portal.example/viewthread-1002.html'>新人报到</a></p>\"}";
		ActivityMain main = mainAfterChecks();
		// the first check fetches the notice's picture; the next one shows it
		assertTrue(waitFor(() -> HD.FB.isExistInDiskCache(img), 8000));
		App.checkNewNotice();
		HD.FB.clearDiskCache(); // the cache emptied before the dialog comes up
		idle();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 4000));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("系统公告", ((TextView) d.findViewById(R.id.title)).getText().toString());
		Spanned msg = (Spanned) ((TextView) d.findViewById(R.id.message)).getText();
		assertTrue(msg.toString(), msg.toString().contains("欢迎") && msg.toString().contains("新人报到"));
		// The ImageSpan holds a wrapper drawable. The loaded picture is swapped into its private
		// field "drawable", which the wait below polls.
		Object picture = msg.getSpans(0, msg.length(), ImageSpan.class)[0].getDrawable();
		// in place of the loading logo, the stand-in's 320 px wide picture
		assertTrue("the picture is fetched again and shown", waitFor(() -> {
			Object shown = ReflectionHelpers.getField(picture, "drawable");
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null
					&& ((BitmapDrawable) shown).getBitmap().getWidth() == 320;
		}, 8000));

		d.findViewById(R.id.positiveButton).performClick();
		// The positive button opens ActivityTopic with the notice's threadid as the "threadId"
		// extra.
		Intent thread = next(main, ActivityTopic.class);
		assertEquals("1002", thread.getStringExtra("threadId"));
		assertFalse(d.isShowing());

		App.checkNewNotice();
		idle();
		// The notice id is remembered once shown, so the same id shows no new dialog.
		assertSame("a seen notice is not shown again", d, ShadowDialog.getLatestDialog());
		// The new id would normally show, but the limit now lists the installed version name after
		// a slash, so the notice is withheld on this version.
		Config.Notice = Config.Notice.replace("\"id\":7", "\"id\":8").replace("1.9.0", "1.9.0/" + main.getString(R.string.app_ver_name));
		App.checkNewNotice();
		idle();
		assertSame("limited to other versions", d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void crashIsLoggedInFilesAndHandedOn() throws Exception {
		// The checks below assume a non-debug build.
		assertFalse(HD.ISDEBUG);
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		// The previous default handler and the CrashHandler singleton are saved so the finally
		// block can put them back for later tests.
		Object savedCrash = get(CrashHandler.class, "instance");
		Throwable[] handedOn = new Throwable[1];
		try {
			// a fresh start of HD with a platform handler in place
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
			set(CrashHandler.class, "instance", null);
			RuntimeEnvironment.getApplication().onCreate();
			RuntimeException boom = new IllegalStateException("boom in worker");
			Thread worker = new Thread(() -> {
				throw boom;
			}, "worker");
			worker.start();
			worker.join();
			// The same exception object must reach the default handler that was in place before
			// start-up, so the crash is passed on after it is logged.
			assertSame(boom, handedOn[0]);
			File[] logs = HD.Con.getFilesDir().listFiles((dir, name) -> name.endsWith(".log"));
			// Exactly one .log file in the app's files directory, holding the exception and the
			// thread name.
			assertEquals(1, logs.length);
			String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
			assertTrue(log, log.contains("IllegalStateException: boom in worker") && log.contains("thread=worker"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
			set(CrashHandler.class, "instance", savedCrash);
		}
	}
}
