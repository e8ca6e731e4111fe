/*
 * Shows fragments through a FragmentManager and records, per container id, the fragment it last
 * placed there. Id 0 stands for fragments added with no container. showAt swaps the current
 * fragment for a new one. attach fills only an empty slot, and detach clears a slot only when the
 * given fragment is the one recorded there. As an Observable, it notifies observers with the shown
 * fragment after showAt, but only when that fragment is a FrmBase.
 */
package cn.com.lordelor.hongdou.business;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import cn.com.lordelor.hongdou.ui.frm.FrmBase;

import java.util.List;
import java.util.Observable;

/**
 * 说明：Fragment的管理
 */
public class FrmMgr extends Observable {
	private FragmentManager fmgr;
	private SparseArray<Fragment> record = new SparseArray<Fragment>();

	public FrmMgr(FragmentManager mgr) {
		fmgr = mgr;
	}

	public void showAt(Fragment frm) {
		showAt(frm,0);
	}

	/**
	 * Returns false with no transaction when frm is already recorded for resid. Otherwise it
	 * commits a remove and add, a detach with attach or add, or a replace, chosen by whether resid
	 * is 0 and whether a slot is recorded, then records frm and returns true.
	 */
	public boolean showAt(Fragment frm, int resid) {
		FragmentTransaction tr = fmgr.beginTransaction();
		List<Fragment> fragments = fmgr.getFragments();// 得到fmgr中的frm列表
		Fragment curFragment = getCurFragmentById(resid);

		if (frm == curFragment)
			return false;

		if ((0 == resid) && (null != curFragment)) {
			tr.remove(curFragment);
			tr.add(frm, null);
		} else if ((0 == resid) && (null == curFragment)) {
			tr.add(frm, null);
		} else if ((0 != resid) && (null != curFragment)) {
			// A fragment the manager still holds is reattached rather than added a second time.
			tr.detach(curFragment);
			// 是否被工作栈销毁，但还在内存中
			if ((null != fragments) && (fragments.contains(frm))) {
				tr.attach(frm);
			} else {
				tr.add(resid, frm);
			}
		} else if ((0 != resid) && (null == curFragment)) {
			tr.replace(resid, frm);
		}
		tr.commitAllowingStateLoss();
		record.put(resid, frm);
		setChanged();
		if (frm instanceof FrmBase)
			notifyObservers(frm);
		return true;
	}

	public void attach(Fragment fragment, int resid) {
		Fragment curFragment = getCurFragmentById(resid);
		List<Fragment> fragments = fmgr.getFragments();
		// Does nothing when resid already has a recorded fragment.
		if (null == curFragment) {
			FragmentTransaction tr = fmgr.beginTransaction();
			if ((null != fragments) && fragments.contains(fragment)) {
				tr.attach(fragment);
			} else {
				tr.replace(resid, fragment);
			}
			tr.commitAllowingStateLoss();
			record.put(resid, fragment);
		}
	}
	
	public void detach(Fragment fragment,int resid) {
		Fragment curFragment = getCurFragmentById(resid);
		// Both the null check and the equality test must pass, so a stale or different fragment
		// leaves the record untouched.
		if ((null != curFragment) && curFragment.equals(fragment)) {
			FragmentTransaction tr = fmgr.beginTransaction();
			tr.detach(fragment).commitAllowingStateLoss();
			record.remove(resid);
		}
	}

	public Fragment getCurFragmentById(int resid) {
		return record.get(resid);
	}
}
