/*
 * Pages a caller-owned list of ready-made views, adding them to and removing them from the pager
 * container. getItemPosition always answers POSITION_NONE, so every notifyDataSetChanged rebuilds
 * all pages from the current list.
 */
package cn.com.lordelor.hongdou.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 头部图片轮播的页面适配器。保留调用者的列表引用，调用者清空重填后notifyDataSetChanged即可刷新。
 */
public class HeadAdapter extends PagerAdapter {

	private List<View> pages;

	public void setList(List<View> views) {
		pages = views;
		notifyDataSetChanged();
	}

	public View getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// 页面视图会被复用，先从旧的父容器中移除
		ViewGroup parent = (ViewGroup) page.getParent();
		// A page view can still be attached to another container, and addView fails for a child
		// that already has a parent, so it is detached first.
		if (parent != null) {
			parent.removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in the list and can be added again later.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 列表整体替换后全部重建
		return POSITION_NONE;
	}
}
