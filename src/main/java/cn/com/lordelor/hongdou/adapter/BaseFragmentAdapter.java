/*
 * Pages a replaceable list of FrmBase fragments through a parent fragment's child FragmentManager,
 * titling each page with the fragment's getTitle. Page ids come from object identity. destroyItem
 * collects fragments that have left the list into one remove transaction, which finishUpdate
 * commits and runs at the end of the pager's update pass. setList and clear do not notify the
 * pager themselves.
 */
package cn.com.lordelor.hongdou.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import cn.com.lordelor.hongdou.ui.frm.FrmBase;

import java.util.List;

/**
 * 子Fragment的ViewPager适配器，页标题就是Fragment的标题。列表可整体替换：
 * 不在新列表中的Fragment会被移除，新的Fragment按对象区分，不会复用旧页面。
 */
public class BaseFragmentAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	private List<FrmBase> list;
	// 移除旧Fragment的事务，finishUpdate时提交
	private FragmentTransaction removeTransaction;

	public BaseFragmentAdapter(Fragment parent) {
		this(parent.getChildFragmentManager());
	}

	/**
	 * Private, so the manager is always a parent fragment's child manager.
	 */
	private BaseFragmentAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public void setList(List<FrmBase> fragments) {
		list = fragments;
	}

	/**
	 * 清空适配器的列表（不改动调用者的列表）
	 */
	public void clear() {
		list = null;
	}

	@Override
	public FrmBase getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public long getItemId(int position) {
		// 以对象区分页面，替换列表后不会取回同位置的旧Fragment
		return System.identityHashCode(list.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		int index = list == null ? -1 : list.indexOf(object);
		// Gives the current index of a fragment still in the list. Dropped fragments, and every
		// fragment after clear, get POSITION_NONE, so the pager destroys those pages.
		return index >= 0 ? index : POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return list.get(position).getTitle();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Fragments still in the list get the normal FragmentPagerAdapter handling; the others are
		// removed from the manager instead of only detached.
		if (list != null && list.contains(object)) {
			super.destroyItem(container, position, object);
		} else {
			// 已不在列表中的页面直接移除
			if (removeTransaction == null) {
				// One transaction is shared by all removals in a single update pass.
				removeTransaction = fm.beginTransaction();
			}
			removeTransaction.remove((Fragment) object);
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if (removeTransaction != null) {
			// commitAllowingStateLoss allows the commit even after state has been saved, and
			// executePendingTransactions then applies the removals right away rather than on a
			// later pass.
			removeTransaction.commitAllowingStateLoss();
			removeTransaction = null;
			fm.executePendingTransactions();
		}
	}
}
