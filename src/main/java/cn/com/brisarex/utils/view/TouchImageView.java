/*
 * Shows a drawable through an image matrix that first fits and centers it in the view, then lets
 * the user pinch-zoom between 1x and 3x of that fitted size, double-tap to jump to 2.5x or back to
 * fit, and drag while zoomed. Touch events feed both gesture detectors, which call zoom. Zoom,
 * drag and fit all end in fixTranslation or fitImage, which rewrite the shared matrix and refresh
 * the edge flags. fitImage must run once both a drawable and a non-zero view size are known,
 * because origWidth and origHeight come from it and zoom does nothing while origWidth is 0.
 */
package cn.com.brisarex.utils.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的ImageView：双指缩放、双击放大/还原、放大后拖动。
 * onLeftSide/onRightSide表示图片已到左/右边缘，pagerCanScroll表示未放大，供GalleryViewPager判断是否翻页。
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	/**
	 * A double tap from the fitted state multiplies saveScale by this value, giving 1 × 2.5 = 2.5,
	 * which stays under MAX_SCALE.
	 */
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	// 图片已到左边缘
	public boolean onLeftSide = true;
	// 图片已到右边缘
	public boolean onRightSide = true;

	private Matrix matrix;
	/**
	 * Scratch array for Matrix.getValues, shared by fixTranslation and updateSides so no array is
	 * allocated per move event.
	 */
	private final float[] values = new float[9];
	// 相对于适配屏幕时的缩放倍数
	private float saveScale = MIN_SCALE;
	// 适配屏幕时图片的宽高
	private float origWidth, origHeight;
	/**
	 * Set only in onSizeChanged; it stays 0 until the first layout, and fitImage treats that as
	 * having no size yet.
	 */
	private int viewWidth, viewHeight;
	/**
	 * Last touch point. Each ACTION_MOVE translates by the delta from it and then overwrites it
	 * even when no drag happens, so a drag never jumps when it resumes.
	 */
	private final PointF last = new PointF();
	private boolean dragging;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above fit goes back to fit; otherwise the view zooms in around the
				// tapped point.
				if (saveScale > MIN_SCALE) {
					fitImage();
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/**
	 * 是否允许外层ViewPager翻页（未放大时）
	 */
	public boolean pagerCanScroll() {
		// The 0.01 tolerance absorbs tiny leftovers just above 1 that repeated pinch factors can
		// leave behind.
		return saveScale <= MIN_SCALE + 0.01f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调用，此时matrix尚未创建
		if (matrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// Re-fits on every size change because the fitted scale depends on the view size, so any
		// current zoom is lost.
		fitImage();
	}

	/**
	 * 图片按比例适配视图并居中，缩放还原
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// The scale is reset before the early return, so even without a usable drawable the view
		// counts as unzoomed and both edge flags are set.
		saveScale = MIN_SCALE;
		if (d == null || viewWidth == 0 || viewHeight == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			updateSides();
			return;
		}
		int bw = d.getIntrinsicWidth();
		int bh = d.getIntrinsicHeight();
		// Uniform scale that fits the whole drawable. For example, an 800×600 drawable in a
		// 400×800 view gives min(0.5, 1.333) = 0.5, so the image is 400×300 and is moved down by
		// (800 - 300) / 2 = 250.
		float scale = Math.min((float) viewWidth / bw, (float) viewHeight / bh);
		origWidth = scale * bw;
		origHeight = scale * bh;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
		setImageMatrix(matrix);
		updateSides();
	}

	/**
	 * Clamps the target scale to the range MIN_SCALE to MAX_SCALE, then recomputes the factor
	 * actually applied. At 3x, a pinch factor of 1.2 becomes 3 / 3 = 1, so the scale does not
	 * change.
	 */
	private void zoom(float factor, float focusX, float focusY) {
		if (origWidth == 0) {
			return;
		}
		float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, saveScale * factor));
		factor = newScale / saveScale;
		saveScale = newScale;
		matrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
	}

	/**
	 * 修正平移：比视图小的一边居中，比视图大的一边不留空白
	 */
	private void fixTranslation() {
		matrix.getValues(values);
		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];
		float w = origWidth * saveScale;
		float h = origHeight * saveScale;
		float dx = fixTrans(transX, viewWidth, w);
		float dy = fixTrans(transY, viewHeight, h);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
		updateSides();
	}

	/**
	 * Returns the offset to add on one axis. Content no larger than the view is centered; larger
	 * content is pushed so no gap shows at the start or the end. For example, with view 400,
	 * content 800 and trans -500, the right edge sits at 300 < 400, so it returns 400 - 800 + 500
	 * = 100 and trans becomes -400.
	 */
	private static float fixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2 - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans + contentSize < viewSize) {
			return viewSize - contentSize - trans;
		}
		return 0;
	}

	private void updateSides() {
		float w = origWidth * saveScale;
		// The one-pixel slack keeps float rounding from reporting a fitted image as past an edge.
		if (w <= viewWidth + 1) {
			onLeftSide = true;
			onRightSide = true;
			return;
		}
		matrix.getValues(values);
		float transX = values[Matrix.MTRANS_X];
		// The left edge counts as reached when the image's left side is at or right of the view's
		// left edge, within one pixel.
		onLeftSide = transX >= -1;
		onRightSide = transX + w <= viewWidth + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event before the drag logic runs, so isInProgress below already
		// reflects this event.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// 双指缩放时不拖动
			if (dragging && !scaleDetector.isInProgress() && !pagerCanScroll()) {
				// Moves are skipped while unzoomed, which is the same test pagerCanScroll reports.
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			last.set(event.getX(), event.getY());
			break;
		// A second finger ends the drag so the pinch does not also pan; dragging turns on again
		// only at the next ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Always consumes the event so this view keeps receiving the rest of the gesture.
		return true;
	}
}
