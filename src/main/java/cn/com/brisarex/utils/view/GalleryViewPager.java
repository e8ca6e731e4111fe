/*
 * A ViewPager that lets a zoomable image on the current page take horizontal drags first, and
 * hands a drag to the pager only when the image can't scroll further that way. Both touch
 * callbacks get the horizontal offset from the last ACTION_DOWN point through handleMotionEvent.
 * They forward the event to the pager when mCurrentView.pagerCanScroll() is true, or when the
 * image sits at the edge the drag moves away from. mCurrentView must be set before the first
 * touch, since both methods read it.
 */
package cn.com.brisarex.utils.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends BaseViewPager {
    public TouchImageView mCurrentView;
    /**
     * Position of the first pointer at the last ACTION_DOWN. It is shared by both touch callbacks
     * through handleMotionEvent.
     */
    PointF last;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryViewPager(Context context) {
        super(context);
    }

    private float[] handleMotionEvent(MotionEvent event) { // 负责计算当前的差值，供
        // 判断使用 ，仅供 左右两边使用的
        PointF curr = null;
        float[] offset = null;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            last = new PointF(event.getX(0), event.getY(0));
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            curr = new PointF(event.getX(0), event.getY(0));
            // The offset is the current point minus the down point. For example, down at x=300 and
            // now at x=250 gives offset[0] = -50, a leftward drag. For DOWN, POINTER_DOWN and
            // other actions the method returns null.
            offset = new float[] { curr.x - last.x, curr.y - last.y };
            break;
        }

        return offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rtn = false;
        // On ACTION_UP the pager gets the event here whatever the checks below decide, so it can
        // finish a drag it had started. A second call for the same event can follow below.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
        }

        float[] offset = handleMotionEvent(event);
        // A leftward drag (negative x) with the image at its right edge turns to the next page,
        // and a rightward drag at the left edge turns back. A null offset, as on DOWN, is
        // forwarded when the image is at either edge so the pager records the start point.
        if (mCurrentView.pagerCanScroll()) {
            rtn = super.onTouchEvent(event);
        } else if (offset != null && mCurrentView.onRightSide
                && offset[0] < 0.0f) { // 不能移动时会传递给外层
            rtn = super.onTouchEvent(event);
        } else if (offset != null && mCurrentView.onLeftSide
                && offset[0] > 0.0f) {
            rtn = super.onTouchEvent(event);
        } else if (offset == null
                && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            rtn = super.onTouchEvent(event); // 避免初始位置偏差
        }
        return rtn;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean rtn = false;

        // On ACTION_UP handleMotionEvent is skipped, and the pager decides interception on its
        // own.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            rtn = super.onInterceptTouchEvent(event);
        } else {

            float[] offset = handleMotionEvent(event);
            if (mCurrentView.pagerCanScroll()) {
                rtn = super.onInterceptTouchEvent(event);
            } else if (offset != null && mCurrentView.onRightSide
                    && offset[0] < 0.0f) { // 不能移动时会传递给外层
                rtn = super.onInterceptTouchEvent(event);
            } else if (offset != null && mCurrentView.onLeftSide
                    && offset[0] > 0.0f) {
                rtn = super.onInterceptTouchEvent(event);
            } else if (offset == null
                    && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
                rtn = super.onInterceptTouchEvent(event); // 避免初始位置偏差
            }
        }
        return rtn;
    }
}
