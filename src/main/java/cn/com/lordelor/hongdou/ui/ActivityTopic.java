/*
 * Shows one forum thread page by page, lets the user reply inline or in the editor screen, and
 * keeps a back-stack of threads opened from inside it. One shared HttpRequest carries every
 * network call, and requestFinished tells the replies apart by their event tag: thread pages,
 * quote text and posted replies. The fields index, count and curPage hold the paging state that
 * load, topicLoadOk and updateUI read and update in turn. Quoting is a two-step flow: the first
 * reply call fetches the quote text, and the response calls reply again to open the editor.
 */
package cn.com.lordelor.hongdou.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.brisarex.utils.TipUtils;
import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.adapter.TopicAdapter;
import cn.com.lordelor.hongdou.business.Statistics;
import cn.com.lordelor.hongdou.business.TopicMgr;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.constant.Face;
import cn.com.lordelor.hongdou.entity.AccountVo;
import cn.com.lordelor.hongdou.entity.QuoteTmpVo;
import cn.com.lordelor.hongdou.entity.TopicVo;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpDelegate;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.http.HttpResp;
import cn.com.lordelor.hongdou.ui.frm.FrmLoad;
import cn.com.lordelor.hongdou.view.EditTextExt;
import cn.com.lordelor.hongdou.view.FaceView;
import cn.sharesdk.framework.ShareSDK;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;

import java.util.LinkedList;
import java.util.Locale;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ActivityTopic extends ActivityBase implements HttpDelegate,
		View.OnFocusChangeListener, FaceView.IFacePickListener,
		TopicAdapter.QuoteClickListner {

	/**
	 * Request code for the login screen; a successful login continues straight into a quick reply.
	 */
	private static final int FLAG_LOGIN_REPLY = 9;
	/**
	 * Request code for the editor screen; its result may carry the thread's new last page.
	 */
	private static final int FLAG_REPLY = 11;

	/**
	 * Event tags stored on the shared request so requestFinished can tell which call a response
	 * belongs to.
	 */
	private static final String EVENT_VIEW = "view";
	private static final String EVENT_REPLY = "reply";
	private static final String EVENT_QUOTE = "quote";

	/**
	 * Page hint shown in the page box; for example, index 3 and count 7 give "3/7".
	 */
	private static final String PAGE_FORMAT = "%d/%d";

	/**
	 * Static, so it is shared by every instance; holds the thread ids left behind when a new
	 * thread arrives through onNewIntent.
	 */
	private static LinkedList<String> threadStack = new LinkedList<String>();

	private FragmentManager frm;
	private Intent loginIntent;
	private Intent replyIntent;
	private FrmLoad frmLoad;
	private HttpRequest request;
	private TopicMgr topicMgr;

	private boolean isDestroy;
	/**
	 * index is the page to load next, count is the total page count, and curPage is the last page
	 * that actually loaded; all are 1-based.
	 */
	private int index;
	private int count;
	private int curPage;
	private TopicAdapter adapter;
	/**
	 * Set after a successful reply so that the next updateUI scrolls to the bottom of the list.
	 */
	private boolean isReplyDone;
	/**
	 * True while only the original poster's posts are shown; load then adds that user's id to the
	 * request.
	 */
	private boolean isTa;
	private View headView;

	private TopicVo vo;
	private String threadId;
	/**
	 * quote holds fetched quote text and postId holds the post being quoted; reply clears both
	 * once the editor has been opened.
	 */
	private String quote;
	private String postId;

	@ViewInject(id = R.id.root)
	View root;

	@ViewInject(id = R.id.content_container)
	View nvView;

	@ViewInject(click = "btClick", id = R.id.content_pre)
	TextView prev;

	@ViewInject(click = "btClick", id = R.id.content_next_go)
	TextView nextgo;

	@ViewInject(click = "btClick", id = R.id.content_last)
	TextView last;

	@ViewInject(id = R.id.content_page)
	EditText page;

	@ViewInject(click = "btClick", id = R.id.content_reply)
	Button reply;

	@ViewInject(id = R.id.content_list)
	ListView mlist;

	@ViewInject(id = R.id.content_root)
	LinearLayout container;

	@ViewInject(id = R.id.facelv)
	FaceView faceList;

	@ViewInject(click = "btClick", id = R.id.facequick)
	ImageButton face;

	@ViewInject(id = R.id.reply_content)
	EditTextExt msg;

	@ViewInject(id = R.id.content_cover)
	View cover;

	@ViewInject(id = R.id.reply_container)
	View replyView;

	@ViewInject(click = "btClick", id = R.id.arrow_down)
	ImageButton dropdown;

	@ViewInject(click = "btClick", id = R.id.sendout)
	ImageButton sendout;

	@ViewInject(click = "btClick", id = R.id.advanced)
	ImageButton advanced;

	private TextView titleTv;
	private TextView hotTv;
	private TextView fourmTv;

	/**
	 * Shared click handler that the injected views name in their annotations; prev and last only
	 * move index, and load enforces the range.
	 */
	public void btClick(View view) {
		switch (view.getId()) {
		case R.id.content_pre:
			index--;
			load();
			break;

		case R.id.content_next_go:
			jumpPage();
			break;

		case R.id.content_last:
			index = count;
			load();
			break;
		case R.id.content_reply:
			reply(true);
			break;

		case R.id.arrow_down:
			replyViewShow(false);
			break;

		case R.id.advanced:
			replyViewShow(false);
			reply(false);
			break;

		case R.id.facequick:
			changeFaceView();
			break;
		case R.id.sendout:
			submitReply();
			break;
		}
	}

	/**
	 * Out-of-range requests send nothing. Above count, index goes back to the page on screen and a
	 * tip is shown. Below 1, index is set to 1 without a reload. Otherwise the loading cover is
	 * shown and the page is requested.
	 */
	@Override
	public void load() {
		if (index > count) {
			index = curPage;
			TipUtils.ShowShort(R.string.conten_request_outrang);
		} else if (index < 1) {
			index = 1;
		} else {
			frm.beginTransaction().show(frmLoad).commitAllowingStateLoss();
			// When isTa is false, the onlyuser argument is null.
			String url = String.format(
					"http://api.board.example/api/index.php?model=viewthread&ac=index&filter=yes&t=%s&page=%s&onlyuser=%s",
					threadId, String.valueOf(index),
					isTa ? vo.getPostuserid() : null);
			// The request object is shared, so every call resets its params, type, address and
			// event before it is sent.
			request.clearnParams();
			request.setType(0);
			request.setAddr(url);
			request.setEvent(EVENT_VIEW);
			request.setUmevent("Event_Request_Threads");
			HttpAsyn.getInstance().doRequest(request);
		}
	}

	/**
	 * Fetches the quote text for postId; the response sets quote and calls reply(false) again.
	 */
	private void getQuote() {
		String addr = String.format(
				"http://api.board.example/api/index.php?model=newreply&ac=quote&t=%s&p=%s",
				vo.getThreadid(), postId);
		request.clearnParams();
		request.setType(0);
		request.setAddr(addr);
		// The request is sent with the stored login cookies.
		request.setCookie(App.getCookies());
		request.setEvent(EVENT_QUOTE);
		request.setUmevent("Event_Request_Quote");
		HttpAsyn.getInstance().doRequest(request);
	}

	/**
	 * Hides the reply panel and sends the message as a POST (type 1). The text is kept, so after a
	 * failure requestFinished can reopen the panel with the draft still in it.
	 */
	private void submitReply() {
		String content = msg.getText().toString();
		if (TextUtils.isEmpty(content)) {
			TipUtils.ShowShort(R.string.conten_noreply);
		} else {
			replyViewShow(false);
			TipUtils.ShowShort(R.string.conten_replying);
			AccountVo account = App.getAccount();
			request.setType(1);
			request.setEvent(EVENT_REPLY);
			request.setAddr("http://api.board.example/api/index.php?model=newreply");
			request.clearnParams();
			request.addParam("ac", "postreply");
			request.addParam("threadid", vo.getThreadid());
			request.addParam("message", content);
			// The cookie is built from the signed-in account's two SSO values, joined by ";".
			request.setCookie(account.getSso_auth() + ";"
					+ account.getSso_client());
			request.setUmevent("Event_Reply_Threads");
			HttpAsyn.getInstance().doRequest(request);
		}
	}

	/**
	 * Opens the editor for a new post in this thread's forum; it does nothing until a page has
	 * loaded.
	 */
	private void newpost() {
		if (vo != null) {
			Intent postIntent = new Intent(this, ActivityEditor.class);
			postIntent.putExtra("reply", false);
			postIntent.putExtra("fourmNm", vo.getForumtitle());
			postIntent.putExtra("fourmId", vo.getForumid());
			postIntent.putExtra("takephoto", false);
			startActivity(postIntent);
		}
	}

	@Override
	public void requestFinished(HttpRequest httpRequest) {
		// Skips responses that arrive after onDestroy, since they would update views that are
		// gone.
		if (!isDestroy) {
			HttpResp response = httpRequest.getResponse();
			String return_code = response.valueForKey("error_code");
			String return_msg = response.valueForKey("error_msg");
			String event = httpRequest.getEvent();
			String res = response.valueForKey("results");
			if (Const.RETURNCODE_SUCCESS.equals(return_code)) {
				if (EVENT_VIEW.equals(event)) {
					vo = JSON.parseObject(res, TopicVo.class);
					if (vo != null) {
						topicLoadOk();
					} else {
						frmLoad.onLoadFailed();
					}
				} else if (EVENT_QUOTE.equals(event)) {
					QuoteTmpVo quoteVo = JSON.parseObject(res, QuoteTmpVo.class);
					quote = quoteVo.getQuote_text();
					reply(false);
				} else if (EVENT_REPLY.equals(event)) {
					Statistics.getInst().countReplyOK();
					msg.setText(null);
					isReplyDone = true;
					String last = response.valueForKey("lastpage");
					if (!TextUtils.isEmpty(last) && !isTa) {
						// After a reply, the server's last page becomes both the target page and
						// the page count, so load passes its range check and shows the new post.
						// This is skipped in isTa mode.
						index = Integer.valueOf(last);
						count = index;
						load();
					}
				}
			} else {
				TipUtils.ShowShort(return_msg);
				// A failed reply reopens the panel with the draft still there; a failed page load
				// shows the failure state on the cover.
				if (EVENT_REPLY.equals(event)) {
					replyViewShow(true);
				} else if (EVENT_VIEW.equals(event)) {
					frmLoad.onLoadFailed();
				}
			}
		}
	}

	/**
	 * Handles a thread opened from inside this screen. A different id pushes the current one onto
	 * threadStack. When jumpToPrevThread re-opens a popped id, threadId already equals it, so
	 * nothing is pushed again.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String newThreadId = intent.getStringExtra("threadId");
		if (!newThreadId.equals(threadId)) {
			threadStack.push(threadId);
			threadId = newThreadId;
		}
		if (replyView.getVisibility() == View.VISIBLE) {
			replyViewShow(false);
		}
		setIntent(intent);
		// initData resets paging and isTa for the new thread, and the menu is invalidated so the
		// only-poster title is rebuilt.
		initData();
		supportInvalidateOptionsMenu();
		load();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		// Views must be injected before initView uses them, and initView must attach frmLoad
		// before load shows it.
		FinalActivity.initInjectedView(this);
		frmLoad = new FrmLoad();
		request = new HttpRequest();
		request.setDelegate(this);
		topicMgr = new TopicMgr(context);
		frm = getSupportFragmentManager();
		initData();
		initView();
		load();
	}

	@Override
	public void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}

	/**
	 * Resets per-thread state to page 1 of 1 and reads the thread id from the current intent.
	 */
	private void initData() {
		Intent intent = getIntent();
		index = 1;
		count = 1;
		curPage = 1;
		isDestroy = false;
		isReplyDone = false;
		isTa = false;
		threadId = intent.getStringExtra("threadId");
		loginIntent = new Intent(context, ActivityLogin.class);
		replyIntent = new Intent(context, ActivityEditor.class);
	}

	private void initView() {
		View head = LayoutInflater.from(this).inflate(
				R.layout.header_thread, null);
		headView = head.findViewById(R.id.container);
		hotTv = (TextView) head.findViewById(R.id.reply);
		fourmTv = (TextView) head.findViewById(R.id.fourm);
		titleTv = (TextView) head.findViewById(R.id.txt_title);
		adapter = new TopicAdapter(this);
		adapter.setOnQuoteClickListener(this);
		page.setHintTextColor(Color.RED);

		// The thread header is a non-selectable list header, so list position 0 is the header.
		mlist.addHeaderView(head, null, false);
		mlist.setAdapter(adapter);

		faceList.setOnFacePickListener(this);

		page.setOnFocusChangeListener(this);

		root.setBackgroundColor(Mode.Color_Ac_Bg);
		titleTv.setTextColor(Mode.Color_Tx_Main);
		hotTv.setTextColor(Mode.Color_Tx_Sub);
		fourmTv.setTextColor(Mode.Color_Tx_Sub);

		// The loading fragment sits in the cover container; load shows it and updateUI hides it.
		frm.beginTransaction().replace(R.id.content_cover, frmLoad).commit();
		actionBar.setTitle("帖子正文");
		actionBar.show();
		setupUI(root);
	}

	/**
	 * Swaps the paging bar and the reply panel with paired slide animations, and always closes the
	 * face picker.
	 */
	private void replyViewShow(boolean isShow) {
		Animation animShow = AnimationUtils.loadAnimation(this,
				isShow ? R.anim.push_left_in : R.anim.push_right_out);
		Animation animHide = AnimationUtils.loadAnimation(this,
				isShow ? R.anim.push_left_out : R.anim.push_right_in);
		nvView.startAnimation(animHide);
		replyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
		replyView.startAnimation(animShow);
		faceList.setVisibility(View.GONE);
	}

	private void changeFaceView() {
		if (faceList.getVisibility() == View.GONE) {
			faceList.setVisibility(View.VISIBLE);
		} else {
			faceList.setVisibility(View.GONE);
		}
	}

	/**
	 * Records the view and builds the topic. It then trusts the page that came back (curPage =
	 * index) and takes count from the response, falling back to 1 if the page count is not a
	 * number.
	 */
	private void topicLoadOk() {
		Statistics.getInst().countTopicViewOK(vo);
		if (!isDestroy) {
			topicMgr.buildTopic(vo);
			curPage = index;
			try {
				count = Integer.valueOf(vo.getPagecount());
			} catch (NumberFormatException e) {
				count = 1;
			}
			updateUI();
			// Cleared once updateUI has scrolled to the new reply.
			isReplyDone = false;
		}
	}

	private void updateUI() {
		titleTv.setText(vo.getThreadtitle());
		fourmTv.setText("来自: " + vo.getForumtitle());
		hotTv.setText("热度: " + vo.getReplycount() + "/" + vo.getViews());
		adapter.setList(vo.getPosts());
		headView.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		// With isReplyDone set, the list jumps to its last row, where the new reply is; otherwise
		// it goes to the top.
		mlist.setSelection(isReplyDone ? adapter.getCount() - 1 : 0);
		String content = String.format(Locale.getDefault(), PAGE_FORMAT, index,
				count);
		page.setHint(content);
		frm.beginTransaction().hide(frmLoad).commitAllowingStateLoss();
	}

	/**
	 * A typed page of fewer than 10 digits that does not exceed count becomes the target, then the
	 * box is cleared. An empty box means next page. For example, typing "0" sets index 0, which
	 * load turns into 1 without a request.
	 */
	private void jumpPage() {
		String input = page.getText().toString();
		if (!TextUtils.isEmpty(input)) {
			if (input.length() < 10 && Integer.valueOf(input) <= count) {
				index = Integer.valueOf(input);
			}
			page.setText(null);
		} else {
			index++;
		}
		load();
	}

	/**
	 * Pops the previous thread and restarts this screen with it. Returns false when the stack is
	 * empty, so the caller finishes instead.
	 */
	private boolean jumpToPrevThread() {
		boolean jumped = true;
		if (threadStack.size() != 0) {
			threadId = threadStack.pop();
			Intent mTothread = new Intent(this, ActivityTopic.class);
			mTothread.putExtra("threadId", threadId);
			startActivity(mTothread);
		} else {
			jumped = false;
		}
		return jumped;
	}

	/**
	 * With no account it asks for a login first. Without a quoted post it opens either the inline
	 * panel (quick reply) or the editor. With a quoted post it first fetches the quote, then opens
	 * the editor on the second call.
	 */
	private void reply(boolean isQuickReply) {
		AccountVo account = App.getAccount();
		if (account == null) {
			startActivityForResult(loginIntent, FLAG_LOGIN_REPLY);
		} else if (vo == null) {
			TipUtils.ShowShort(R.string.error_unknown);
		} else {
			replyIntent.putExtra("title", vo.getThreadtitle());
			replyIntent.putExtra("fourmNm", vo.getForumtitle());
			replyIntent.putExtra("threadId", vo.getThreadid());
			replyIntent.putExtra("fourmId", vo.getForumid());
			replyIntent.putExtra("reply", true);
			if (TextUtils.isEmpty(postId)) {
				if (!isQuickReply) {
					startActivityForResult(replyIntent, FLAG_REPLY);
				} else {
					replyViewShow(true);
				}
			} else {
				if (TextUtils.isEmpty(quote)) {
					getQuote();
				} else {
					// 在这里就处理quote的引用样式
					try {
						// The quote is split on its brackets. For example, "[quote=u1]hi[/quote]"
						// gives quoteFrom "u1" (after "=" up to the first "]") and quoteMsg "hi"
						// (after the first "]" up to the last "[").
						String quoteFrom = quote.substring(
								quote.indexOf("=") + 1, quote.indexOf("]"));
						String quoteMsg = quote.substring(
								quote.indexOf("]") + 1, quote.lastIndexOf("["));
						replyIntent.putExtra("quote", quote);
						replyIntent.putExtra("quotenm", quoteFrom);
						replyIntent.putExtra("quoteinfo", quoteMsg);
						startActivityForResult(replyIntent, FLAG_REPLY);
						// Clearing both values here makes the next reply an ordinary one unless
						// another quote is clicked. On a parse error they are kept.
						postId = null;
						quote = null;
					} catch (IndexOutOfBoundsException e) {
						TipUtils.ShowShort(R.string.error_unknown);
					}
				}
			}
		}
	}

	/**
	 * Shares the thread's web address, using the first image in the posts with "small" in its
	 * address replaced by "middle".
	 */
	private void showShare(boolean silent) {
		if (vo != null) {
			String addr = String.format(
					"http://www.board.example/viewthread-%s.html",
					vo.getThreadid());
			String imgAddr = adapter.getFirstImage().replace("small", "middle");
			Utils.share(this, vo.getThreadtitle(), vo.getThreadtitle(), null,
					imgAddr, addr);
		}
	}

	@Override
	public void pick(int resId) {
		// The face is inserted at four fifths of its natural size; for example, 40x40 becomes
		// 32x32.
		Drawable face = getResources().getDrawable(resId);
		face.setBounds(0, 0, face.getIntrinsicWidth() * 4 / 5,
				face.getIntrinsicHeight() * 4 / 5);
		String mark = Face.FaceId4Tag.get(resId);
		msg.insertDrawable(face, mark);
	}

	/**
	 * Records which post to quote and starts the two-step quote flow in reply.
	 */
	@Override
	public void onQuoteClicked(String postid) {
		postId = postid;
		reply(false);
	}

	/**
	 * While the page box has focus, prev is hidden but keeps its space, last is removed, and the
	 * next button turns into "go" for jumpPage.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		prev.setVisibility(hasFocus ? View.INVISIBLE : View.VISIBLE);
		last.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
		nextgo.setText(hasFocus ? R.string.conten_go : R.string.conten_next);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FLAG_LOGIN_REPLY && resultCode == Activity.RESULT_OK) {
			reply(true);
		}

		// The editor's lastpage extra sets both index and count, as in requestFinished.
		// isReplyDone is set right after load sends the request, before its response reaches
		// updateUI. A missing or non-numeric extra leaves paging unchanged.
		if (requestCode == FLAG_REPLY && resultCode == Activity.RESULT_OK) {
			if (!isTa) {
				String lastPage = data.getStringExtra("lastpage");
				try {
					index = Integer.valueOf(lastPage);
					count = index;
					load();
					isReplyDone = true;
				} catch (NumberFormatException e) {
					// ignore
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean handled = true;
		switch (id) {
		// Up goes back through threadStack first and returns without calling super. Once the stack
		// is empty it finishes, and the item still falls through to super.
		case android.R.id.home:
			if (!jumpToPrevThread()) {
				finish();
			} else {
				return handled;
			}
			break;

		case R.id.refresh:
			load();
			break;

		case R.id.shared:
			ShareSDK.initSDK(this);
			showShare(true);
			break;

		case R.id.collect:
			TipUtils.ShowShort(R.string.error_develping);
			break;

		case R.id.newpost:
			newpost();
			break;

		// Toggles between all posts and the original poster's posts, restarting at page 1. It
		// needs a loaded page with a poster id.
		case R.id.onlyall:
			if (vo != null && !TextUtils.isEmpty(vo.getPostuserid())) {
				isTa = !isTa;
				item.setTitle(isTa ? R.string.menu_allonly : R.string.menu_onlyall);
				index = 1;
				load();
			} else {
				TipUtils.ShowShort(R.string.content_tip_refresh);
			}
			break;
		case R.id.copyurl:
			Utils.copyUrl(this, String.format(
					"http://www.board.example/viewthread-%s.html", threadId));
			break;

		default:
			break;
		}
		handled = super.onOptionsItemSelected(item);
		return handled;
	}

	/**
	 * Back follows the same thread stack as the Up button: pop and re-open while entries remain,
	 * otherwise finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!jumpToPrevThread()) {
				finish();
			} else {
				return handled;
			}
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_content, menu);
		return true;
	}

	/**
	 * Walks the whole view tree once from root.
	 */
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Moves focus onto a button (reply, or sendout if reply cannot take focus) so
					// that the page box or the message box loses focus before the keyboard is
					// hidden.
					if (!reply.requestFocus()) {
						sendout.requestFocus();
					}
					Utils.hideSoftKeyboard((Activity) context);
					// Returning false leaves the touch unconsumed, so the touched view still gets
					// its normal clicks and scrolling.
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}
}
