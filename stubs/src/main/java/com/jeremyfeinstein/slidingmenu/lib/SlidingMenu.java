/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves. Written for this project from the app's own calls (ActivitySmBase, ActivityMain); not
 * the library's code.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：内容在上，左菜单（behind view）和右菜单（secondary menu）在下。
 * 内容水平移开时露出对应一侧的菜单。页码：0 = 左侧菜单打开，1 = 内容，2 = 右侧菜单打开。
 */
public class SlidingMenu extends FrameLayout {

	/** 只能从屏幕边缘拖出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 内容上任意位置都可拖出菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不能拖出菜单（菜单打开后仍可拖回或点击内容关闭） */
	public static final int TOUCHMODE_NONE = 2;

	/** behind view 在左侧 */
	public static final int LEFT = 0;
	/** behind view 在右侧 */
	public static final int RIGHT = 1;
	/** behind view 在左侧，secondary menu 在右侧 */
	public static final int LEFT_RIGHT = 2;

	private static final int PAGE_LEFT = 0;
	private static final int PAGE_CONTENT = 1;
	private static final int PAGE_RIGHT = 2;

	private static final int ANIM_MS = 250;
	private static final int MARGIN_DP = 32;
	private static final int SHADOW_COLOR = 0x66000000;

	/**
	 * Here onOpened receives the page that opened (0 or 2). The library's
	 * OnOpenedListener.onOpened takes no argument.
	 */
	public interface OnOpenedListener {
		/** page: 0 左侧菜单，2 右侧菜单 */
		void onOpened(int page);
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout leftHost;
	private final FrameLayout rightHost;
	private final FrameLayout contentHost;
	private View menu;
	private View secondary;

	private int mode = LEFT;
	private int touchMode = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int secondaryOffset;
	private int shadowWidth;
	private float scrollScale;
	private float fadeDegree;
	// leftLimit：内容不能向左拖（右菜单拖不出）；rightLimit：内容不能向右拖（左菜单拖不出）
	private boolean leftLimited;
	private boolean rightLimited;

	private int page = PAGE_CONTENT;
	private float offset;
	private ValueAnimator animator;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	private final int touchSlop;
	private final int marginWidth;
	private final Paint shadowPaint = new Paint();
	private float downX;
	private float downY;
	private boolean tracking;
	private boolean dragging;
	private float dragBase;
	private float dragMin;
	private float dragMax;

	public SlidingMenu(Context context) {
		super(context);
		leftHost = new FrameLayout(context);
		rightHost = new FrameLayout(context);
		contentHost = new FrameLayout(context);
		addView(leftHost, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(rightHost, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentHost, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
		applyOffset(0);
	}

	/** 内容视图 */
	public void setContent(View view) {
		contentHost.removeAllViews();
		if (view != null) {
			contentHost.addView(view);
		}
	}

	/** behind view（LEFT、LEFT_RIGHT 模式下在左侧，RIGHT 模式下在右侧） */
	public void setMenu(View view) {
		menu = view;
		arrange();
	}

	public void setSecondaryMenu(int layoutRes) {
		secondary = LayoutInflater.from(getContext()).inflate(layoutRes, rightHost, false);
		arrange();
	}

	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
			// A bad mode throws IllegalArgumentException here, where the library's setMode throws
			// IllegalStateException. This version also rearranges the menus at once and snaps back
			// to the content without animation, so a menu that was open is reported closed on the
			// next message.
			throw new IllegalArgumentException("mode must be LEFT, RIGHT or LEFT_RIGHT");
		}
		this.mode = mode;
		arrange();
		showPage(PAGE_CONTENT, false);
	}

	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_NONE) {
			// An unknown mode throws IllegalArgumentException here; the library's
			// setTouchModeAbove throws IllegalStateException.
			throw new IllegalArgumentException("unknown touch mode " + touchMode);
		}
		this.touchMode = touchMode;
	}

	/** 菜单随内容移动的比例（0 不动，1 同步） */
	public void setBehindScrollScale(float scale) {
		scrollScale = scale;
		applyOffset(offset);
	}

	/** 菜单未完全打开时的淡出程度（0..1） */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		applyOffset(offset);
	}

	public void setShadowWidthRes(int dimenRes) {
		shadowWidth = getResources().getDimensionPixelSize(dimenRes);
		invalidate();
	}

	/** behind view 打开时内容仍露出的宽度 */
	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		arrange();
	}

	/** secondary menu 打开时内容仍露出的宽度 */
	public void setSecondaryOffsetRes(int dimenRes) {
		secondaryOffset = getResources().getDimensionPixelSize(dimenRes);
		arrange();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	/** 禁止向左拖动内容（右侧菜单不能拖出） */
	public void leftLimit() {
		leftLimited = true;
	}

	/** 禁止向右拖动内容（左侧菜单不能拖出） */
	public void rightLimit() {
		rightLimited = true;
	}

	public void removeLimit() {
		leftLimited = false;
		rightLimited = false;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu(boolean animate) {
		showPage(mode == RIGHT ? PAGE_RIGHT : PAGE_LEFT, animate);
	}

	public void showSecondaryMenu(boolean animate) {
		if (mode == LEFT_RIGHT && secondary != null) {
			showPage(PAGE_RIGHT, animate);
		}
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		showPage(PAGE_CONTENT, animate);
	}

	public boolean isMenuShowing() {
		return page != PAGE_CONTENT;
	}

	private View leftView() {
		return mode == RIGHT ? null : menu;
	}

	private View rightView() {
		if (mode == LEFT) {
			return null;
		}
		return mode == RIGHT ? menu : secondary;
	}

	private int rightOffset() {
		return mode == RIGHT ? behindOffset : secondaryOffset;
	}

	private float leftDistance() {
		return leftView() == null ? 0 : Math.max(0, getWidth() - behindOffset);
	}

	private float rightDistance() {
		return rightView() == null ? 0 : Math.max(0, getWidth() - rightOffset());
	}

	private float target(int p) {
		if (p == PAGE_LEFT) {
			return leftDistance();
		}
		return p == PAGE_RIGHT ? -rightDistance() : 0;
	}

	/** 把菜单放进对应一侧，并按露出宽度设定菜单宽度 */
	private void arrange() {
		leftHost.removeAllViews();
		rightHost.removeAllViews();
		detach(menu);
		detach(secondary);
		if (leftView() != null) {
			leftHost.addView(leftView());
		}
		if (rightView() != null) {
			rightHost.addView(rightView());
		}
		((LayoutParams) leftHost.getLayoutParams()).rightMargin = behindOffset;
		((LayoutParams) rightHost.getLayoutParams()).leftMargin = rightOffset();
		leftHost.requestLayout();
		rightHost.requestLayout();
		applyOffset(offset);
	}

	private static void detach(View v) {
		if (v != null && v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
	}

	private void showPage(final int p, boolean animate) {
		int old = page;
		page = p;
		float to = target(p);
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		// onOpened/onClosed 在移动结束后才通知（动画结束或下一轮消息），调用方随后设的状态已生效
		final boolean changed = p != old;
		if (animate && getWidth() > 0 && to != offset) {
			animator = ValueAnimator.ofFloat(offset, to);
			animator.setDuration(ANIM_MS);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator a) {
					applyOffset((Float) a.getAnimatedValue());
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				private boolean cancelled;

				@Override
				public void onAnimationCancel(Animator a) {
					cancelled = true;
				}

				@Override
				public void onAnimationEnd(Animator a) {
					if (!cancelled && changed) {
						notifyPage(p);
					}
				}
			});
			animator.start();
		} else {
			applyOffset(to);
			if (changed) {
				post(new Runnable() {
					@Override
					public void run() {
						notifyPage(p);
					}
				});
			}
		}
	}

	private void notifyPage(int p) {
		if (p == PAGE_CONTENT) {
			if (closedListener != null) {
				closedListener.onClosed();
			}
		} else if (openedListener != null) {
			openedListener.onOpened(p);
		}
	}

	/** 内容移动 x 像素（正数向右，露出左菜单） */
	private void applyOffset(float x) {
		offset = x;
		contentHost.setTranslationX(x);
		leftHost.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		rightHost.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
		float lw = leftDistance();
		float rw = rightDistance();
		if (x > 0 && lw > 0) {
			leftHost.setTranslationX(-(lw - x) * scrollScale);
			// The fade here lowers the menu host's alpha, so whatever lies under the menu shows
			// through. The library instead darkens the menu with a black overlay. For example,
			// with fadeDegree 0.35 and the content moved half of lw, alpha is 1 - 0.35 × 0.5 =
			// 0.825.
			leftHost.setAlpha(1 - fadeDegree * (1 - x / lw));
		}
		if (x < 0 && rw > 0) {
			rightHost.setTranslationX((rw + x) * scrollScale);
			rightHost.setAlpha(1 - fadeDegree * (1 + x / rw));
		}
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!dragging && (animator == null || !animator.isRunning())) {
			applyOffset(target(page));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowWidth <= 0 || offset == 0) {
			return;
		}
		// 内容边缘外侧的阴影
		float l = offset > 0 ? offset - shadowWidth : getWidth() + offset;
		float r = l + shadowWidth;
		shadowPaint.setShader(new LinearGradient(l, 0, r, 0, offset > 0 ? 0 : SHADOW_COLOR,
				offset > 0 ? SHADOW_COLOR : 0, Shader.TileMode.CLAMP));
		canvas.drawRect(l, 0, r, getHeight(), shadowPaint);
	}

	private boolean onContent(float x) {
		return x >= offset && x <= offset + getWidth();
	}

	/** 按方向、限制和触摸模式判断能否开始拖动，能则记下拖动范围 */
	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (page == PAGE_LEFT) {
			if (dx > 0) {
				return false;
			}
			dragMin = 0;
			dragMax = leftDistance();
		} else if (page == PAGE_RIGHT) {
			if (dx < 0) {
				return false;
			}
			dragMin = -rightDistance();
			dragMax = 0;
		} else {
			boolean canLeft = leftView() != null && !rightLimited && touchAllowed(true);
			boolean canRight = rightView() != null && !leftLimited && touchAllowed(false);
			if (dx > 0 ? !canLeft : !canRight) {
				return false;
			}
			dragMax = canLeft ? leftDistance() : 0;
			dragMin = canRight ? -rightDistance() : 0;
		}
		dragging = true;
		dragBase = offset;
		downX = ev.getX();
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		return true;
	}

	private boolean touchAllowed(boolean fromLeft) {
		if (touchMode == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (touchMode == TOUCHMODE_NONE) {
			return false;
		}
		return fromLeft ? downX <= marginWidth : downX >= getWidth() - marginWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			tracking = true;
			// 菜单打开时，露出的内容只用来关闭菜单
			return page != PAGE_CONTENT && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			return dragging || (tracking && startDrag(ev));
		default:
			tracking = false;
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 按下的位置和状态已由 onInterceptTouchEvent 记下
			return page != PAGE_CONTENT || touchMode != TOUCHMODE_NONE;
		case MotionEvent.ACTION_MOVE:
			if (dragging || (tracking && startDrag(ev))) {
				float x = dragBase + ev.getX() - downX;
				applyOffset(Math.max(dragMin, Math.min(dragMax, x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			tracking = false;
			if (dragging) {
				dragging = false;
				settle();
			} else if (page != PAGE_CONTENT && onContent(ev.getX())) {
				showContent(true);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (dragging) {
				dragging = false;
				settle();
			}
			return true;
		default:
			return true;
		}
	}

	/** 松手后停到最近的一页：移过一半则打开该侧菜单 */
	private void settle() {
		int p = PAGE_CONTENT;
		if (offset > 0 && offset > leftDistance() / 2) {
			p = PAGE_LEFT;
		} else if (offset < 0 && -offset > rightDistance() / 2) {
			p = PAGE_RIGHT;
		}
		// 页码不变时只回到该页的位置，不再通知
		showPage(p, true);
	}
}
