/*
 * Horizontal AdapterView that creates a child for every adapter item at once, lays them edge to
 * edge from the left padding, and moves its content with scrollTo. Adapter changes set
 * dataChanged, and the next onMeasure or onLayout rebuilds all children. The GestureDetector
 * handles drags, flings through the OverScroller, and taps, which map touch x plus the scroll
 * offset to a child. computeScroll advances the scroller. Child index equals adapter position, and
 * selection, clicks and ScrollToPosition all rely on this.
 */
package cn.com.brisarex.utils.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * 横向列表：适配器的各项从左到右排成一行，可拖动、甩动，点击某项回调OnItemClickedListener，
 * 可设置选中项（画框高亮）并滚动到某一项。条目不回收，适合条目不多的缩略图、表情条。
 */
public class HorizontalVariableListView extends AdapterView<ListAdapter> {

	public interface OnItemClickedListener {
		/**
		 * @return true表示已处理；false时该项成为选中项
		 */
		boolean onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private ListAdapter adapter;
	private OnItemClickedListener clickListener;
	/**
	 * Holds a child index or INVALID_POSITION. It is also applied to children created later in
	 * rebuildChildren.
	 */
	private int selectedPosition = INVALID_POSITION;
	private boolean highlight;
	// 所有条目的总宽度（含内边距）
	private int contentWidth;
	private final OverScroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint framePaint = new Paint();
	/**
	 * Set by the observer and by setAdapter, and cleared by rebuildChildren, so each batch of
	 * changes causes one rebuild.
	 */
	private boolean dataChanged;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// This only flags the change; the children are rebuilt in the next measure or layout
			// pass.
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final OnClickListener childClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Children are added in adapter order, so the child index is the adapter position.
			int position = indexOfChild(v);
			if (position >= 0) {
				clickItem(position);
			}
		}
	};

	public HorizontalVariableListView(Context context) {
		this(context, null);
	}

	public HorizontalVariableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.rgb(0xff, 0x8c, 0x00));
		framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or smooth scroll, so the finger takes over
				// from the current offset.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the travel since the last event and is positive when the finger
				// moves left, so adding it makes the content follow the finger. clamp keeps the
				// offset within 0 to maxScroll.
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling has negative velocity but must
				// increase scrollX. postInvalidate starts the computeScroll loop.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
				postInvalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The scroll offset converts the tap to content coordinates. A tap on padding or
				// past the last item hits no child and does nothing.
				int position = positionAt((int) e.getX() + getScrollX());
				if (position != INVALID_POSITION) {
					clickItem(position);
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter resets the selection and the scroll offset, because old indexes no longer
		// apply.
		selectedPosition = INVALID_POSITION;
		scrollTo(0, 0);
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return selectedPosition == INVALID_POSITION ? null : getChildAt(selectedPosition);
	}

	@Override
	public void setSelection(int position) {
		setSelectedPosition(position, true);
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	/**
	 * 设置选中项
	 * 
	 * @param position
	 *            选中的位置
	 * @param highlight
	 *            是否画框高亮选中项
	 */
	public void setSelectedPosition(int position, boolean highlight) {
		selectedPosition = position;
		this.highlight = highlight;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
		invalidate();
	}

	public void setOnItemClickedListener(OnItemClickedListener l) {
		clickListener = l;
	}

	/**
	 * 平滑滚动，使该项尽量居中
	 */
	public void ScrollToPosition(int position) {
		View child = getChildAt(position);
		if (child == null) {
			return;
		}
		// The target puts the child's centre at the view's centre, then clamps it. For example, a
		// child at 500..600 in a 400 px view gives 550 - 200 = 350, which is reachable only if
		// contentWidth is at least 750.
		int target = clamp(child.getLeft() + child.getWidth() / 2 - getWidth() / 2);
		scroller.forceFinished(true);
		// The scroller is stopped first, so a running fling does not override the 300 ms scroll.
		scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
		postInvalidate();
	}

	private void clickItem(int position) {
		View child = getChildAt(position);
		long id = adapter.getItemId(position);
		playSoundEffect(android.view.SoundEffectConstants.CLICK);
		// The item becomes selected only when there is no listener or the listener returns false.
		boolean handled = false;
		if (clickListener != null) {
			handled = clickListener.onItemClick(this, child, position, id);
		}
		if (!handled) {
			setSelectedPosition(position, true);
		}
	}

	private int positionAt(int x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The right edge is exclusive, so a point on a boundary belongs to the item on the
			// right.
			if (x >= child.getLeft() && x < child.getRight()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	private int maxScroll() {
		// Content narrower than the view gives 0, which disables scrolling. For example,
		// contentWidth 1000 in a 400 px view gives 600.
		return Math.max(0, contentWidth - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(maxScroll(), x));
	}

	/**
	 * 数据变化时重新生成全部条目
	 */
	private void rebuildChildren() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// convertView is always null, so the adapter creates a fresh view for every item
				// on each rebuild.
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				child.setSelected(i == selectedPosition);
				// 触摸由本视图处理；条目自身的点击（如无障碍操作）同样回调
				child.setOnClickListener(childClick);
				// Passing true for preventRequestLayout avoids requesting another layout while
				// measure or layout is already running.
				addViewInLayout(child, -1, lp, true);
			}
		}
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			rebuildChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int available = heightSize - getPaddingTop() - getPaddingBottom();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A positive width is applied exactly; otherwise the item takes its natural width, and
			// the list's own width never limits it.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			// A fixed height wins. An unspecified parent lets the child size freely. MATCH_PARENT
			// under an exact height fills the inner height. Anything else may grow up to the inner
			// height.
			if (lp.height > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (lp.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// An exact spec is used as given. Otherwise the height is the tallest child plus vertical
		// padding, capped by the size when the mode is AT_MOST.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: maxHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		// Width comes only from the parent's spec; wider content is reached by scrolling.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (dataChanged) {
			rebuildChildren();
			// Children rebuilt here have not been measured yet, so they are measured at the size
			// already assigned before they are placed.
			measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		int x = getPaddingLeft();
		int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// 垂直居中
			int y = getPaddingTop() + Math.max(0, (innerHeight - h) / 2);
			child.layout(x, y, x + w, y + h);
			x += w;
		}
		// maxScroll reads contentWidth. The offset is re-clamped because the content may have
		// shrunk.
		contentWidth = x + getPaddingRight();
		scrollTo(clamp(getScrollX()), 0);
	}

	@Override
	public void computeScroll() {
		// While the scroller is running, each step posts another invalidate to get the next frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(clamp(scroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View selected = getSelectedView();
		if (highlight && selected != null) {
			// The frame is inset by half the stroke width so it is drawn fully inside the item's
			// bounds.
			float half = framePaint.getStrokeWidth() / 2;
			canvas.drawRect(selected.getLeft() + half, selected.getTop() + half, selected.getRight() - half,
					selected.getBottom() - half, framePaint);
		}
	}

	/**
	 * Every event is intercepted while an adapter is set, so items never receive touches directly.
	 * Taps reach them only through onSingleTapUp.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 条目只是展示用的视图，拖动和点击都由本视图处理
		return adapter != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		// Events are always consumed while an adapter is set, so this view keeps receiving the
		// rest of the gesture.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping the scroller ends a running fling, so computeScroll no longer moves the view
		// after it is detached.
		scroller.forceFinished(true);
	}
}
