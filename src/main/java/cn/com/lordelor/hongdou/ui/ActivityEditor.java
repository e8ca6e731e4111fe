/*
 * Screen for writing a new forum thread or a reply, with text, images and faces in an EditBox and
 * the draft kept in the draft database. onCreate reads the intent, builds the views and sub-forum
 * radio buttons, restores or creates the draft, and starts a timer that autosaves it. Submitting
 * first validates the title and content, then has the EditBox upload its images; its callbacks
 * report progress and, once uploads are done, load() posts the text. requestFinished either
 * deletes the draft and leaves, or unlocks the editor for another try. Back and home go through
 * leave(), which exits at once only when nothing was written.
 */
package cn.com.lordelor.hongdou.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brisarex.utils.BitmapUtils;
import cn.com.brisarex.utils.LogcatUtils;
import cn.com.brisarex.utils.NetworkUtils;
import cn.com.brisarex.utils.TipUtils;
import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.business.Statistics;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.DraftVo;
import cn.com.lordelor.hongdou.entity.QuoteRestorVo;
import cn.com.lordelor.hongdou.entity.RestorVo;
import cn.com.lordelor.hongdou.entity.RestoreContent;
import cn.com.lordelor.hongdou.entity.SubForumVo;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpDelegate;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.http.HttpResp;
import cn.com.lordelor.hongdou.view.EditBox;
import cn.com.lordelor.hongdou.view.FaceView;

import com.actionbarsherlock.view.MenuItem;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Acts as the EditBox upload listener and as the HTTP delegate, so the submit flow runs through
 * callbacks on this instance.
 */
public class ActivityEditor extends ActivityBase implements EditBox.OnImageUploadListener, HttpDelegate {

	@ViewInject(id = R.id.edit_title)
	EditText title;

	@ViewInject(id = R.id.scrollView)
	HorizontalScrollView scrollView;

	@ViewInject(id = R.id.radioGroup)
	RadioGroup radiogp;

	@ViewInject(id = R.id.edit_box)
	EditBox editbox;

	@ViewInject(id = R.id.progresstip)
	TextView tip;

	@ViewInject(click = "btClick", id = R.id.edit_photo)
	ImageButton photo;

	@ViewInject(click = "btClick", id = R.id.edit_face)
	ImageButton face;

	@ViewInject(click = "btClick", id = R.id.edit_camera)
	ImageButton camera;

	@ViewInject(click = "btClick", id = R.id.edit_exit)
	Button exit;

	@ViewInject(click = "btClick", id = R.id.edit_submit)
	Button submit;

	@ViewInject(click = "btClick", id = R.id.edit_cover)
	View cover;

	@ViewInject(click = "btClick", id = R.id.edit_keep)
	Button keepSubmit;

	@ViewInject(click = "btClick", id = R.id.edit_save)
	Button saveDraft;

	@ViewInject(click = "btClick", id = R.id.edit_choose)
	Button choose;

	@ViewInject(id = R.id.quote_name)
	TextView quoteNm;

	@ViewInject(id = R.id.quote_msg)
	TextView quoteInfo;

	@ViewInject(id = R.id.edit_quote)
	View quoteV;

	@ViewInject(id = R.id.edit_tools)
	View tools;

	@ViewInject(id = R.id.ctrlbox)
	View ctrlBox;

	@ViewInject(id = R.id.progressbox)
	View progressBox;


	/**
	 * The launching intent, kept so a successful reply can return it with the last page added as
	 * the result.
	 */
	private Intent inIntent;
	private Animation animShow;

	/**
	 * True when replying: the title is locked, the forum chooser is hidden, sub-forum buttons are
	 * skipped and the image limit is 5 instead of 10.
	 */
	private boolean isReply;
	private boolean isTakephoto;
	/**
	 * Set once submit() starts uploads and cleared only on a failed post; while true, keep() and
	 * leave() keep the progress panel visible.
	 */
	private boolean isSubmiting;

	private String mTitle, quote, threadId, forumId, forumNm, subid;
	private String quoteFrom, quoteMsg, unhandlePath;
	private ArrayList<ArrayList<Object>> subidList;
	private FaceView faceList;
	private PopupWindow popView;
	private String content;

	/**
	 * Time of the last timer save; 0 for a restored draft, so the first timer tick may save at
	 * once.
	 */
	private  long saveTime  = 0;

	private DraftVo draft;
	/**
	 * -1 means no stored draft yet; otherwise the row restoreDraft loads.
	 */
	private int draftId = -1;


	private final Timer timer = new Timer();

	private TimerTask timerTask;
	private static float Font_Size = 16f;

	// 标记常量
	private static final int FLAG_FROM_IMG = 5;
	private static final int FLAG_FROM_CAMERA = 6;
	private static final int FLAG_FROM_FOURM = 8;


	public static final String TIP_UPLOAD_ING = "张图片等待上传";
	public static final String TIP_UPLOAD_SUC = "1张图片上传成功";
	public static final String TIP_UPLOAD_FAILE = "1张图片上传失败";
	public static final String TIP_SUBMIT_ING = "帖子正在提交。。。";
	public static final String TIP_SUBMIT_FAILE = "帖子提交失败,请重试";
	static final String TAG = "ActivityEditor";

	/**
	 * Static, so a recreated instance still holds the name of the photo being taken; onCreate then
	 * skips a second camera launch and onActivityResult can rebuild the file path.
	 */
	private static String ImageFileName = null;

	/**
	 * Set in initData to 5 for replies and 10 for new threads; the pickers refuse a new image once
	 * the EditBox holds exactly this many.
	 */
	private static int ImgLimit;

	final RadioGroup.OnCheckedChangeListener subListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// checkedId is the index buildSubView gave each button as its id, so it selects the
			// matching [id, typename] pair; e.g. for [[12,"A"],[15,"B"]], checking the second
			// button sets subid to "15".
			subid = subidList.get(checkedId).get(0).toString();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 保存Draft id
		outState.putInt("draftid", draft.getId());
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onResume() {
		super.onResume();
		displayImage();
	}

	@Override
	public void onPause() {
		super.onPause();
		saveToDraft();
	}

	@Override
	public void onDestroy() {
		// However the screen ends, the autosave timer stops with it.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// 恢复 Draft id ：本次正在编写的稿件
		if (savedState != null) {
			// Must come before initData, which uses this value as the fallback for the intent
			// extra.
			draftId = savedState.getInt("draftid");
		}
		setContentView(R.layout.activity_edit);
		// Fills the @ViewInject fields and wires their clicks to btClick, so every later step can
		// use the views.
		FinalActivity.initInjectedView(this);
		initData();
		initView();
		buildSubView();
		restoreDraft();
		// timerTask is built in initData, so scheduling must follow it; the first tick comes after
		// 5 s, then every 20 s.
		timer.schedule(timerTask, 5 * 1000, 20 * 1000);
		if (isTakephoto && TextUtils.isEmpty(ImageFileName)) {
			goToCamera();
		}

	}

	/*
	 * 显示图片
	 */
	private void displayImage() {
		List<ImageView> imvs = editbox.getImgview();

		for (ImageView imv : imvs) {
			// Each image view's tag holds the string passed to display, and this runs on every
			// resume.
			HD.FB.display(imv, imv.getTag().toString());
		}

		// Posted so the scroll to the bottom runs after the view has laid out its content.
		editbox.post(new Runnable() {

			@Override
			public void run() {
				editbox.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});


	}

	/*
	 * 从保存的Draft 中恢复内容。包括图片及文字
	 * 有未处理的图片，也会插入至编辑框
	 * 
	 */
	private void restoreDraft() {

		if (draftId != -1) {
			draft = HD.FDraftdb.findById(draftId, DraftVo.class);
			// The draft's json holds a RestorVo written by saveToDraft, so parts come back in
			// their original order.
			RestorVo rvo = JSON.parseObject(draft.getJson(), RestorVo.class);
			List<RestoreContent> rcList = rvo.getContent();

			for (Iterator iterator = rcList.iterator(); iterator.hasNext();) {
				RestoreContent rc = (RestoreContent) iterator.next();
				// Type 1 marks text; any other type is treated as an image path.
				if (rc.getType() == 1) {
					// text
					editbox.insertText(rc.getContent());
				}
				else {
					// image
					editbox.insertImage(rc.getContent());
				}
			}
			// An image that handleImage could not insert earlier is added after the saved parts,
			// and the path is then cleared so it is inserted once.
			if (!TextUtils.isEmpty(unhandlePath)) {
				editbox.insertImage(unhandlePath);
				unhandlePath = null;
			}

		}
		else {
			// A new draft is stored at once so the instance has a row that later saves update
			// instead of inserting again.
			draft = new DraftVo();
			saveToDraft();	//草稿保存时会创建id
			saveTime = System.currentTimeMillis();

		}

	}

	/**
	 * 保存到草稿箱
	 */
	private void saveToDraft() {
		LogcatUtils.e(TAG, "正在临时保存帖子！");

		// Produces a short month-day hour:minute stamp, e.g. "03-07 14:05", stored as the draft
		// date.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");

		String t = title.getText().toString();
		ArrayList<RestoreContent> rcList = editbox.getContent();
		RestorVo rvo = new RestorVo();
		QuoteRestorVo qu = new QuoteRestorVo();
		qu.setQuotefrom(quoteFrom);
		qu.setQuotemsg(quoteMsg);
		qu.setQuotesend(quote);

		rvo.setContent(rcList);
		rvo.setTitle(t);
		rvo.setQuote(qu);

		draft.setUserid(App.getAccount().getUid());
		draft.setDate(formatter.format(System.currentTimeMillis()));
		draft.setJson(JSON.toJSONString(rvo));
		draft.setThreadid(threadId);
		draft.setForumid(forumId);
		draft.setForumnm(forumNm);
		draft.setTitle(title.getText().toString());
		draft.setQuote(quote);

		// An id of -1 means the draft has no row yet, so saveBindId inserts it; any other id is an
		// update.
		if (draft.getId() == -1) {
			HD.FDraftdb.saveBindId(draft);

		}
		else {
			HD.FDraftdb.update(draft);
		}

	}

	public void showCtrlPanel(boolean showCtrl, boolean showProgress) {
		progressBox.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);

		// The show animation plays only when the panel goes from hidden to shown, not when it is
		// already visible.
		if ((ctrlBox.getVisibility() != View.VISIBLE) && showCtrl) {
			ctrlBox.startAnimation(animShow);
		}
		ctrlBox.setVisibility(showCtrl ? View.VISIBLE : View.INVISIBLE);

	}


	/*
	 * 输入控制。
	 */
	public void inputControl(boolean canInput) {

		// The cover is a clickable view that blocks editing while visible; tapping it reopens the
		// control panel through btClick.
		cover.setVisibility(canInput ? View.GONE : View.VISIBLE);

	}


	private boolean checkSubmitContition() {
		boolean ok = false;
		String tt = title.getText().toString();
		ArrayList<RestoreContent> rcList = editbox.getContent();
		// Both kinds need a non-empty title, but only new threads are held to 30 characters, since
		// a reply's title comes from the intent and cannot be edited.
		if (TextUtils.isEmpty(tt) || (!isReply && tt.length() > 30)) {
			TipUtils.ShowShort(R.string.edit_title_limit);
		}
		else {
			if (rcList.size() == 0) {
				TipUtils.ShowShort(R.string.edit_content_limit);
			}
			else {
				ok = true;
			}
		}

		return ok;
	}

	private void submit() {
		if (checkSubmitContition()) {
			isSubmiting = true;
			inputControl(false);
			showCtrlPanel(false, true);
			// Posting waits for the EditBox upload callbacks; load() is reached only through
			// onUploadDone.
			editbox.startUpload();
		}
	}

	private void keep() {
		// While a submit is in flight the input stays blocked and only the control panel is
		// hidden.
		if (isSubmiting) {
			showCtrlPanel(false, true);
		} else {
			inputControl(true);
			showCtrlPanel(false, false);
		}

	}

	/**显示表情 ***/
	private void dropDown() {
		int[] location = new int[2];
		tools.getLocationOnScreen(location);

		if (popView != null) {
			if (!popView.isShowing()) {
				popView.showAtLocation(tools, Gravity.NO_GRAVITY, location[0], location[1]);

			} else {
				popView.dismiss();
			}

		} else {
			// Built on first use with the toolbar's height and shown at the toolbar's screen
			// position; later calls toggle it between shown and dismissed.
			popView = new PopupWindow(faceList, LayoutParams.FILL_PARENT, tools.getHeight(), true);
			popView.setFocusable(true);
			popView.setOutsideTouchable(true);
			popView.setBackgroundDrawable(getResources().getDrawable(R.color.gray));
			popView.showAtLocation(tools, Gravity.NO_GRAVITY, location[0], location[1]);
		}

	}


	/**
	 * 进入摄像头
	 *
	 */
	private void goToCamera() {

		if (editbox.getImageCount() == ImgLimit) {
			TipUtils.ShowLong(R.string.edit_limit);
		}
		else {
			String state = Environment.getExternalStorageState();

			// Any failure path below, an unmounted card or no camera app
			// (ActivityNotFoundException), ends at the same storage error tip.
			if (state.equals(Environment.MEDIA_MOUNTED)) {

				try {

					if (Utils.getPicturesDir() == null) {
						TipUtils.ShowLong(R.string.error_sdcard);
						return;
					}

					// The name uses the current time in milliseconds, e.g. "HD_1700000000000.jpg",
					// so each photo gets a distinct file.
					ImageFileName = "HD_" + String.valueOf(new Date().getTime()) + ".jpg";
					LogcatUtils.e(TAG, "file name : "+ImageFileName);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File f = new File(Utils.getPicturesDir(), ImageFileName);

					intent.putExtra("orientation", 0);
					// The camera writes the full image to this file instead of returning it in the
					// result intent, which is why the result handler rebuilds the path from
					// ImageFileName.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
					startActivityForResult(intent, FLAG_FROM_CAMERA);
					return;
				} catch (ActivityNotFoundException ainfe) {
				}
			}

			TipUtils.ShowLong(R.string.error_sdcard);
		}

	}


	/**
	 *
	 * 进入相册
	 */
	private void goToPhoto() {

		if (editbox.getImageCount() == ImgLimit) {
			TipUtils.ShowLong(R.string.edit_limit);
		}
		else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, FLAG_FROM_IMG);
		}

	}

	private void goToFourm() {
		Intent toFourm = new Intent(this, ActivityFourm.class);

		startActivityForResult(toFourm, FLAG_FROM_FOURM);

	}




	/*
	 * 保存并退出
	 */
	private void saveAndExit() {
		// Uploads are stopped before saving so the draft records the content as it stands.
		editbox.stopUpload();
		saveToDraft();
		finish();
		timer.cancel();	//不要忘记停掉Timer
		ImageFileName = null;	//清空字符
	}

	private void justExit() {
		editbox.stopUpload();
		// Leaving without saving removes the draft row, the same exit used after a successful
		// post.
		HD.FDraftdb.delete(draft);
		finish();
		timer.cancel();
		ImageFileName = null;
	}

	/*
	 * 处理版块选择、相册及拍照回传
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == FLAG_FROM_FOURM) && (resultCode == RESULT_OK)) {
			forumNm = data.getStringExtra("fourmNm");
			forumId = data.getStringExtra("fourmId");
			choose.setText(forumNm);
			// A new forum can have different sub-forum types, so the radio buttons are rebuilt.
			buildSubView();
		}

		if ((requestCode == FLAG_FROM_IMG) && (resultCode == RESULT_OK)) {
			if (data != null) {
				Uri uri = data.getData();
				String path = Utils.getImagePathByUri(this, uri);
				if (!TextUtils.isEmpty(path)) {
					handleImage(path);
					// Returning skips the error tip below; it shows only when no intent came back
					// or no path could be resolved.
					return;
				}

			}
			TipUtils.ShowShort(R.string.edit_picerror_hint);
		}

		if (requestCode == FLAG_FROM_CAMERA && resultCode == RESULT_OK) {
			LogcatUtils.e(TAG, "onActivityResult FLAG_FROM_CAMERA");
			File f = new File(Utils.getPicturesDir(), ImageFileName);
			// Registers the new photo with the gallery before it is compressed and inserted.
			Utils.galleryAddPic(this, f);
			handleImage(f.getAbsolutePath());
		}

	}

	/**
	 * @param path
	 *            将图片重新压缩并插入文本框。如果EditBox未创建完毕或压缩失败，则暂存原路径
	 */
	private void handleImage(String path) {
		String dir = App.getScreenshotDir().getAbsolutePath();
		// Compresses into the screenshot directory, passing whether the current network is Wi-Fi;
		// an empty result means compression failed.
		String destPath = BitmapUtils.cropImage(path, NetworkUtils.getNetType(this) == ConnectivityManager.TYPE_WIFI, dir);

		if ((editbox != null) && (!TextUtils.isEmpty(destPath))) {
			editbox.insertImage(destPath);
		}
		else {
			// Keeps the original path so restoreDraft can insert it, which happens only on its
			// stored-draft branch.
			unhandlePath = path;
		}

	}

	/**
	 * @param mainid
	 * @return null || ArrayList< [id,typename] >
	 */
	private ArrayList<ArrayList<Object>> getSubFourmid(String mainid) {
		ArrayList<ArrayList<Object>> subid = null;
		SubForumVo vo = App.getSubForum();

		if (vo != null) {
			ArrayList<SubForumVo.SubOtherForumVo> sublist = vo.getOthre_threadtype();

			for (SubForumVo.SubOtherForumVo subvo : sublist) {

				// Forum ids are compared as strings, and the first match wins; null comes back
				// when there is no sub-forum data or no match.
				if (mainid.equals(String.valueOf(subvo.getForumid()))) {
					subid = subvo.getThreadtype();
					break;
				}
			}
		}

		return subid;
	}

	public void btClick(View v) {

		switch (v.getId()) {

		case R.id.edit_camera:
			goToCamera();
			break;
		case R.id.edit_photo:
			goToPhoto();
			break;
		case R.id.edit_face:
			dropDown();
			break;
		case R.id.edit_choose:
			goToFourm();
			break;
		case R.id.edit_submit:
			// The network is checked before validation, so no upload starts while offline.
			if (!NetworkUtils.checkNetState(this)) {
				TipUtils.ShowShort(R.string.error_unknown);
			} else {
				submit();
			}

			break;
		case R.id.edit_cover:
			// Reopens the control panel while keeping the progress bar as it was.
			showCtrlPanel(true, progressBox.getVisibility() == View.VISIBLE);
			break;

		case R.id.edit_keep:
			keep();
			break;
		case R.id.edit_save:
			saveAndExit();
			break;
		case R.id.edit_exit:
			justExit();
			break;
		default:
			break;

		}
	}

	private void initData() {

		inIntent = getIntent();
		isTakephoto = inIntent.getBooleanExtra("takephoto", false);
		isReply = inIntent.getBooleanExtra("reply", false);
		mTitle = inIntent.getStringExtra("title");
		quote = inIntent.getStringExtra("quote");
		quoteFrom = inIntent.getStringExtra("quotenm");
		quoteMsg = inIntent.getStringExtra("quoteinfo");

		forumNm = inIntent.getStringExtra("fourmNm");
		forumId = inIntent.getStringExtra("fourmId");
		threadId = inIntent.getStringExtra("threadId");

		// The saved-state value read in onCreate is only a default; a draftid extra in the intent
		// takes precedence.
		draftId = inIntent.getIntExtra("draftid", draftId);
		animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);

		ImgLimit = isReply ? 5 : 10;
		setTitle(R.string.edit_title);
		timerTask = new TimerTask() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// The views are read and the draft saved on the main thread, as onPause does.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int size = editbox.getContent().size();
						String tt = title.getText().toString();
						// Nothing is autosaved while empty: a reply with no content, or a thread
						// with neither title nor content.
						if (isReply && size == 0) {
							return;
						}
						if (!isReply && TextUtils.isEmpty(tt) && size == 0) {
							return;

						}
						// Saves at most once per 20 s; e.g. a new draft stored at 0 s skips the 5
						// s tick (5000 < 20000) and saves on the 25 s tick.
						if ((System.currentTimeMillis() - saveTime) >= 20*1000) {
							saveToDraft();
							saveTime = System.currentTimeMillis();
						}
					}
				});

			}
		};

	}

	private void initView() {
		actionBar.show();
		faceList = new FaceView(this);

		cover.setVisibility(View.GONE);
		ctrlBox.setVisibility(View.GONE);
		progressBox.setVisibility(View.GONE);
		editbox.setFaceView(faceList);
		editbox.setTextSize(Font_Size);
		editbox.setUploadListener(this);

		choose.setText(forumNm);
		choose.setVisibility(isReply ? View.INVISIBLE : View.VISIBLE);
		title.setText(mTitle);

		// Reply titles come from the intent and cannot be edited.
		title.setEnabled(!isReply);
		title.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				title.setHint(hasFocus ? "" : getString(R.string.edit_title_hint));
				// Face, camera and photo buttons insert into the EditBox, so they are disabled
				// while the title has focus.
				face.setEnabled(!hasFocus);
				camera.setEnabled(!hasFocus);
				photo.setEnabled(!hasFocus);


			}
		});

		if (!TextUtils.isEmpty(quote)) {
			quoteV.setVisibility(View.VISIBLE);
			quoteNm.setText(quoteFrom);
			quoteInfo.setText(quoteMsg);
		}

	}

	/*
	 * 删除旧的子版块View并重新生成
	 */
	private void buildSubView() {
		if (!isReply) {
			subidList = getSubFourmid(forumId);
			// remove old views
			radiogp.setOnCheckedChangeListener(null);
			radiogp.removeAllViews();
			subid = null;
			int index = 0;

			if ((subidList != null) && (subidList.size() != 0)) {

				for (ArrayList<Object> ob : subidList) {
					RadioButton rb = new RadioButton(this);
					// The button id is its list index, which subListener relies on to look up the
					// pair.
					rb.setId(index);
					rb.setText(ob.get(1).toString());
					rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					rb.setPadding(0, 0, 8, 0);
					radiogp.addView(rb);
					index++;
				}

				subid = subidList.get(0).get(0).toString();
				radiogp.check(0);
				scrollView.setVisibility(View.VISIBLE);
				radiogp.setOnCheckedChangeListener(subListener);
			}
			else {
				scrollView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onUploading(int count) {
		// The count comes before the text, e.g. 3 gives "3" followed by the waiting-to-upload tip.
		tip.setText(count + TIP_UPLOAD_ING);

	}

	@Override
	public void onUploadOk() {
		// Saving after each image stores the uploaded state, so a later failure loses nothing
		// already sent.
		saveToDraft();	//每张图片上传完都执行一次保存
		tip.setText(TIP_UPLOAD_SUC);
		Statistics.getInst().countPicUpload();
	}

	@Override
	public void onUploadDone() {

		// Rebuilt from the EditBox on every submit, so a retry does not repeat the quote that
		// load() prepends for replies.
		content = editbox.getContentText();
		load();

	}

	@Override
	public void onUploadFaile() {
		Toast.makeText(context, "上传失败，内容已保存至草稿箱，稍后请重新上传！", Toast.LENGTH_SHORT).show();
		// A failed upload keeps the draft and closes the editor instead of posting partial
		// content.
		saveAndExit();
	}

	/**
	 * 网络请求
	 * @see cn.com.lordelor.hongdou.ui.ActivityBase#load()
	 */
	@Override
	public void load() {
		HttpRequest request = new HttpRequest();
		request.setAddr("http://forum-api.example/api/index.php");
		request.setCookie(App.getCookies());
		request.setDelegate(this);
		// The fields set here and the params below (forumid, title, optional threadtype for
		// threads; threadid for replies) depend on isReply.
		request.setType(1);

		if (!isReply) {
			request.addParam("model", "newthread");
			request.addParam("ac", "postthread");
			request.addParam("forumid", forumId);
			request.addParam("title", title.getText().toString());
			/*
			 * 发帖时最后添加一个换行
			 */
			request.addParam("message", content + "\r\n");
			request.setUmevent("Event_Submit_Threads");		//发帖

			if (!TextUtils.isEmpty(subid)) {
				request.addParam("threadtype", subid);
			}

		}
		else {
			// For a quoted reply the quote goes first, then a newline, the text and a trailing
			// CRLF.
			if (!TextUtils.isEmpty(quote)) {
				content = quote + "\n" + content + "\r\n";
			}
			request.addParam("model", "newreply");
			request.addParam("ac", "postreply");
			request.addParam("threadid", threadId);
			request.addParam("message", content);
			request.setUmevent("Event_Reply_Threads");		//回帖

		}

		HttpAsyn.getInstance().doRequest(request);
	}

	@Override
	public void requestFinished(HttpRequest httpRequest) {
		HttpResp response = httpRequest.getResponse();
		String return_code = response.valueForKey("error_code");
		String return_msg = response.valueForKey("error_msg");

		if (Const.RETURNCODE_SUCCESS.equals(return_code)) {
			TipUtils.ShowShort(R.string.edit_submit_success);
			String lastpage = response.valueForKey("lastpage");
			String threadid = response.valueForKey("threadid");
			// A reply returns the last page to the caller; a new thread with an id opens its topic
			// screen; either way the draft is deleted on leaving.
			if (isReply && !TextUtils.isEmpty(lastpage))
			{
				inIntent.putExtra("lastpage" , lastpage);
				setResult(RESULT_OK ,inIntent );
				Statistics.getInst().countReplyOK();
			}
			else if (!isReply && !TextUtils.isEmpty(threadid))
			{
				Intent mTothread = new Intent(this, ActivityTopic.class);
				mTothread.putExtra("threadId", threadid);
				mTothread.putExtra("fourmId", forumId);
				mTothread.putExtra("fourmNm", forumNm);
				mTothread.putExtra("threadTitle", title.getText().toString());
				mTothread.putExtra("authorId", App.getAccount().getUid());
				startActivity(mTothread);
				Statistics.getInst().countSubmitOK();
			}
			else
			{
				Statistics.getInst().countSubmitOK();

			}
			justExit();

		} else {
			if (TextUtils.isEmpty(return_msg)) {
				return_msg = TIP_SUBMIT_FAILE;
			}

			TipUtils.ShowShort(return_msg);
			// A failed post unlocks editing and hides both panels so the user can edit and submit
			// again.
			inputControl(true);
			showCtrlPanel(false, false);
			isSubmiting = false;
		}

	}

	private void leave() {
		int size = editbox.getContent().size();
		String tt = title.getText().toString();
		// While submitting, back only shows the panel; an empty editor is discarded without
		// asking; otherwise input is blocked and the save or exit choices are shown.
		if (isSubmiting) {
			showCtrlPanel(true, true);
		}
		else if ((isReply && size == 0) || (!isReply && TextUtils.isEmpty(tt) && size == 0)) {
			justExit();
		}
		else {
			inputControl(false);
			showCtrlPanel(true, false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// isFinishing guards against running leave() again once an exit has already called finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !isFinishing()) {
			leave();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button follows the same leave path as the back key.
		if (item.getItemId() == android.R.id.home) {
			leave();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

}
