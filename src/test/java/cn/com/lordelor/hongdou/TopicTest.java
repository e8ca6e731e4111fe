/*
 * Drives the thread screen under Robolectric against the seeded data in Store. Most tests open
 * ActivityTopic with a threadId extra and read the list through its adapter. They poll with
 * until() because pages load asynchronously. Row 0 of the adapter is the thread header, so floors
 * are counted from 1 and count() leaves the header out. The last test calls TopicMgr.buildTopic
 * directly on hand-written JSON to check how a post is split into parts, photos and quote spans.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lordelor.hongdou.business.TopicMgr;
import cn.com.lordelor.hongdou.entity.FloorVo;
import cn.com.lordelor.hongdou.entity.PartVo;
import cn.com.lordelor.hongdou.entity.TopicVo;
import cn.com.lordelor.hongdou.ui.ActivityEditor;
import cn.com.lordelor.hongdou.ui.ActivityShow;
import cn.com.lordelor.hongdou.ui.ActivityTopic;
import cn.com.lordelor.hongdou.view.EditTextExt;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** J8 thread view, J9 quick and quote reply, and TopicMgr's parts and quotes. */
public class TopicTest extends TestBase {

	@After
	public void reseed() {
		// Tests here post replies and refetch threads, which writes to the shared Store. Resetting
		// after each test gives the next one the seeded page counts and floors again.
		Store.reset();
	}

	/**
	 * This is the launch intent ActivityTopic reads. It is also passed to
	 * ActivityController.newIntent to switch threads inside one activity.
	 */
	static Intent thread(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), ActivityTopic.class).putExtra("threadId", id);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.content_list);
	}

	/** Row i as the list draws it; 0 is the thread's header. */
	static View row(Activity a, int i) {
		// The adapter is asked for a fresh view with no convertView. The row then reflects the
		// current data even if the ListView itself has not laid out.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static int count(Activity a) {
		// Adapter count minus the header row is the number of floors on the current page, for
		// example 10 on a full page.
		return list(a).getAdapter().getCount() - 1;
	}

	static FloorVo floor(Activity a, int i) {
		// Uses the same indexing as row(), so floors run from 1 to count(a).
		return (FloorVo) list(a).getAdapter().getItem(i);
	}

	static String hint(Activity a) {
		// The page box's hint reads "current/total". The tests wait for it to change as the sign
		// that a page finished loading.
		return String.valueOf(((EditText) a.findViewById(R.id.content_page)).getHint());
	}

	static void page(Activity a, int n) {
		((EditText) a.findViewById(R.id.content_page)).setText(String.valueOf(n));
		click(a, R.id.content_next_go);
	}

	static void until(java.util.function.BooleanSupplier c) {
		// Fails the test if the condition is still false after 10 seconds, instead of hanging.
		assertTrue(waitFor(c, 10000));
	}

	static int pages() {
		// Gives the expected page count of thread 1001 at ten floors a page, rounded up: 23 posts
		// give (23 + 9) / 10 = 3. Store is read on every call, so a reply just posted is counted.
		return (Store.posts("1001").size() + 9) / 10;
	}

	/** The views of a type under root, shown or not. */
	static <T extends View> List<T> all(View root, Class<T> type) {
		// Walks the tree depth first and includes root itself, so matches come in layout order. A
		// view that is not a ViewGroup ends the recursion through the loop condition.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	@Test
	public void threadFloorsPagingOnlyAuthorRefreshCopyBackAndPictures() {
		// Computed before the activity starts, so the expected hints match the seed data.
		int n = pages();
		ActivityController<ActivityTopic> c = Robolectric.buildActivity(ActivityTopic.class, thread("1001")).setup();
		ActivityTopic a = c.get();
		// Waiting for "1/n" ensures the adapter holds the first ten floors before anything is
		// read.
		until(() -> hint(a).equals("1/" + n));
		assertEquals(10, count(a));
		assertEquals("楼主", text(row(a, 1), R.id.post_floor));
		assertEquals("沙发", text(row(a, 2), R.id.post_floor));
		assertEquals("板凳", text(row(a, 3), R.id.post_floor));
		// The second floor quotes a post by test, so its quote name view shows that user with a
		// colon.
		assertEquals("test:", text(row(a, 2), R.id.quote_name));

		// With no page typed, go advances one page, and floor 11 then opens page 2.
		click(a, R.id.content_next_go);
		until(() -> hint(a).equals("2/" + n));
		assertEquals("11", floor(a, 1).getFloor());
		page(a, n);
		until(() -> hint(a).equals(n + "/" + n));
		// Floors are numbered by position in the whole thread, so the last floor of the last page
		// equals the post count.
		assertEquals(String.valueOf(Store.posts("1001").size()), floor(a, count(a)).getFloor());
		click(a, R.id.content_pre);
		until(() -> hint(a).equals((n - 1) + "/" + n));

		// The onlyall item filters to the poster's floors and restarts at page 1.
		menu(a, R.id.onlyall);
		until(() -> hint(a).startsWith("1/"));
		for (int i = 1; i <= count(a); i++)
			assertEquals("test", floor(a, i).getUsername());
		// The header's reply text is captured before the refresh. The test then relies on that
		// text changing once the thread has been fetched again.
		String hot = text(row(a, 0), R.id.reply);
		menu(a, R.id.refresh);
		until(() -> !text(row(a, 0), R.id.reply).equals(hot));

		menu(a, R.id.copyurl);
		assertEquals("http://www.board.example/viewthread-1001.html",
				((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

		// a link inside the thread opens another; its second picture opens the viewer
		c.newIntent(thread("1003"));
		// newIntent reuses the same activity, and the header title confirms that it switched to
		// thread 1003.
		until(() -> "晒晒新买的相机".equals(text(row(a, 0), R.id.txt_title)));
		List<ImageView> pics = all(row(a, 1).findViewById(R.id.container), ImageView.class);
		assertEquals(2, pics.size());
		// Tapping the second picture must open the viewer at index 1, not at the first picture.
		pics.get(1).performClick();
		Intent show = next(a, ActivityShow.class);
		// Robolectric records started activities without launching them, so the recorded intent is
		// fed to a fresh ActivityShow.
		ViewPager vp = (ViewPager) Robolectric.buildActivity(ActivityShow.class, show).setup().get().findViewById(R.id.galleryvp);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals("the tapped picture shows", 1, vp.getCurrentItem());

		// Back after an in-thread switch does not finish the activity: it starts the previous
		// thread, 1001, which the test must deliver by hand. Only the second back, with no history
		// left, finishes it.
		back(a);
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals("1001", back.getStringExtra("threadId"));
		assertFalse(a.isFinishing());
		c.newIntent(back);
		until(() -> "南宁周末去哪儿玩？".equals(text(row(a, 0), R.id.txt_title)));
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void quickReplyWithFaceAndQuoteReplyShowOnLastPage() {
		// Replying needs a signed-in account.
		LoginTest.login("test", "test123");

		ActivityTopic a = Robolectric.buildActivity(ActivityTopic.class, thread("1001")).setup().get();
		until(() -> hint(a).startsWith("1/"));
		click(a, R.id.content_reply);
		((EditText) a.findViewById(R.id.reply_content)).setText("quick 7301 ");
		((EditText) a.findViewById(R.id.reply_content)).setSelection(11);
		// The cursor was set after "quick 7301 ", which is 11 characters, so the face is inserted
		// at index 11. The span check below starts there.
		click(a, R.id.facequick);
		// Lets the face panel fill before its first item is tapped.
		idle();
		((ViewGroup) a.findViewById(R.id.facelv)).getChildAt(0).performClick();
		click(a, R.id.sendout);
		// After sending, the screen moves to the last page. The test waits until that page's last
		// floor holds the reply.
		until(() -> floor(a, count(a)).getPagetext().contains("7301"));
		// Read after the reply lands, so m includes the new post.
		int m = pages();
		assertEquals("the last page shows", m + "/" + m, hint(a));
		List<TextView> tvs = all(row(a, count(a)).findViewById(R.id.container), TextView.class);
		Spanned last = (Spanned) tvs.get(0).getText();
		assertTrue(last.toString().startsWith("quick 7301"));
		assertTrue("the face shows as a picture", last.getSpans(11, last.length(), ImageSpan.class).length > 0);

		page(a, 1);
		until(() -> hint(a).startsWith("1/"));
		// The quote button on the second floor opens the editor for a result. The server builds
		// the quote text as a QUOTE tag around the quoted post's plain text.
		row(a, 2).findViewById(R.id.post_quote).performClick();
		until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		assertTrue(edit.getStringExtra("quote").startsWith("[QUOTE=alice]推荐去大明山"));

		// The editor runs as its own activity on the recorded intent. Its result is handed back
		// through receiveResult, as the system would do.
		ActivityEditor editor = Robolectric.buildActivity(ActivityEditor.class, edit).setup().get();
		views(editor.findViewById(R.id.edit_box), EditTextExt.class).get(0).setText("quote 7302");
		click(editor, R.id.edit_submit);
		until(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK);
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		until(() -> floor(a, count(a)).getPagetext().contains("7302"));
		assertEquals(m + "/" + pages(), hint(a));
		assertEquals("alice:", text(row(a, count(a)), R.id.quote_name));
		assertTrue(text(row(a, count(a)), R.id.quote_msg).startsWith("推荐去大明山"));
	}

	@Test
	public void topicMgrSplitsParagraphsPicturesFacesAndQuotes() {
		// Post 1 is by the thread's poster (userid 7 equals postuserid). It holds a text
		// paragraph, a picture, text with a face between b and c, a placeholder with no matching
		// entry, and a video.
		TopicVo vo = JSON.parseObject("{postuserid:'7',posts:[{userid:'7',floor:'1',pagetext:"
				+ "'<p>a</p><p>[!--{image1}--]</p><p>b[!--{image2}--]c</p><p>[!--{image9}--]</p><p>[!--{tvvideo1}--]</p>',"
				+ "image_array:[{replace_str:'[!--{image1}--]',picurl:'http://p/1.jpg'},{replace_str:'[!--{image2}--]',picurl:'http://f/images/smilies/smile.gif'}],"
				+ "video_array:[{replace_str:'[!--{tvvideo1}--]',vurl:'http://v/1.mp4',thumbnail:'http://v/1.jpg'}],"
				+ "quote_array:{username:'q',message:'hi [!--{image2}--]'}},{userid:'8',floor:'2',pagetext:'<p>x</p>'}]}", TopicVo.class);
		// buildTopic fills the parsed TopicVo in place: author flags, photos, parts and quote
		// spans.
		new TopicMgr(RuntimeEnvironment.getApplication()).buildTopic(vo);
		FloorVo f = vo.getPosts().get(0);
		assertTrue(f.isAuthor());
		assertFalse(vo.getPosts().get(1).isAuthor());
		assertEquals("faces are no photos", 1, f.getPhotos().size());
		assertEquals("http://p/1.jpg", f.getPhotos().get(0));
		android.util.SparseArray<PartVo> p = f.getParts();
		// There are four parts, not five: the paragraph with the unknown placeholder joins the
		// preceding text part, as the check on part 2 shows.
		assertEquals(4, p.size());
		assertEquals(PartVo.TypePart.TEXT, p.valueAt(0).getTp());
		assertEquals(PartVo.TypePart.IMAGE, p.valueAt(1).getTp());
		assertEquals("http://p/1.jpg", p.valueAt(1).getContent());
		Spanned t = p.valueAt(2).getSpanNew();
		assertTrue("the face stays in its paragraph's text", t.toString().startsWith("b:)c"));
		assertTrue("drawn as a picture", t.getSpans(1, 3, ImageSpan.class).length > 0);
		assertTrue("an unknown placeholder stays text", t.toString().contains("[!--{image9}--]"));
		assertEquals(PartVo.TypePart.VIDEO, p.valueAt(3).getTp());
		assertEquals("http://v/1.jpg", p.valueAt(3).getEx());
		assertEquals("q", f.getQuote().getUsername());
		Spanned q = f.getQuote().getSpanStr();
		// The quote message also contains image2. From index 3, after "hi ", it must hold exactly
		// one image span.
		assertEquals(1, q.getSpans(3, q.length(), ImageSpan.class).length);
	}
}
