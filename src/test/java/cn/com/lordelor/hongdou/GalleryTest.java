/*
 * Covers the picture library grid, the type list and picture gallery it leads to, the blackboard
 * fragment with its tab tip, and the ten-minute list cache. Helpers find a menu tab by its title,
 * tap it and read the fragment in R.id.root, or place a fragment there directly. Expected values
 * come from Store. The tests change thread titles and datelines in Store, so restoreStore resets
 * it after each test.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.com.lordelor.hongdou.entity.PostThread;
import cn.com.lordelor.hongdou.entity.TukuVo;
import cn.com.lordelor.hongdou.http.HttpEntity;
import cn.com.lordelor.hongdou.http.Result;
import cn.com.lordelor.hongdou.ui.ActivityMain;
import cn.com.lordelor.hongdou.ui.ActivityShow;
import cn.com.lordelor.hongdou.ui.ActivityTopic;
import cn.com.lordelor.hongdou.ui.ActivityTuku;
import cn.com.lordelor.hongdou.ui.frm.FrmBlack;
import cn.com.lordelor.hongdou.ui.frm.FrmImage;
import cn.com.lordelor.hongdou.ui.frm.FrmTuku;
import cn.com.lordelor.hongdou.view.NavTab;
import cn.com.lordelor.hongdou.view.XListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Store;

/** J19 picture library, J20 blackboard tiles and tip, and the list cache expiry they rest on. */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class GalleryTest extends TestBase {
	// Picture library index URL, used to build a second FrmTuku on another screen.
	static final String TUKU = "http://api.board.example/api/index.php?model=hongdoupic&ac=index";
	// Blackboard URL given to FrmBlack. It also serves as the key for reading that fragment's full
	// answer back from HttpEntity.
	static final String BLACK = "http://forum.example/api/index.php?model=home&ac=blackboard";

	@After
	public void restoreStore() {
		// Undoes the dateline and title edits made here, so that later tests start from the same
		// Store.
		Store.reset();
	}

	static NavTab tab(ActivityMain main, String title) {
		// Searches every NavTab under the decor view and matches the text of its nv_title. A
		// missing title fails the test instead of returning null.
		for (NavTab tab : views(main.getWindow().getDecorView(), NavTab.class)) {
			if (title.equals(((TextView) tab.findViewById(R.id.nv_title)).getText().toString())) {
				return tab;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	/** The main screen once its left menu is open (the app opens it itself when the tip check answers). */
	static ActivityMain mainWithMenu() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Callers rely on the menu being open, so that a tab tap both swaps the content and closes
		// the menu.
		assertTrue(waitFor(() -> main.getSlidingMenu().isMenuShowing(), 8000));
		return main;
	}

	/** Taps the menu tab; once the menu has closed, its fragment fills the content. */
	static Fragment open(ActivityMain main, NavTab tab) {
		tab.performClick();
		// The fragment lookup waits for 400 ms of looper time, so that the menu has finished
		// closing and the tab's fragment fills R.id.root.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return main.getSupportFragmentManager().findFragmentById(R.id.root);
	}

	static View byName(View root, String id) {
		// Resolves a view id from its resource name, for ids built from a prefix and an index,
		// such as cell0 to cell11 or subject0.
		return root.findViewById(root.getResources().getIdentifier(id, "id", HD.Con.getPackageName()));
	}

	@Test
	public void pictureLibraryTypesListGalleryAndDownload() {
		ActivityMain main = mainWithMenu();
		Fragment frm = open(main, tab(main, "图库"));
		assertTrue(frm instanceof FrmTuku);
		List<View> cells = new ArrayList<View>();
		// FrmTuku's grid has twelve cells, named cell0 to cell11.
		for (int i = 0; i < 12; i++) {
			cells.add(byName(frm.getView(), "cell" + i));
		}
		// A tag on the last cell is taken as the sign that the whole grid is bound.
		assertTrue(waitFor(() -> cells.get(11).getTag() != null, 8000));
		// Each Store entry's position picks the cell that must show its typeNm.
		for (Map t : (List<Map>) Store.root().get("tuku")) {
			View cell = cells.get(((Number) t.get("position")).intValue());
			assertEquals(t.get("typeNm"), ((TextView) cell.findViewById(R.id.type_name)).getText().toString());
		}
		// a second picture page, on another screen, leaves this page's cells to it
		ActivityMain other = Robolectric.buildActivity(ActivityMain.class).setup().get();
		show(other, FrmTuku.newInstance("图库", TUKU, false));
		// Clearing cell11's tag and calling onPicModeChanged shows that this fragment still
		// rebinds its own cells after another FrmTuku exists. A TukuVo tag afterwards proves it.
		cells.get(11).setTag(null);
		((FrmTuku) frm).onPicModeChanged();
		assertTrue(cells.get(11).getTag() instanceof TukuVo);

		cells.get(2).performClick();
		// Tapping cell2 starts ActivityTuku, titled with that cell's type name.
		Intent type = next(main, ActivityTuku.class);
		assertEquals(((TukuVo) cells.get(2).getTag()).getTypeNm(), type.getStringExtra("title"));
		ActivityTuku tuku = Robolectric.buildActivity(ActivityTuku.class, type).setup().get();
		XListView lv = views(tuku.getWindow().getDecorView(), XListView.class).get(0);
		assertTrue(waitFor(() -> !threads(lv).isEmpty(), 8000));
		// Every listed thread must carry tuku 2 in Store, which matches cell2's position.
		for (PostThread p : threads(lv)) {
			assertEquals(2, ((Number) Store.thread(p.getThreadid()).get("tuku")).intValue());
		}

		PostThread first = threads(lv).get(0);
		// Header rows come first in an XListView, so the first thread's row sits at index
		// getHeaderViewsCount().
		int row = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getChildAt(row), row, 0);
		Intent show = next(tuku, ActivityShow.class);
		// the pictures of the author's floors, faces left out
		List<String> photos = new ArrayList<String>();
		for (Map p : Store.posts(first.getThreadid())) {
			for (Map img : (List<Map>) p.getOrDefault("image_array", new ArrayList<Map>())) {
				if (p.get("userid").equals(first.getPostuserid()) && !img.get("picurl").toString().contains("/smilies/")) {
					photos.add((String) img.get("picurl"));
				}
			}
		}
		// Both lists keep Store's post order and each post's image order, so the comparison is
		// order-sensitive.
		assertEquals(photos, show.getSerializableExtra("photos"));

		// The download is checked with external storage reported as mounted. The file count of
		// App.getPicDownDir() is compared before and after.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityShow gallery = Robolectric.buildActivity(ActivityShow.class, show).setup().get();
		File dir = App.getPicDownDir();
		int before = dir.list().length;
		menu(gallery, R.id.downpic);
		assertEquals(gallery.getString(R.string.show_downloading), lastToast());
		// The downloading toast appears on the tap itself, while the saved-to toast comes only
		// when the download ends, hence the wait.
		assertTrue(waitFor(() -> lastToast().startsWith("图片已保存到"), 8000));
		assertEquals(before + 1, dir.list().length);
	}

	@Test
	public void blackboardTilesOpenThreadsAndTheTipClearsOnceOpened() {
		// a tile just posted: its updateline is newer than anything seen
		Map fresh = Store.thread("1003");
		// Setting thread 1003's dateline to now makes it the newest thread, so the tab's tip
		// should show. The same thread is expected later in the top slot.
		synchronized (Store.root()) {
			fresh.put("dateline", java.time.Instant.now().getEpochSecond());
		}
		ActivityMain main = mainWithMenu();
		NavTab black = tab(main, "小黑板");
		View tip = black.findViewById(R.id.nv_tip_icon);
		assertEquals(View.VISIBLE, tip.getVisibility());

		Fragment frm = open(main, black);
		assertTrue(frm instanceof FrmBlack);
		// The tip hides as soon as the fragment opens, before any blackboard data has arrived.
		assertEquals(View.GONE, tip.getVisibility());
		View top = byName(frm.getView(), "subject_main");
		assertTrue(waitFor(() -> top.getTag() instanceof PostThread, 8000));
		// The freshly dated thread 1003 must fill subject_main, the top slot.
		assertEquals("1003", ((PostThread) top.getTag()).getThreadid());
		View tile = byName(frm.getView(), "subject0");
		PostThread t = (PostThread) tile.getTag();
		// The first tile shows a thread that has an image_array somewhere in its Store record.
		assertTrue(Store.thread(t.getThreadid()).toString().contains("image_array"));
		tile.performClick();
		// The tile opens ActivityTopic with the tile's own thread id.
		assertEquals(t.getThreadid(), next(main, ActivityTopic.class).getStringExtra("threadId"));

		// opened once, the tip stays away on the next start
		ActivityMain again = mainWithMenu();
		assertEquals(View.GONE, tab(again, "小黑板").findViewById(R.id.nv_tip_icon).getVisibility());
	}

	/** Puts the fragment in the screen's content at once, as the menu's tabs do. */
	static void show(ActivityMain main, Fragment frm) {
		main.getSupportFragmentManager().beginTransaction().replace(R.id.root, frm).commit();
		// Running the pending transactions applies the commit now, so the caller can use
		// frm.getView() on the next line.
		main.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void blackboardTapBeforeItsDataAndAShorterList() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		FrmBlack frm = FrmBlack.newInstance("小黑板", BLACK, true);
		show(main, frm);
		View top = byName(frm.getView(), "subject_main"), tile = byName(frm.getView(), "subject0");
		top.performClick();
		// Tapping the top slot before the fetch has filled it must start nothing.
		// getNextStartedActivity gives null when no activity was started.
		assertNull("no thread yet to open", shadowOf(main).getNextStartedActivity());
		assertTrue(waitFor(() -> top.getTag() instanceof PostThread, 8000));

		// a shorter answer hides the top image and tiles; the next full one shows them again
		String full = HttpEntity.getInstance().getResult(BLACK).result;
		// parse takes the raw JSON, and onPicModeChanged redraws from it. Empty top_threads and
		// threads arrays hide both the top image and the tile.
		frm.parse("{\"top_threads\":[],\"threads\":[]}");
		frm.onPicModeChanged();
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, tile.getVisibility());
		// Parsing the saved full answer and redrawing makes both views visible again.
		frm.parse(full);
		frm.onPicModeChanged();
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, tile.getVisibility());
	}

	/** FrmBaseNet keeps a list for ten minutes: a refresh within them uses it, an expired one is fetched again. */
	@Test
	public void listIsServedFromCacheForTenMinutesThenFetchedAgain() {
		// Type 3's info URL. ActivityTuku reads the title and url extras and puts an FrmImage in
		// R.id.root.
		String url = "http://api.board.example/api/index.php?model=hongdoupic&ac=info&typeid=3";
		Intent in = new Intent(HD.Con, ActivityTuku.class).putExtra("title", "城市").putExtra("url", url);
		ActivityTuku tuku = Robolectric.buildActivity(ActivityTuku.class, in).setup().get();
		FrmImage frm = (FrmImage) tuku.getSupportFragmentManager().findFragmentById(R.id.root);
		XListView lv = views(tuku.getWindow().getDecorView(), XListView.class).get(0);
		// The wait covers both the rows and the end of loading, so the cache entry has been
		// written.
		assertTrue(waitFor(() -> !threads(lv).isEmpty() && !frm.isLoading(), 8000));
		Result cached = HttpEntity.getInstance().getResult(url);
		// The entry's lifetime is 10 * 60 * 1000 = 600000 ms from insertTime to expiredTime.
		assertEquals(10 * 60 * 1000, cached.expiredTime - cached.insertTime);

		String id = threads(lv).get(0).getThreadid();
		synchronized (Store.root()) {
			// A server-side title change after caching lets the test tell a cached answer from a
			// fresh fetch.
			Store.thread(id).put("title", "城市图集 新标题");
		}
		frm.onRefresh();
		// Within the lifetime, onRefresh starts no load and the cached result is left unchanged.
		assertFalse("no request within ten minutes", frm.isLoading());
		assertEquals(cached.result, HttpEntity.getInstance().getResult(url).result);

		// Setting expiredTime one millisecond in the past expires the entry. The next refresh then
		// fetches again and shows the new title.
		cached.expiredTime = System.currentTimeMillis() - 1;
		frm.onRefresh();
		assertTrue(frm.isLoading());
		assertTrue(waitFor(() -> threads(lv).get(0).getTitle().equals("城市图集 新标题"), 8000));
	}
}
