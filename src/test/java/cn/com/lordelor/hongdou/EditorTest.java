/*
 * Robolectric tests that drive ActivityEditor end to end against stubserver.Store. They cover
 * posting a new thread with a type, face and picture, replying and landing on the last page,
 * saving and reopening drafts, thread types from the online config, refused input, picture limits
 * and upload progress. Every test starts with mounted external storage and the test account logged
 * in. Editors opened through editor() are recorded in OPEN, so tearDown can exit those still
 * running before Store.reset clears the server state. Helpers read the editor's view tree and
 * answer its picture picker with a generated JPEG.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.lordelor.hongdou.constant.Face;
import cn.com.lordelor.hongdou.entity.DraftVo;
import cn.com.lordelor.hongdou.entity.FloorVo;
import cn.com.lordelor.hongdou.ui.ActivityCell;
import cn.com.lordelor.hongdou.ui.ActivityEditor;
import cn.com.lordelor.hongdou.ui.ActivityFourm;
import cn.com.lordelor.hongdou.ui.ActivityMain;
import cn.com.lordelor.hongdou.ui.ActivityTopic;
import cn.com.lordelor.hongdou.view.FaceView;
import cn.com.lordelor.hongdou.view.XListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

/** J11, J12, J13, J27 and the editor's submit checks, picture limit and upload progress. */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class EditorTest extends TestBase {
	// A base-36 timestamp appended to titles and bodies, so assertions match only text written by
	// this run.
	private final String nonce = Long.toString(System.nanoTime(), 36);
	/** Editors a test leaves open; closed afterwards so their autosave timers stop. */
	private static final List<ActivityEditor> OPEN = new ArrayList<ActivityEditor>();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginTest.login("test", "test123");
	}

	@After
	public void tearDown() {
		for (ActivityEditor e : OPEN) {
			if (!e.isFinishing()) {
				click(e, R.id.edit_exit);
			}
		}
		OPEN.clear();
		Store.reset();
	}

	/** An editor started with the extras ActivityMain (new thread) or ActivityTopic (reply to 1001) give it. */
	static ActivityController<ActivityEditor> editor(String forumId, String forumNm, boolean reply) {
		// A reply also gets threadId 1001 and a title. setup() takes the activity through create,
		// start and resume before it is recorded in OPEN and returned.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityEditor.class);
		i.putExtra("reply", reply).putExtra("fourmId", forumId).putExtra("fourmNm", forumNm).putExtra("takephoto", false);
		if (reply) {
			i.putExtra("threadId", "1001").putExtra("title", "回复");
		}
		ActivityController<ActivityEditor> c = Robolectric.buildActivity(ActivityEditor.class, i).setup();
		OPEN.add(c.get());
		return c;
	}

	/** The editor's last text box, the one the user types the body into. */
	static EditText body(ActivityEditor e) {
		// The edit box can hold several EditText views and the last one takes typed text. bodyText
		// joins all of them, one per line, so content is found wherever it landed.
		List<EditText> ets = views(e.findViewById(R.id.edit_box), EditText.class);
		return ets.get(ets.size() - 1);
	}

	static String bodyText(ActivityEditor e) {
		StringBuilder sb = new StringBuilder();
		for (EditText et : views(e.findViewById(R.id.edit_box), EditText.class)) {
			sb.append(et.getText()).append('\n');
		}
		return sb.toString();
	}

	static List<String> types(ActivityEditor e) {
		List<String> l = new ArrayList<String>();
		for (RadioButton rb : views(e.findViewById(R.id.radioGroup), RadioButton.class)) {
			l.add(rb.getText().toString());
		}
		return l;
	}

	static File jpeg() throws Exception {
		// Writes a 64×48 RGB JPEG with ImageIO into DCIM on the external storage that setUp marks
		// as mounted. Every call overwrites the same file.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/pick.jpg");
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Taps the picture button and answers the picker with the file; false when no picker opened. */
	static boolean pick(ActivityEditor e, File f) {
		click(e, R.id.edit_photo);
		// A missing request means the editor opened no picker, which the limit test relies on.
		// Otherwise the picker request is answered with RESULT_OK and the file's Uri.
		IntentForResult req = shadowOf(e).getNextStartedActivityForResult();
		if (req == null) {
			return false;
		}
		assertEquals(Intent.ACTION_PICK, req.intent.getAction());
		shadowOf(e).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		return true;
	}

	static List<DraftVo> drafts() {
		return HD.FDraftdb.findAll(DraftVo.class);
	}

	@Test
	public void newThreadWithPictureFaceForumAndType() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		menu(main, R.id.edit);
		// The editor is built from the intent that the main screen's edit menu started, so it
		// shows that screen's default forum and types.
		ActivityEditor e = Robolectric.buildActivity(ActivityEditor.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("红豆茶馆", ((TextView) e.findViewById(R.id.edit_choose)).getText().toString());
		assertEquals(List.of("闲聊", "求助", "分享"), types(e));

		click(e, R.id.edit_choose);
		IntentForResult toForum = shadowOf(e).getNextStartedActivityForResult();
		ActivityFourm f = Robolectric.buildActivity(ActivityFourm.class, toForum.intent).setup().get();
		ListView plates = (ListView) f.findViewById(R.id.fourm_main), forums = (ListView) f.findViewById(R.id.fourm_sub);
		// Plate row 1 and then its first forum are chosen. The forum screen finishes, and its
		// result is passed to the editor with receiveResult, which changes both the forum label
		// and the type list.
		plates.performItemClick(null, 1, 1);
		forums.performItemClick(forums.getAdapter().getView(0, null, forums), 0, 0);
		assertTrue(f.isFinishing());
		shadowOf(e).receiveResult(toForum.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertEquals("南宁", ((TextView) e.findViewById(R.id.edit_choose)).getText().toString());
		assertEquals(List.of("新闻", "生活"), types(e));
		// Type button 1 is chosen, and the stored thread below must carry forumid 21 and typeid
		// 22.
		views(e.findViewById(R.id.radioGroup), RadioButton.class).get(1).performClick();

		((EditText) e.findViewById(R.id.edit_title)).setText("新帖 " + nonce);
		body(e).requestFocus();
		// a caret-number mark that is no face id is kept as typed
		body(e).setText("正文 ^7^ " + nonce);
		// With the caret at the end, the picked face tag is appended right after the typed text,
		// which the contains check on the stored post relies on.
		body(e).setSelection(body(e).length());
		click(e, R.id.edit_face);
		FaceView faces = (FaceView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The face strip fills asynchronously, so its first child is clicked only after waitFor
		// sees children.
		assertTrue(waitFor(() -> faces.getChildCount() > 0, 3000));
		faces.getChildAt(0).performClick();
		// The expected tag is looked up in Face.FaceId4Tag by the first item's resource id, the
		// same key FaceView reports.
		String face = Face.FaceId4Tag.get(Face.FaceItems.get(0).getResId());
		assertTrue(pick(e, jpeg()));

		int uploads = Store.uploads().size();
		click(e, R.id.edit_submit);
		assertTrue("posted and closed", waitFor(e::isFinishing, 20000));
		Intent topic = next(e, ActivityTopic.class);
		assertEquals("新帖 " + nonce, topic.getStringExtra("threadTitle"));
		String tid = topic.getStringExtra("threadId");
		Map t = Store.thread(tid);
		assertEquals("新帖 " + nonce, t.get("title"));
		assertEquals("21", t.get("forumid"));
		assertEquals("22", t.get("typeid"));
		Map first = Store.posts(tid).get(0);
		assertTrue(first.get("plain").toString(), first.get("plain").toString().contains("正文 ^7^ " + nonce + face));
		assertEquals(uploads + 1, Store.uploads().size());
		String pics = first.get("image_array").toString();
		// The picture's URL must use the highest upload id in Store, which is the upload this
		// submit created.
		assertTrue(pics, pics.contains("piccenter.lordelor.com.cn/p/" + Store.uploads().keySet().stream().max(Integer::compare).get() + ".jpg"));
		assertTrue("the sent draft is gone", drafts().isEmpty());
	}

	@Test
	public void replyReturnsToTheLastPage() {
		ActivityTopic t = Robolectric.buildActivity(ActivityTopic.class, TopicTest.thread("1001")).setup().get();
		ListView list = (ListView) t.findViewById(R.id.content_list);
		// More than one row means the thread's posts have loaded before the advanced editor is
		// opened.
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 1, 10000));
		click(t, R.id.advanced);
		IntentForResult req = shadowOf(t).getNextStartedActivityForResult();
		ActivityEditor e = Robolectric.buildActivity(ActivityEditor.class, req.intent).setup().get();
		assertFalse(e.findViewById(R.id.edit_title).isEnabled());
		body(e).requestFocus();
		body(e).setText("回复 " + nonce);
		click(e, R.id.edit_submit);
		assertTrue(waitFor(e::isFinishing, 15000));
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		Intent result = shadowOf(e).getResultIntent();
		// The editor returns lastpage 3. Fed back to the topic screen, it must end on page 3 of 3,
		// with floor 26 holding the new reply.
		assertEquals("3", result.getStringExtra("lastpage"));

		shadowOf(t).receiveResult(req.intent, Activity.RESULT_OK, result);
		assertTrue(waitFor(() -> {
			FloorVo last = (FloorVo) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
			return "26".equals(last.getFloor()) && last.getPagetext().contains("回复 " + nonce);
		}, 10000));
		assertEquals("3/3", TopicTest.hint(t));
	}

	@Test
	public void draftsAutosaveSaveListReopenDiscard() {
		ActivityController<ActivityEditor> c = editor("100", "红豆茶馆", false);
		ActivityEditor e = c.get();
		((EditText) e.findViewById(R.id.edit_title)).setText("草稿 " + nonce);
		body(e).requestFocus();
		body(e).setText("草稿正文 " + nonce);
		// Pausing saves a draft: exactly one must exist, with the title and with the body inside
		// its JSON.
		c.pause();
		assertEquals("saved on leaving the screen", 1, drafts().size());
		assertEquals("草稿 " + nonce, drafts().get(0).getTitle());
		assertTrue(drafts().get(0).getJson().contains("草稿正文 " + nonce));
		c.resume();
		// Back shows the ctrlbox choices: keep stays in the editor, save stores the draft and
		// finishes, exit finishes and discards.
		back(e);
		assertEquals(View.VISIBLE, e.findViewById(R.id.ctrlbox).getVisibility());
		click(e, R.id.edit_keep);
		assertFalse(e.findViewById(R.id.ctrlbox).getVisibility() == View.VISIBLE || e.isFinishing());
		((EditText) e.findViewById(R.id.edit_title)).setText("草稿二 " + nonce);
		back(e);
		click(e, R.id.edit_save);
		assertTrue(e.isFinishing());
		c.pause().stop().destroy();

		Intent box = new Intent(RuntimeEnvironment.getApplication(), ActivityCell.class).putExtra("type", ActivityCell.TAB_DRAFT);
		ActivityController<ActivityCell> cc = Robolectric.buildActivity(ActivityCell.class, box).setup();
		XListView list = views(cc.get().getWindow().getDecorView(), XListView.class).get(0);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The draft row prefixes the title with the new-thread marker, since the editor was opened
		// with reply set to false.
		assertEquals("[新帖] 草稿二 " + nonce, ((TextView) row.findViewById(R.id.draft_title)).getText().toString());
		// Tapping the row starts an editor that must restore both the title and the body from the
		// draft.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);

		ActivityEditor again = Robolectric.buildActivity(ActivityEditor.class, shadowOf(cc.get()).getNextStartedActivity()).setup().get();
		assertEquals("草稿二 " + nonce, ((EditText) again.findViewById(R.id.edit_title)).getText().toString());
		assertTrue(bodyText(again).contains("草稿正文 " + nonce));
		back(again);
		click(again, R.id.edit_exit);
		assertTrue(again.isFinishing());
		assertTrue("discarded", drafts().isEmpty());
		// Pause and resume make the draft list reload, and it now has no data rows.
		cc.pause().resume();
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// an editor the system ends, as on rotation, stops its autosave timer too
		ActivityController<ActivityEditor> ended = editor("100", "红豆茶馆", false);
		ended.pause().stop().destroy();
		// The timer is read by reflection. A cancelled java.util.Timer throws
		// IllegalStateException on schedule, so the throw shows that destroy cancelled it.
		Timer timer = ReflectionHelpers.getField(ended.get(), "timer");
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}

	@Test
	public void threadTypesFromTheOnlineConfig() {
		// Waits for the startup fetch to store subfourmid, then removes it so the editor falls
		// back to the bundled list.
		assertTrue(waitFor(() -> App.hasSettingsKey("subfourmid"), 10000));
		App.getSettings().edit().remove("subfourmid").commit();
		assertEquals("bundled subforum.txt", List.of("闲聊", "求助", "分享"), types(editor("100", "红豆茶馆", false).get()));

		// The thread types for forum 100 are changed while holding Store.root's monitor.
		// getSubForumOnline then refetches them, and waitFor polls the settings until the new
		// types are stored.
		synchronized (Store.root()) {
			((Map) Store.root().get("threadtype")).put("othre_threadtype",
					List.of(Map.of("forumid", "100", "threadtype", List.of(List.of(31, "晒图"), List.of(32, "活动")))));
		}
		App.getSubForumOnline();
		assertTrue(waitFor(() -> App.getSettings().getString("subfourmid", "").contains("晒图"), 10000));
		assertEquals(List.of("晒图", "活动"), types(editor("100", "红豆茶馆", false).get()));
	}

	@Test
	public void submitRefusesBadTitleOrEmptyBody() {
		ActivityEditor e = editor("100", "红豆茶馆", false).get();
		EditText title = (EditText) e.findViewById(R.id.edit_title);
		int threads = Store.threads().size();
		// thirty is exactly 30 characters. An empty title and a 31-character title hit the title
		// limit; a 30-character title passes, so an empty body then hits the content limit.
		String thirty = "一二三四五六七八九十".repeat(3);
		Object[][] cases = { { "", "正文", R.string.edit_title_limit }, { thirty + "一", "正文", R.string.edit_title_limit },
				{ thirty, "", R.string.edit_content_limit } };
		for (Object[] c : cases) {
			title.setText((String) c[0]);
			body(e).setText((String) c[1]);
			int toasts = ShadowToast.shownToastCount();
			click(e, R.id.edit_submit);
			// Each refusal shows exactly one toast with the matching message and leaves edit_cover
			// hidden, so the editor stays usable.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(e.getString((Integer) c[2]), lastToast());
			assertFalse("still editable", e.findViewById(R.id.edit_cover).getVisibility() == View.VISIBLE);
		}
		assertEquals("nothing posted", threads, Store.threads().size());
		assertFalse(e.isFinishing());
	}

	@Test
	public void pictureLimitIsTenForAThreadFiveForAReply() throws Exception {
		File f = jpeg();
		for (boolean reply : new boolean[] { false, true }) {
			ActivityEditor e = editor(reply ? "21" : "100", "x", reply).get();
			body(e).requestFocus();
			// A new thread in forum 100 takes 10 pictures and a reply takes 5. The count is of
			// ImageViews with id upload_pic inside the edit box.
			int limit = reply ? 5 : 10;
			for (int i = 0; i < limit; i++) {
				assertTrue(pick(e, f));
			}
			assertEquals(limit, views(e.findViewById(R.id.edit_box), android.widget.ImageView.class).stream()
					.filter(v -> v.getId() == R.id.upload_pic).count());
			// One pick past the limit opens no picker and shows the edit_limit toast instead.
			assertFalse("no picker past the limit", pick(e, f));
			assertEquals(e.getString(R.string.edit_limit), lastToast());
		}
	}

	@Test
	public void tappedPictureUploadsWithProgressToTheFullSize() throws Exception {
		ActivityEditor e = editor("100", "红豆茶馆", false).get();
		body(e).requestFocus();
		assertTrue(pick(e, jpeg()));
		// The click target is the picture's parent, which also holds upload_tip.
		View pic = (View) e.findViewById(R.id.upload_pic).getParent();
		TextView tip = (TextView) pic.findViewById(R.id.upload_tip);
		List<String> tips = new ArrayList<String>();
		// The watcher records every tip text in order, so the progress steps can be checked after
		// the upload.
		tip.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				tips.add(s.toString());
			}
		});
		int uploads = Store.uploads().size();
		pic.performClick();
		assertTrue(waitFor(() -> tips.contains("上传成功"), 15000));
		// The step just before the success text must be 100%, showing that progress reached full
		// before completion. The tag then holds the uploaded full-size picture's URL.
		assertEquals(tips.toString(), "100%", tips.get(tips.size() - 2));
		assertEquals(uploads + 1, Store.uploads().size());
		assertTrue(pic.getTag().toString().startsWith("http://piccenter.lordelor.com.cn/p/"));
	}
}
