/*
 * Keeps a vertical list of text boxes and picture blocks inside a scroll view, lets the user
 * insert pictures and face marks, uploads local pictures one at a time, and flattens everything
 * into post text. The inner LinearLayout's last child is always the base text box, and new text
 * and pictures go in above it. Picture blocks carry their local path or uploaded address as the
 * view tag, which getContent reads back. Uploads flow from a queue through startNextTask to an
 * HttpMultiPost, whose callbacks update the tip, store the returned address and start the next
 * task. startUpload marks a submit run, so the listener hears when every picture is done.
 */
package cn.com.lordelor.hongdou.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.constant.Face;
import cn.com.lordelor.hongdou.entity.RestoreContent;
import cn.com.lordelor.hongdou.http.HttpMultiPost;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditBox extends ScrollView implements View.OnFocusChangeListener,
		View.OnClickListener, TextWatcher, FaceView.IFacePickListener {

	private Context context;
	/**
	 * Picture blocks waiting to upload, in order; startNextTask takes from the head.
	 */
	private LinkedList<View> taskQueue;
	/**
	 * Reused by every getContent call, which clears it first, so a list returned earlier changes
	 * on the next call.
	 */
	private ArrayList<RestoreContent> rcList;
	private LinearLayout editboxIn;
	private EditTextExt baseET;
	private OnImageUploadListener listener;
	/**
	 * Last text box to gain focus, set only by onFocusChange; face marks and pictures are inserted
	 * relative to it.
	 */
	private EditTextExt foucsET;
	/**
	 * True from the upload's onStart until it succeeds, fails or is cancelled; startNextTask
	 * starts nothing while it is set.
	 */
	private boolean uploading;
	private HttpMultiPost post;
	private View taskCurrent;
	private float fontSize = 16;
	private FaceView faceView;
	private ViewTreeObserver vto;
	/**
	 * True during a submit run started by startUpload; it decides whether a failure stops the run
	 * and whether an empty queue reports onUploadDone.
	 */
	private boolean isSubmiting;

	public EditBox(Context con, AttributeSet attrs) {
		super(con, attrs);
		context = con;
		taskQueue = new LinkedList<View>();
		rcList = new ArrayList<RestoreContent>();
		vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(gll);
	}

	/**
	 * Runs once: after the first layout it stretches the inner layout to at least the scroll
	 * view's height, then removes itself. The branch below JELLY_BEAN uses the older removal call
	 * to do the same.
	 */
	final ViewTreeObserver.OnGlobalLayoutListener gll = new ViewTreeObserver.OnGlobalLayoutListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			editboxIn.setMinimumHeight(getHeight());
			vto = getViewTreeObserver();
			if (vto.isAlive()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					vto.removeOnGlobalLayoutListener(gll);
				} else {
					if (vto.isAlive())
						vto.removeGlobalOnLayoutListener(gll);
				}
			}
		}
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The XML must supply a LinearLayout as the first child, because the other methods assume
		// editboxIn is set.
		View child = getChildAt(0);
		if (child instanceof LinearLayout) {
			editboxIn = (LinearLayout) getChildAt(0);
			editboxIn.setGravity(Gravity.CENTER_HORIZONTAL);
			addBaseET();
		}
	}

	public void setUploadListener(OnImageUploadListener l) {
		listener = l;
	}

	/**
	 * If an upload is running, its request is released and the queue emptied. Every picture whose
	 * tag does not start with http: is then queued again, so the interrupted one is retried too.
	 */
	public void startUpload() {
		isSubmiting = true;
		if (uploading) {
			post.release();
			taskQueue.clear();
		}
		taskQueue.addAll(getUnUploadView());
		uploading = false;
		startNextTask();
	}

	public void stopUpload() {
		if (post != null)
			post.release();
		else {
			isSubmiting = false;
		}
	}

	/**
	 * Walks the children in order: text boxes become type 1 with their text, and picture blocks
	 * become type 0 with their tag. An empty text box that is the last child, the base box, is
	 * left out.
	 */
	public ArrayList<RestoreContent> getContent() {
		rcList.clear();
		for (int i = 0; i < editboxIn.getChildCount(); i++) {
			RestoreContent tmpRestoreContent = new RestoreContent();
			View childView = editboxIn.getChildAt(i);
			if (childView instanceof EditTextExt) {
				EditTextExt et = (EditTextExt) childView;
				String content = et.getText().toString();
				if (TextUtils.isEmpty(content)
						&& i == editboxIn.getChildCount() - 1)
					break;
				tmpRestoreContent.setType(1);
				tmpRestoreContent.setContent(et.getText().toString());
				rcList.add(tmpRestoreContent);
			} else {
				tmpRestoreContent.setType(0);
				tmpRestoreContent.setContent(childView.getTag().toString());
				rcList.add(tmpRestoreContent);
			}
		}
		return rcList;
	}

	/**
	 * Example: a box holding "hi" followed by a picture tagged p gives "hi\n\n[img]p[/img]\n\n"
	 * before face marks are replaced; with no blocks at all it returns null.
	 */
	public String getContentText() {
		getContent();
		StringBuilder content = new StringBuilder();
		for (RestoreContent rc : rcList) {
			if (rc.getType() == 0) {
				String original = rc.getContent();
				original = "[img]" + original + "[/img]";
				content.append(original);
			} else
				content.append(rc.getContent());
			content.append("\n\n");
		}
		return TextUtils.isEmpty(content) ? null : filterFace(content
				.toString());
	}

	public void setFaceView(FaceView fv) {
		faceView = fv;
		faceView.setOnFacePickListener(this);
	}

	public void setTextSize(float size) {
		fontSize = size;
	}

	/**
	 * Any RelativeLayout child counts as a picture block, while text boxes are EditTextExt.
	 */
	public int getImageCount() {
		int child = editboxIn.getChildCount();
		int imgCount = 0;
		for (int i = 0; i < child; i++) {
			View v = editboxIn.getChildAt(i);
			if (v instanceof RelativeLayout)
				imgCount++;
		}
		return imgCount;
	}
	
	public List<ImageView> getImgview(){
		 List<ImageView> imvs = new ArrayList<ImageView>();
		int child = editboxIn.getChildCount();
		for (int i = 0; i < child; i++) {
			View v = editboxIn.getChildAt(i);
			if (v instanceof RelativeLayout)
				imvs.add((ImageView)v.findViewById(R.id.upload_pic));
		}
		return imvs;
	}

	public void insertText(String content) {
		EditTextExt et = createET(content, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Added at count minus one so the base text box stays last.
		editboxIn.addView(et, editboxIn.getChildCount() - 1);
	}

	public void insertImage(String path) {
		if (!TextUtils.isEmpty(path)) {
			View imv = createImage(path);
			String prevContent = baseET.getText().toString();
			// Focus is in the base box and it holds text: that text moves into a new box above,
			// the picture follows it, and the base box is emptied, so the picture sits below what
			// was typed.
			if (baseET.equals(foucsET) && !TextUtils.isEmpty(prevContent)) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				EditTextExt prevET = createET(prevContent, lp);
				baseET.setText(null);
				editboxIn.addView(prevET, editboxIn.getChildCount() - 1, lp);
				editboxIn.addView(imv, editboxIn.getChildCount() - 1);
				baseET.requestFocus();
			} else {
				// Focus is in an earlier box: the picture goes directly after that box.
				if (!baseET.equals(foucsET)) {
					for (int i = 0; i < editboxIn.getChildCount(); i++) {
						View chileView = editboxIn.getChildAt(i);
						if (chileView instanceof EditTextExt
								&& foucsET.equals(chileView)) {
							editboxIn.addView(imv, i + 1);
							break;
						}
					}
					baseET.requestFocus();
				} else {
					// Focus is in the empty base box: the picture goes just above it.
					editboxIn.addView(imv, editboxIn.getChildCount() - 1);
				}
			}
		}
	}

	/**
	 * Reuses a text box that the XML already put last as the base box, otherwise creates one;
	 * either way it gets full width and a fixed height of 720 pixels.
	 */
	private void addBaseET() {
		int childCount = editboxIn.getChildCount();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 720);
		View lastView = editboxIn.getChildAt(childCount - 1);
		if (lastView != null && lastView instanceof EditTextExt) {
			baseET = (EditTextExt) lastView;
			baseET.setLayoutParams(lp);
		} else {
			if (baseET == null)
				baseET = createET(null, lp);
			editboxIn.addView(baseET);
		}
		baseET.requestFocus();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A change of more than three characters at once, such as pasted text or a face mark from
		// pick with at least two digits, makes the focused box redraw its marks as icons. The
		// listener is removed meanwhile because updateBitmap edits the text and would call back
		// here.
		if (count > 3) {
			foucsET.removeTextChangedListener(this);
			foucsET.updateBitmap();
			foucsET.addTextChangedListener(this);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			foucsET = (EditTextExt) v;
	}

	@Override
	public void pick(int resId) {
		if (foucsET != null) {
			String mark = "^" + resId + "^";
			Editable editable = foucsET.getEditableText();
			int selectedIndex = foucsET.getSelectionStart();
			if (selectedIndex < 0)
				editable.append(mark);
			else
				editable.insert(selectedIndex, mark);
		}
	}

	@Override
	public void onClick(View view) {
		// The delete button's tag is its picture block. After that block is removed, the two text
		// boxes that were around it are merged. A queued block is dropped from the queue, and for
		// the block now uploading the request is released.
		if (view instanceof ImageButton) {
			View imgView = (View) view.getTag();
			if (imgView != null) {
				editboxIn.removeView(imgView);
				updateEditBox();
				if (taskQueue.contains(imgView))
					taskQueue.remove(imgView);
				else if (taskCurrent != null && taskCurrent.equals(imgView)
						&& post != null)
					post.release();
			}
		} else if (view instanceof RelativeLayout) {
			// Tapping a picture block queues it only when its tag is a local path.
			String path = view.getTag().toString();
			// A picture already queued or uploading is not queued again.
			if (!path.toLowerCase().startsWith("http:") && !taskQueue.contains(view)
					&& !(uploading && view.equals(taskCurrent))) {
				updateViewTip(view, TIP_STATE.STATE_WAIT, null);
				taskQueue.add(view);
				startNextTask();
			}
		}
	}

	/**
	 * Every text box shares this view as text and focus listener, so onTextChanged and foucsET
	 * follow whichever box the user is in. updateBitmap runs before the listener is attached, so
	 * existing marks are drawn without a callback.
	 */
	private EditTextExt createET(String content, LinearLayout.LayoutParams lp) {
		EditTextExt ct = new EditTextExt(context);
		ct.setFocusable(true);
		ct.setFocusableInTouchMode(true);
		ct.setBackgroundColor(Color.TRANSPARENT);
		ct.setGravity(Gravity.LEFT | Gravity.TOP);
		ct.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		ct.setText(content);
		ct.setHint(R.string.edit_hint);
		ct.updateBitmap();
		ct.addTextChangedListener(this);
		ct.setOnFocusChangeListener(this);
		ct.setLayoutParams(lp);
		return ct;
	}

	/**
	 * The block is half the screen height. Both the block and its ImageView carry the path, the
	 * close button carries the block, and a tap on either goes to onClick. A path starting with
	 * http: is shown as already uploaded.
	 */
	private View createImage(String path) {
		LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, HD.DM.heightPixels / 2);
		imglp.setMargins(30, 10, 30, 10);
		View imgView = LayoutInflater.from(context).inflate(
				R.layout.item_edit_img, null);
		ImageView imv = (ImageView) imgView.findViewById(R.id.upload_pic);
		ImageButton close = (ImageButton) imgView.findViewById(R.id.upload_del);
		imgView.setLayoutParams(imglp);
		imgView.setTag(path);
		imv.setTag(path);
		close.setTag(imgView);
		close.setOnClickListener(this);
		imgView.setOnClickListener(this);
		if (!path.toLowerCase().startsWith("http:")) {
			updateViewTip(imgView, TIP_STATE.STATE_IDE, null);
		} else {
			updateViewTip(imgView, TIP_STATE.STATE_DONE, null);
		}
		return imgView;
	}

	// Merges two adjacent text boxes left behind after an image is removed
	private void updateEditBox() {
		// Tracks the first text box of a run, and any other child resets it. On the first adjacent
		// pair, the earlier box's text plus a newline goes in front of the later box's text and
		// the earlier box is removed, so the later one, possibly the base box, survives. Only one
		// pair is merged, which is all one picture removal can leave.
		int prevIndex = -1;
		EditTextExt prevET = null;
		for (int i = 0; i < editboxIn.getChildCount(); i++) {
			View chileView = editboxIn.getChildAt(i);
			if (chileView instanceof EditTextExt && prevET == null) {
				prevET = (EditTextExt) chileView;
				prevIndex = i;
			} else if (!(chileView instanceof EditTextExt)) {
				prevET = null;
				prevIndex = -1;
			} else if (chileView instanceof EditTextExt && prevET != null
					&& i == prevIndex + 1) {
				EditTextExt nextET = (EditTextExt) chileView;
				nextET.removeTextChangedListener(this);
				nextET.getText().insert(0, prevET.getText() + "\n");
				nextET.updateBitmap();
				nextET.addTextChangedListener(this);
				editboxIn.removeView(prevET);
				return;
			}
		}
	}

	/**
	 * The tip is the upload_tip TextView inside a picture block; STATE_ING shows info as the
	 * progress text.
	 */
	private void updateViewTip(View view, TIP_STATE state, String info) {
		TextView tip = (TextView) view.findViewById(R.id.upload_tip);
		switch (state) {
		case STATE_WAIT:
			tip.setTextColor(Color.RED);
			tip.setText("稍后上传");
			break;
		case STATE_ING:
			tip.setTextColor(Color.BLACK);
			tip.setText(info);
			break;
		case STATE_IDE:
			tip.setTextColor(Color.BLACK);
			tip.setText("点击图片上传");
			break;
		case STATE_DONE:
			tip.setTextColor(Color.GREEN);
			tip.setText("上传成功");
			break;
		}
	}

	/**
	 * Does nothing while an upload runs. Otherwise it sends the next queued block's tag as the
	 * file path with the app's cookies; if the queue is empty during a submit run, it reports
	 * onUploadDone.
	 */
	private void startNextTask() {
		if (!uploading) {
			taskCurrent = taskQueue.poll();
			if (taskCurrent != null) {
				String path = taskCurrent.getTag().toString();
				post = new HttpMultiPost(
						"http://piccenter.lordelor.com.cn/bbs/upforwab.php?action=upkhdapi");
				post.setListener(uploadListener);
				post.addHeader("Cookie", App.getCookies());
				post.setFilePath(path);
				post.execute();
			} else if (isSubmiting) {
				if (listener != null)
					listener.onUploadDone();
			}
		}
	}

	/**
	 * Each ^digits^ mark is looked up in Face.FaceId4Tag, and every copy of it in the text is
	 * replaced. Digits too long for an int throw NumberFormatException and the mark is skipped.
	 */
	private String filterFace(String content) {
		Pattern p = Pattern.compile("(\\^)(\\d+)(\\^)");
		Matcher matcher = p.matcher(content);
		while (matcher.find()) {
			String mark = matcher.group();
			try {
				int resId = Integer.parseInt(mark.replace("^", ""));
				String replacement = Face.FaceId4Tag.get(resId);
				// A number that is no face id is sent as typed.
				if (replacement != null) {
					content = content.replace(mark, replacement);
				}
			} catch (NumberFormatException e) {
				continue;
			}
		}
		return content;
	}

	/**
	 * Only picture blocks whose tag does not start with http:, in any letter case, count as not
	 * yet uploaded.
	 */
	private List<View> getUnUploadView() {
		List<View> unupload = new ArrayList<View>();
		for (int i = 0; i < editboxIn.getChildCount(); i++) {
			View childView = editboxIn.getChildAt(i);
			if (childView instanceof RelativeLayout) {
				String path = childView.getTag().toString();
				if (!path.toLowerCase().startsWith("http:"))
					unupload.add(childView);
			}
		}
		return unupload;
	}

	final HttpMultiPost.UploadListener uploadListener = new HttpMultiPost.UploadListener() {

		@Override
		public void onStart() {
			uploading = true;
			// The count includes the picture now uploading, hence plus one.
			if (isSubmiting && listener != null)
				listener.onUploading(taskQueue.size() + 1);
		}

		@Override
		public void onLoading(int perc) {
			if (!isSubmiting)
				updateViewTip(taskCurrent, TIP_STATE.STATE_ING, perc + "%");
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "网络连接错误，请保存，稍后重新尝试上传，谢谢！",
					Toast.LENGTH_SHORT).show();
			// Outside a submit run the queue goes on with the next picture; in a submit run the
			// run ends without onUploadDone.
			post = null;
			uploading = false;
			if (!isSubmiting) {
				startNextTask();
			} else {
				isSubmiting = false;
			}
		}

		@Override
		public void onSuccess(Object response) {
			String addr = resolveUploadImage(response);
			if (!TextUtils.isEmpty(addr)) {
				// The returned address replaces the local path in the tag, so getContent emits it,
				// and a later startUpload skips it if it starts with http:.
				taskCurrent.setTag(addr);
				updateViewTip(taskCurrent, TIP_STATE.STATE_DONE, null);
				post = null;
				uploading = false;
				if (listener != null)
					listener.onUploadOk();
				startNextTask();
			} else {
				// An empty or missing address is handled as a failure with code 0.
				onFailure(0);
			}
		}

		@Override
		public void onFailure(int errorInt) {
			post = null;
			uploading = false;
			updateViewTip(taskCurrent, TIP_STATE.STATE_IDE, null);
			// In a submit run the picture goes back to the end of the queue and no next task
			// starts, so the run waits. Otherwise the queue continues without this picture until
			// it is tapped again.
			if (isSubmiting) {
				taskQueue.add(taskCurrent);
				if (listener != null)
					listener.onUploadFaile();
			} else {
				startNextTask();
			}
		}
	};

	protected enum TIP_STATE {
		STATE_WAIT, STATE_ING, STATE_IDE, STATE_DONE
	}

	/**
	 * 上传图片回调接口
	 */
	public interface OnImageUploadListener {

		public void onUploading(int queueCount);

		public void onUploadDone();

		public void onUploadFaile();

		public void onUploadOk();
	}

	public static String resolveUploadImage(Object respon) {
		// A leading byte order mark is removed before parsing. The method returns b_picurl only
		// when error_code is 0; any other code, a missing key or malformed JSON gives null.
		String json = respon == null ? null : respon.toString();
		if (json != null && json.startsWith("\uFEFF"))
			json = json.substring(1);
		String s = null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			int error_code = jsonObj.getInt("error_code");
			if (error_code == 0)
				s = jsonObj.getString("b_picurl");
		} catch (JSONException e) {
		}
		return s;
	}
}
