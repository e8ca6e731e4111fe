/*
 * ListView with a pull-down header and a load-more footer. onTouchEvent tracks vertical finger
 * movement and, while the list is at its top, resizes the header content by the damped delta. On
 * release it calls startRefresh if the header is taller than headerHeight, then animates the
 * header back through a Scroller that computeScroll applies frame by frame. The footer is added
 * once in setAdapter and starts loading on a click or when scrolling stops with the footer in
 * view. refreshing and loadingMore stay set until the owner calls stopRefresh or stopLoadMore.
 */
package cn.com.lordelor.hongdou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;

/**
 * 下拉刷新、加载更多的ListView。
 * <p>
 * 列表在顶部时下拉头部，露出高度超过阈值（头部内容高度）后松手，回调onRefresh，头部停在刷新状态直到stopRefresh；
 * 点击底部的“查看更多”或滚动到底部停下，回调onLoadMore，直到stopLoadMore。
 * </p>
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 下拉阻尼
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 400;
	// 头部内容高度（dp），也是触发刷新的阈值
	private static final int HEADER_HEIGHT_DP = 60;

	private IXListViewListener listener;
	/**
	 * init registers the view itself as the real scroll listener, so a listener set from outside
	 * is kept here and both callbacks are forwarded to it.
	 */
	private OnScrollListener userScrollListener;

	// 头部
	private View headerView;
	private LinearLayout headerContent;
	private TextView headerHint;
	private ProgressBar headerProgress;
	private int headerHeight;
	private boolean refreshEnable = true;
	private boolean refreshing;

	// 底部
	private View footerView;
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private boolean footerAdded;
	private boolean loadEnable;
	private boolean loadingMore;

	/**
	 * -1 means no gesture position is tracked; it is set back to -1 on UP and CANCEL.
	 */
	private float lastY = -1;
	private Scroller scroller;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		// headerHeight is HEADER_HEIGHT_DP converted for the screen density through Utils.dip2px.
		// It is both the height the header rests at while refreshing and the pull distance past
		// which a release refreshes.
		headerHeight = Utils.dip2px(context.getResources().getDisplayMetrics().density, HEADER_HEIGHT_DP);

		headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = (LinearLayout) headerView.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		// The header is a non-selectable item added before any adapter. How much of it shows
		// depends on headerContent's layout height, not on the scroll position.
		addHeaderView(headerView, null, false);

		footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// 默认不可加载更多，setPullLoadEnable(true)后显示
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在所有footer之后，只加一次
		if (!footerAdded) {
			footerAdded = true;
			// The footer is added before super.setAdapter so the list wraps the adapter with the
			// footer already in place.
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/**
	 * 是否可下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		// Disabling clears refreshing directly instead of calling stopRefresh, so the header
		// collapses at once instead of animating.
		if (!enable) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * 是否可加载更多（显示底部）
	 */
	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		if (enable) {
			loadingMore = false;
			footerContent.setVisibility(View.VISIBLE);
			updateFooter();
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 结束刷新，头部收起
	 */
	public void stopRefresh() {
		refreshing = false;
		updateHeader();
		resetHeaderHeight();
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		loadingMore = false;
		updateFooter();
	}

	private void startRefresh() {
		refreshing = true;
		updateHeader();
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Blocks both a disabled footer and a second request while one is pending, since a click
		// and an idle scroll can both arrive during one load.
		if (!loadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		updateFooter();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	// ========== 头部高度 ==========

	private int getHeaderVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Clamped at zero, so pushing up past fully closed leaves the height at 0 rather than
		// negative.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// While refreshing, the hint stays on the loading text. Otherwise it switches between the
		// pull and release hints as the height crosses headerHeight.
		setHeaderHeight((int) delta + getHeaderVisibleHeight());
		if (!refreshing) {
			updateHeader();
		}
		// 保持在顶部
		setSelection(0);
	}

	/**
	 * 收起头部：刷新中停在头部内容高度，否则收起到0
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// There is nothing to animate when the header is closed, or when it is refreshing and not
		// above its resting height.
		if (height == 0 || (refreshing && height <= headerHeight)) {
			return;
		}
		int finalHeight = refreshing ? headerHeight : 0;
		// The Scroller animates the height, not a scroll offset. Refreshing at 200 px with
		// headerHeight 120 starts at 200 with delta -80 and ends at 120 after SCROLL_DURATION ms.
		// When not refreshing, the target is 0.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each frame applies the scroller's current Y as the header height and posts another
			// redraw until the animation ends.
			setHeaderHeight(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	private void updateHeader() {
		// The text color is reread from Mode on every update, so the hint follows the current
		// theme.
		headerHint.setTextColor(Mode.Color_Tx_Sub);
		if (refreshing) {
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerProgress.setVisibility(View.GONE);
			headerHint.setText(getHeaderVisibleHeight() > headerHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void updateFooter() {
		footerHint.setTextColor(Mode.Color_Tx_Sub);
		footerProgress.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
		footerHint.setText(loadingMore ? R.string.xlistview_header_hint_loading
				: R.string.xlistview_footer_hint_normal);
	}

	// ========== 触摸 ==========

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no tracked position, the first event becomes its own reference, so its delta is
		// zero.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// 在顶部下拉，或头部已露出时上推
			if (refreshEnable && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// OFFSET_RADIO damps the pull: a 90 px finger move grows the header by 50 px. A
				// negative delta shrinks a header that is already showing while the finger pushes
				// up.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && refreshEnable) {
				// 露出超过阈值时松手即刷新
				if (!refreshing && getHeaderVisibleHeight() > headerHeight) {
					startRefresh();
				}
				// This runs after startRefresh, so refreshing is already true and the header
				// settles at headerHeight instead of closing.
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	// ========== 滚动 ==========

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停下时底部可见，即加载更多
		if (scrollState == SCROLL_STATE_IDLE && loadEnable && getAdapter() != null
				&& getLastVisiblePosition() == getAdapter().getCount() - 1
				&& getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			// The count here includes header and footer rows, so the last index is the footer.
			// With 1 header, 20 rows and 1 footer the count is 22, and loading starts when
			// position 21 is visible. The count check skips lists that have no data rows.
			startLoadMore();
		}
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (userScrollListener != null) {
			// This callback is only forwarded; scrolling alone never starts a load.
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
