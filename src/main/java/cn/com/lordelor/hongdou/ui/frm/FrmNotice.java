package cn.com.lordelor.hongdou.ui.frm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.brisarex.utils.view.TextViewExt;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.ui.ActivityTopic;

/**
 * Dialog for one notice, built from the "id", "title", "content" and "threadid" arguments. The
 * thread button and URL links both close it.
 */
public class FrmNotice extends DialogFragment implements View.OnClickListener,
		TextViewExt.UrlClickListener {

	private Dialog dialog;
	private String threadid;
	private Context context;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arg = getArguments();
		int id = arg.getInt("id");
		String title = arg.getString("title");
		String content = arg.getString("content");

		threadid = arg.getString("threadid");
		context = getActivity();

		View v = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		Button check = (Button) v.findViewById(R.id.positiveButton);
		TextView titleV = (TextView) v.findViewById(R.id.title);
		TextViewExt msgV = (TextViewExt) v.findViewById(R.id.message);

		titleV.setText(title);

		// Each <img> in the HTML gets a placeholder drawable at once. The real image is swapped in
		// later by an AsyncTask, so text shows before images arrive.
		Spanned spanned = Html.fromHtml(content, new HdImageGetter(context,
				msgV, R.drawable.loading_logo), null);
		msgV.setText(spanned, TextView.BufferType.SPANNABLE);
		msgV.setURLListener(this);
		msgV.setMovementMethod(LinkMovementMethod.getInstance());

		// The button is shown only for a non-empty thread id. A null or empty id hides it, and no
		// click listener is attached.
		if (!TextUtils.isEmpty(threadid)) {
			check.setOnClickListener(this);
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}

		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(v);

		// The id is stored every time the dialog is created, including recreation. commit() writes
		// synchronously, so the value is persisted before the dialog returns.
		SharedPreferences.Editor editor = HD.Setting.edit();
		editor.putInt("noticeid", id);
		editor.commit();

		return dialog;
	}

	private void showThread(Context context) {
		Intent goThread = new Intent(context, ActivityTopic.class);
		goThread.putExtra("threadId", threadid);
		// NEW_TASK lets the start work from any context. CLEAR_TOP reuses an ActivityTopic already
		// in the task and removes activities above it.
		goThread.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		goThread.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(goThread);
	}

	@Override
	public void onClick(View v) {
		showThread(getActivity());
		dialog.dismiss();
	}

	@Override
	public void onUrlClicked(String url) {
		App.openUrl(context, url);
		dialog.dismiss();
	}

	public class HdImageGetter implements Html.ImageGetter {

		/** Context to use to get resources */
		private Context context;
		/** Textview to use as placeholder for images */
		private TextView tv;
		/** Image to use if one cannot be downloaded in time */
		private Drawable drawableLoading;

		public HdImageGetter(Context context, TextView tv, int resIDLoading) {
			this.context = context;
			this.tv = tv;
			this.drawableLoading = context.getResources().getDrawable(
					resIDLoading);
		}

		@Override
		public Drawable getDrawable(String source) {
			Resources res = context.getResources();

			// The placeholder is returned synchronously. Html.fromHtml keeps this same object, so
			// the image must later be set inside it, not replace it.
			URLDrawable drawable = new URLDrawable(res, drawableLoading);
			new ImageAsync(drawable).execute(source);

			return drawable;
		}

		/**
		 * Loads the cached or downloaded image and puts it into the placeholder drawable
		 */
		private class ImageAsync extends
				AsyncTask<String, Integer, Drawable> {

			private URLDrawable	drawable;

			public ImageAsync(URLDrawable drawable) {
				this.drawable = drawable;
			}

			@Override
			protected Drawable doInBackground(String... params) {
				String url = params[0];
				Bitmap bitmap = HD.FB.getBitmapFromCache(url);
				// An image not yet cached is downloaded; without one the placeholder stays.
				if (bitmap == null) {
					bitmap = HD.FB.doDownloadSyn(url);
				}
				if (bitmap == null) {
					return null;
				}
				return new BitmapDrawable(
						HdImageGetter.this.context.getResources(), bitmap);
			}

			@Override
			protected void onPostExecute(Drawable result) {
				super.onPostExecute(result);

				if (result != null) {
					// The image is scaled to the TextView's current width. Setting the same text
					// again makes the view re-measure the span with its new bounds.
					drawable.setDrawable(result, tv.getWidth());
					tv.setText(tv.getText());
				}
			}
		}

		/**
		 * A placeholder drawable that is reassigned once the image is downloaded
		 */
		public class URLDrawable extends BitmapDrawable {
			/** Drawable to draw */
			private Drawable drawable;

			/**
			 * Create a URLDrawable with the specified drawable blindly reassigned
			 * as we dont know the dimensions of the placeholder
			 * 
			 * @param res
			 *            Resources to use
			 * @param defaultDraw
			 *            Placeholder
			 */
			public URLDrawable(Resources res, Drawable defaultDraw) {
				super(res);
				setDrawable(defaultDraw, 0);
			}

			/**
			 * Set the drawable for the placeholder by calculating dimensions such
			 * as not wrap it with a maximum width.<br/>
			 * No support for max height yet.
			 * 
			 * @param nDrawable
			 *            the drawable
			 * @param parentWidth
			 *            Width of the view containing the Html
			 */
			private void setDrawable(Drawable nDrawable, int parentWidth) {
				drawable = nDrawable;

				int originalW = drawable.getIntrinsicWidth();
				int originalH = drawable.getIntrinsicHeight();
				// Keeps the aspect ratio at the given width. For example, a 200x100 image in a 480
				// px view gives newH = 240. From the constructor parentWidth is 0, so newH is 0
				// and the intrinsic size is used.
				int newH = (int) ((float) parentWidth * originalH / originalW);

				if (newH != 0) {
					drawable.setBounds(0, 0, parentWidth + 1, newH);
					setBounds(0, 0, parentWidth + 1, newH);
				} else {
					drawable.setBounds(0, 0, originalW, originalH);
					setBounds(0, 0, originalW, originalH);
				}
			}

			@Override
			public void draw(Canvas canvas) {
				// The wrapped drawable is painted over the superclass draw, so whichever drawable
				// was set last is what shows.
				super.draw(canvas);
				if (drawable != null) {
					drawable.draw(canvas);
				}
			}
		}
	}
}
