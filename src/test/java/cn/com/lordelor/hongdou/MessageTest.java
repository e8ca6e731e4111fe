/*
 * Drives the message screens end to end in Robolectric against the server data kept in Store, and
 * checks how MsgMgr turns nested quote tags into floors and face images. The helpers find the
 * shown XListView that holds a given title, locate and count its MsgVo rows, click or long-press a
 * row and pick a button from the popup menu, and simulate pull-to-refresh. pmRead and received
 * read a user's received box straight from Store, so the assertions can see what the app marked or
 * sent. The long test runs one session in a fixed order, and each step relies on the Store state
 * the earlier steps left behind.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.lordelor.hongdou.business.MsgMgr;
import cn.com.lordelor.hongdou.entity.MsgVo;
import cn.com.lordelor.hongdou.ui.ActivityCell;
import cn.com.lordelor.hongdou.ui.ActivityMain;
import cn.com.lordelor.hongdou.ui.ActivityPM;
import cn.com.lordelor.hongdou.view.XListView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

/** J15 messages, and MsgMgr's quote floors and faces. */
public class MessageTest extends TestBase {

	@After
	public void resetStore() {
		// The tests mark messages read, delete them and send new ones. Resetting Store afterwards
		// keeps those changes from leaking into the next test.
		Store.reset();
	}

	/** The shown list holding a message with this title. */
	static XListView listWith(Activity a, String title) {
		// views returns only shown views, so a list on a hidden tab is skipped. The first shown
		// list with a MsgVo of this title wins, and the result is null when no list has one.
		for (XListView list : views(a.getWindow().getDecorView(), XListView.class))
			if (pos(list, title) >= 0)
				return list;
		return null;
	}

	static int pos(XListView list, String title) {
		ListAdapter ad = list.getAdapter();
		// Before the list is filled the adapter can be null. The loop then never runs and -1 comes
		// back. Adapter items that are not MsgVo are passed over.
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			if (ad.getItem(i) instanceof MsgVo && title.equals(((MsgVo) ad.getItem(i)).getTitle()))
				return i;
		return -1;
	}

	/**
	 * Unlike pos, this needs a non-null adapter. With onlyRead set, only rows whose messageread is
	 * exactly the string "1" are counted.
	 */
	static int count(XListView list, boolean onlyRead) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof MsgVo && (!onlyRead || "1".equals(((MsgVo) list.getAdapter().getItem(i)).getMessageread())))
				n++;
		return n;
	}

	static View click(XListView list, String title) {
		int i = pos(list, title);
		// The position also serves as the row id of the click.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// The row view is rebuilt from the adapter after the click, so it shows the state the
		// click produced. The position is looked up again rather than reusing i.
		return list.getAdapter().getView(pos(list, title), null, list);
	}

	/** Long press on the row, then the button of the menu that pops up. */
	static void longPress(XListView list, String title, int button) {
		int i = pos(list, title);
		// getChildAt counts only the views on screen, so the child index is the position minus the
		// first visible one; for example, position 5 in a list scrolled to position 3 is child 2.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		// The long press opens a PopupWindow. The button is looked up in the latest popup the
		// application shadow recorded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** Pull-to-refresh: a drag down scrolls the list to its top, a second one pulls the header out. */
	static void pull(XListView list) {
		// Each drag moves 400 px, from y=10 to y=410, within 100 ms. The idle between the two
		// drags lets the list run the work it posted after the first one.
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 410, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 410, 0));
			idle();
		}
	}

	static String pmRead(String uid, String pmid) {
		// Box 0 of a user holds the messages that user received. The read flag goes through
		// String.valueOf, so a stored number 1 and a stored string "1" both compare equal to "1".
		// The result is null when no message has this pmid.
		for (Map<?, ?> m : Store.box(uid, 0))
			if (pmid.equals(m.get("pmid")))
				return String.valueOf(m.get("read"));
		return null;
	}

	static Map<?, ?> received(String uid, String title) {
		// Returns the first received message with this title, or null. The delete step relies on
		// the null.
		for (Map<?, ?> m : Store.box(uid, 0))
			if (title.equals(m.get("title")))
				return m;
		return null;
	}

	static ActivityPM pm(ActivityCell cell) {
		// getNextStartedActivity consumes the intent it returns, so each call builds the screen
		// from the next activity the cell started.
		return Robolectric.buildActivity(ActivityPM.class, shadowOf(cell).getNextStartedActivity()).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void inboxAndOutboxReadReplyDeleteComposeAndUnreadMark() {
		ActivityMain main = UserPanelTest.loggedInMain();
		View panel = UserPanelTest.panel(main);
		menu(main, R.id.user); // opens the user panel
		// The unread check answers asynchronously, so the test polls for up to 10 s instead of
		// reading the text once.
		assertTrue("unread mark", waitFor(() -> text(panel, R.id.user_msg).contains("有新消息"), 10000));
		panel.findViewById(R.id.user_msg).performClick();
		// The panel starts ActivityCell for a result. The request's intent is kept so the result
		// can be handed back at the end of the test.
		IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		ActivityCell cell = Robolectric.buildActivity(ActivityCell.class, req.intent).setup().get();
		assertTrue(texts(cell).contains("收件箱") && texts(cell).contains("发件箱"));
		// The inbox loads asynchronously. The wait lasts until the list holding this title shows
		// all four MsgVo rows the Store holds for user 1005.
		assertTrue("inbox", waitFor(() -> listWith(cell, "照片") != null && count(listWith(cell, "照片"), false) == 4, 10000));
		XListView inbox = listWith(cell, "照片");
		assertNotNull(listWith(cell, "欢迎加入红豆社区"));

		// opening an unread message shows it and marks it read on the server
		View row = click(inbox, "照片");
		assertEquals(View.VISIBLE, row.findViewById(R.id.msg_cell).getVisibility());
		assertTrue(((TextView) row.findViewById(R.id.content)).getText().toString().startsWith("上次的照片发你了"));
		// Opening the row must set the read flag of message 809 in user 1005's box on the server,
		// not only in the view.
		assertTrue(waitFor(() -> "1".equals(pmRead("1005", "809")), 10000));
		click(inbox, "时间地点");
		assertTrue(waitFor(() -> "1".equals(pmRead("1005", "807")), 10000));
		// pull-to-refresh still answers after a message was read
		pull(inbox);
		// Every row of the reloaded list must come back read, which shows that the refresh went to
		// the server again.
		assertTrue("refresh after reading", waitFor(() -> count(inbox, true) == 4, 10000));
		// a refresh empties the list and tells the list view at once, so no tap lands on a row gone
		((XListView.IXListViewListener) ReflectionHelpers.getField(inbox, "listener")).onRefresh();
		// Right after the refresh, the count the list view holds must already match the adapter's
		// count.
		assertEquals(inbox.getAdapter().getCount(), inbox.getCount());
		assertTrue(waitFor(() -> count(inbox, true) == 4, 10000));

		// reply: receiver and quote filled in; once sent it shows in the outbox
		longPress(inbox, "照片", R.id.reply);
		ActivityPM reply = pm(cell);
		assertEquals("alice", ((EditText) reply.findViewById(R.id.content_receiver)).getText().toString());
		// In a reply the receiver is prefilled from the original sender and cannot be edited.
		assertFalse(reply.findViewById(R.id.content_receiver).isEnabled());
		assertEquals("回复: 照片", ((EditText) reply.findViewById(R.id.content_title)).getText().toString());
		type(reply, R.id.content_msg, "收到了，谢谢");
		reply.findViewById(R.id.submit).performClick();
		assertTrue(waitFor(reply::isFinishing, 10000));
		// The reply lands in the received box of user 1006, the original sender.
		String sent = (String) received("1006", "回复: 照片").get("message");
		// The sent body is the quoted original followed by the typed text after the closing
		// [/QUOTE].
		assertTrue(sent, sent.startsWith("[QUOTE=alice]上次的照片发你了") && sent.endsWith("[/QUOTE]收到了，谢谢"));
		UserPanelTest.tapTab(cell, "发件箱");
		assertTrue("outbox", waitFor(() -> listWith(cell, "回复: 照片") != null && listWith(cell, "回复: 周末聚会") != null, 10000));

		// delete: gone on the server, the list reloads
		longPress(inbox, "欢迎加入红豆社区", R.id.del);
		// After the delete the list reloads with three rows, one fewer than the four before.
		assertTrue(waitFor(() -> count(inbox, false) == 3 && pos(inbox, "欢迎加入红豆社区") < 0, 10000));
		assertEquals(null, received("1005", "欢迎加入红豆社区"));

		// compose: refused while a field is empty, sent once filled
		longPress(inbox, "照片", R.id.newmsg);
		ActivityPM compose = pm(cell);
		type(compose, R.id.content_receiver, "alice");
		type(compose, R.id.content_title, "你好");
		compose.findViewById(R.id.submit).performClick();
		// With the message body still empty, submit only shows the msg_send_error toast and the
		// screen stays open.
		assertEquals(compose.getString(R.string.msg_send_error), lastToast());
		assertFalse(compose.isFinishing());
		type(compose, R.id.content_msg, "在吗");
		compose.findViewById(R.id.submit).performClick();
		assertTrue(waitFor(compose::isFinishing, 10000));
		assertNotNull(received("1006", "你好"));

		// back on the user panel the unread mark is gone
		cell.onBackPressed();
		// Robolectric does not route the result back on its own. It is passed to main by hand with
		// the cell's result code, and the panel then refreshes its label.
		shadowOf(main).receiveResult(req.intent, shadowOf(cell).getResultCode(), null);
		assertTrue("unread mark cleared", waitFor(() -> text(panel, R.id.user_msg).equals("消息"), 10000));
	}

	@Test
	public void nestedQuotesBecomeFloorsAndFaceTagsImages() {
		MsgVo vo = new MsgVo();
		vo.setFromusername("alice");
		vo.setTitle("回复: 聚会");
		vo.setMessage("[QUOTE=test][QUOTE=alice]几点？[/QUOTE]七点 :D[/QUOTE]好的 ;)<br />不见不散");
		MsgVo empty = new MsgVo();
		empty.setFromusername("bob");
		empty.setTitle("空");
		// The message with no body comes first in the list, so the second message is parsed after
		// it.
		new MsgMgr(RuntimeEnvironment.getApplication()).buileFloor(List.of(empty, vo));
		assertEquals("a message without a body quotes nothing", "[QUOTE=bob][/QUOTE]", empty.getQuote());
		// The floors are keyed from 1, innermost quote first. Floor 1 is "几点？" by alice, floor 2
		// is "七点 :D" by test, and floor 3 is the message's own text under its sender, alice.
		assertEquals(3, vo.getFloors().size());
		assertEquals("alice", vo.getFloors().get(1).getFrom());
		assertEquals("几点？", vo.getFloors().get(1).getMsg().toString());
		assertEquals("test", vo.getFloors().get(2).getFrom());
		SpannableString floor2 = vo.getFloors().get(2).getMsg();
		assertEquals("七点 :D", floor2.toString());
		ImageSpan[] faces = floor2.getSpans(0, floor2.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		// In "七点 :D" the characters ':' and 'D' are at indices 3 and 4. The ImageSpan covers 3 up
		// to 5, so the face tag stays in the text and is drawn as an image.
		assertEquals(3, floor2.getSpanStart(faces[0]));
		assertEquals(5, floor2.getSpanEnd(faces[0]));
		assertEquals("alice", vo.getFloors().get(3).getFrom());
		SpannableString floor3 = vo.getFloors().get(3).getMsg();
		// The <br /> tag becomes a newline in the floor's text.
		assertEquals("好的 ;)\n不见不散", floor3.toString());
		assertEquals(1, floor3.getSpans(0, floor3.length(), ImageSpan.class).length);
		// the quote for a reply, and its title without a second "回复: "
		assertEquals("[QUOTE=alice][QUOTE=test][QUOTE=alice]几点？[/QUOTE]七点 :D[/QUOTE]好的 ;)\n不见不散[/QUOTE]", vo.getQuote());
		// The title already starts with "回复: ", so the reply title keeps it unchanged.
		assertEquals("回复: 聚会", vo.getReplytitle());
	}
}
