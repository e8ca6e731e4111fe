/*
 * Drives the navigation menu from the main screen down to one forum's thread list, then pages
 * through that list with its next and previous buttons. The expected thread ids are read from
 * Store first, under Store.root()'s lock, so the two pages can later be compared with the whole
 * forum. next() captures the intent that carries the chosen forum into a freshly built
 * ActivityCell. waitFor then polls until each page's fetch has filled the list.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lordelor.hongdou.entity.BBSVo;
import cn.com.lordelor.hongdou.entity.PostThread;
import cn.com.lordelor.hongdou.ui.ActivityCell;
import cn.com.lordelor.hongdou.ui.ActivityMain;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

/** J7: the navigation menu's plates and forums open a forum's thread list, paged by its buttons. */
public class ForumTest extends TestBase {

	@Test
	public void navigationOpensForumListAndPages() {
		// Ids of every thread whose forumid is 21. The test needs more than 20 of them, since the
		// second page must hold exactly inForum.size() - 20.
		Set<String> inForum = new HashSet<String>();
		// The walk over Store.threads() holds the same lock that the other tests take when they
		// change Store.
		synchronized (Store.root()) {
			for (Map t : Store.threads())
				if ("21".equals(String.valueOf(t.get("forumid"))))
					inForum.add(String.valueOf(t.get("threadid")));
		}

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.getSlidingMenu().showMenu(false);
		main.findViewById(R.id.menu_nv).performClick();
		// Advancing the main looper by a second lets the slide finish, so the two lists below are
		// found in the navigation content.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu slides closed
		ListView plates = (ListView) main.findViewById(R.id.fourm_main);
		ListView forums = (ListView) main.findViewById(R.id.fourm_sub);
		plates.performItemClick(null, 1, 1); // 城市论坛
		assertEquals("南宁", ((BBSVo) forums.getAdapter().getItem(0)).getForumnm());
		// The row is built from the adapter, so the click carries a real view for position 0, the
		// forum just checked to be 南宁.
		forums.performItemClick(forums.getAdapter().getView(0, null, forums), 0, 0);
		Intent open = next(main, ActivityCell.class);
		assertEquals("21", open.getStringExtra("fourmId"));

		ActivityCell cell = Robolectric.buildActivity(ActivityCell.class, open).setup().get();
		assertTrue(waitFor(() -> !threads(cell).isEmpty(), 10000));
		TextView page = (TextView) cell.findViewById(R.id.page);
		Set<String> seen = new HashSet<String>();
		for (PostThread t : threads(cell))
			seen.add(t.getThreadid());
		// Counting a set of ids rather than rows proves that the first page is full with 20
		// distinct threads.
		assertEquals(20, seen.size());
		assertEquals("1", page.getText().toString());

		cell.findViewById(R.id.next_page).performClick();
		// The second page holds the remainder. With 27 threads in forum 21, for example, it waits
		// for 7 rows.
		assertTrue(waitFor(() -> threads(cell).size() == inForum.size() - 20, 10000));
		for (PostThread t : threads(cell))
			seen.add(t.getThreadid());
		assertEquals("both pages together are the forum's threads", inForum, seen);
		assertEquals("2", page.getText().toString());
		assertFalse("the last page has no next", cell.findViewById(R.id.next_page).isEnabled());

		cell.findViewById(R.id.pre_page).performClick();
		assertTrue(waitFor(() -> threads(cell).size() == 20, 10000));
		assertEquals("1", page.getText().toString());
		// The second previous tap is checked at once, without waiting, because page 1 starts no
		// load and its label must stay 1.
		cell.findViewById(R.id.pre_page).performClick();
		assertEquals("no page before the first", "1", page.getText().toString());
	}
}
