/*
 * ViewPager whose only change is that both touch entry points catch IllegalArgumentException from
 * the superclass. The event is then reported as unhandled or not intercepted.
 */
package cn.com.brisarex.utils.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager基类。多指缩放时ViewPager可能因手指索引越界抛出IllegalArgumentException，
 * 这里吞掉该异常，让手势继续。
 */
public class BaseViewPager extends ViewPager {

	public BaseViewPager(Context context) {
		super(context);
	}

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Only this event is dropped; the next event goes to the superclass again.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
