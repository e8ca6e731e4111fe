/*
 * Stand-in for ViewPagerIndicator's TabPageIndicator (com.viewpagerindicator). The served 2.4.1
 * lacks setTabAppearance, which FrmVpTap calls. Written for this project from the app's own calls;
 * not the library's code.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一页一个标签（标题取自 PagerAdapter.getPageTitle），点击标签切换页面，随 ViewPager 选中标签。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout tabLayout;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int selectedIndex;
	private int tabAppearance;
	private Runnable scrollToTab;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (pager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (pager != null) {
			pager.setOnPageChangeListener(null);
		}
		pager = view;
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/** 页面变化转给 listener（ViewPager 的监听已由本控件占用） */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** 按适配器当前的页面重建标签 */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		selectedIndex = Math.min(pager.getCurrentItem(), Math.max(0, count - 1));
		markSelected(selectedIndex);
		requestLayout();
	}

	public void setCurrentItem(int item) {
		if (pager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		pager.setCurrentItem(item);
		markSelected(item);
	}

	/** 标签文字样式（TextAppearance），重建的标签同样使用 */
	public void setTabAppearance(int styleRes) {
		tabAppearance = styleRes;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			applyAppearance((TextView) tabLayout.getChildAt(i));
		}
	}

	private void addTab(final int index, CharSequence title) {
		TextView tab = new TextView(getContext());
		float density = getResources().getDisplayMetrics().density;
		tab.setPadding((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setFocusable(true);
		tab.setText(title);
		applyAppearance(tab);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(index);
			}
		});
		tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@SuppressWarnings("deprecation")
	private void applyAppearance(TextView tab) {
		if (tabAppearance != 0) {
			tab.setTextAppearance(getContext(), tabAppearance);
		}
	}

	/** 选中标签，并把它滚到中间 */
	private void markSelected(int index) {
		selectedIndex = index;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == index);
		}
		if (scrollToTab != null) {
			removeCallbacks(scrollToTab);
		}
		if (index < 0 || index >= tabLayout.getChildCount()) {
			return;
		}
		final View tab = tabLayout.getChildAt(index);
		scrollToTab = new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				scrollToTab = null;
			}
		};
		post(scrollToTab);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		markSelected(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
