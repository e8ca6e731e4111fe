/*
 * TextView that rewrites link spans whenever text containing URLSpans is set. It copies the text,
 * replaces each plain URLSpan with an ExtURLSpan over the same range and flags, and installs
 * LinkMovementMethod so the links respond to taps. ExtURLSpan is an inner class that reads
 * urlListener at click time, so the listener can be set before or after the text.
 */
package cn.com.brisarex.utils.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 链接可点击的TextView：文字中的URLSpan被换成本类的链接，点击时交给UrlClickListener处理，不打开浏览器。
 */
public class TextViewExt extends TextView {

	public interface UrlClickListener {
		void onUrlClicked(String url);
	}

	private UrlClickListener urlListener;

	public TextViewExt(Context context) {
		super(context);
	}

	public TextViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setURLListener(UrlClickListener l) {
		urlListener = l;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text instanceof Spanned) {
			Spanned spanned = (Spanned) text;
			URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
			if (spans.length > 0) {
				// 换成回调监听的链接，并让链接可点
				SpannableString s = new SpannableString(spanned);
				for (URLSpan span : spans) {
					// Spans that are already ExtURLSpan are kept, so text taken from this view is
					// not wrapped again.
					if (span instanceof ExtURLSpan) {
						continue;
					}
					int start = s.getSpanStart(span);
					int end = s.getSpanEnd(span);
					int flags = s.getSpanFlags(span);
					s.removeSpan(span);
					s.setSpan(new ExtURLSpan(span.getURL()), start, end, flags);
				}
				text = s;
				// The movement method is installed only when missing, so an existing
				// LinkMovementMethod or subclass is kept.
				if (!(getMovementMethod() instanceof LinkMovementMethod)) {
					setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		}
		super.setText(text, type);
	}

	/**
	 * 点击时回调UrlClickListener的链接；没有监听时按默认方式打开
	 */
	class ExtURLSpan extends URLSpan {

		ExtURLSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			if (urlListener != null) {
				urlListener.onUrlClicked(getURL());
			} else {
				// Without a listener, the click falls back to URLSpan's own handling.
				super.onClick(widget);
			}
		}
	}
}
