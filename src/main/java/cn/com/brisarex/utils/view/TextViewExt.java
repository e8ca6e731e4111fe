package cn.com.brisarex.utils.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 链接可点击的TextView：点中文字里的URLSpan时交给UrlClickListener处理，不打开浏览器。
 */
public class TextViewExt extends TextView {

	public interface UrlClickListener {
		void onUrlClicked(String url);
	}

	private UrlClickListener urlListener;
	// 按下时所在的链接
	private URLSpan pressedSpan;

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
	public boolean onTouchEvent(MotionEvent event) {
		if (urlListener != null) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			URLSpan span = findSpan(event);
			if (action == MotionEvent.ACTION_DOWN) {
				pressedSpan = span;
				if (span != null) {
					return true;
				}
			} else if (action == MotionEvent.ACTION_UP && pressedSpan != null) {
				URLSpan down = pressedSpan;
				pressedSpan = null;
				// 按下与抬起在同一个链接上才算点击
				if (span == down) {
					urlListener.onUrlClicked(span.getURL());
				}
				return true;
			} else if (action == MotionEvent.ACTION_CANCEL) {
				pressedSpan = null;
			} else if (pressedSpan != null) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 触点所在的链接，没有时返回null
	 */
	private URLSpan findSpan(MotionEvent event) {
		CharSequence text = getText();
		Layout layout = getLayout();
		if (!(text instanceof Spanned) || layout == null) {
			return null;
		}
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// 行尾以外的空白不算点中
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int off = layout.getOffsetForHorizontal(line, x);
		URLSpan[] spans = ((Spanned) text).getSpans(off, off, URLSpan.class);
		return spans.length == 0 ? null : spans[0];
	}
}
