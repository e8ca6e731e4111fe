/*
 * Base fragment that keeps its activity and registers with App as a mode listener for as long as
 * its view exists. It also fetches its child fragment manager each time the view is created. When
 * the theme or picture mode changes, it walks its view tree and calls notifyDataSetChanged on
 * every list adapter, so rows rebind with the current Mode values. Subclasses supply load() and
 * their own views.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import cn.com.lordelor.hongdou.App;

/**
 * 
 * <p>
 * 标题：FrmBase.java
 * </p>
 * <p>
 * 描述：所有Fragment的基类，视图存在期间侦听主题与图片模式的切换
 * </p>
 * 
 */
public abstract class FrmBase extends Fragment implements App.OnConfigChangeListener {

	// 所在的Activity，onAttach时赋值
	protected Activity acvitiy;
	// 视图是否已销毁
	protected boolean isDestroy;
	// 子Fragment管理器
	protected FragmentManager childFmgr;
	// 标题（Tab标题、ActionBar标题）
	private String title;

	/**
	 * 加载数据
	 */
	public abstract void load();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		acvitiy = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 子管理器在detach后可能被重置（见FrmLoad.onDetach），每次创建视图时重新获取
		childFmgr = getChildFragmentManager();
		isDestroy = false;
		// 视图存在期间侦听模式切换，onDestroyView中移除
		App.removeModeListener(this);
		App.addModeListener(this);
		return null;
	}

	@Override
	public void onDestroyView() {
		isDestroy = true;
		App.removeModeListener(this);
		super.onDestroyView();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 主题切换：刷新本页所有列表，使适配器按新的Mode颜色重新绑定
	 */
	@Override
	public void onModeChanged() {
		refreshLists(getView());
	}

	/**
	 * 图片模式切换：刷新本页所有列表，图片按新的模式重新显示
	 */
	@Override
	public void onPicModeChanged() {
		refreshLists(getView());
	}

	/**
	 * Depth-first walk. An AdapterView ends the descent because its children are rows owned by the
	 * adapter. A HeaderViewListAdapter, which addHeaderView and addFooterView produce, is
	 * unwrapped so that the real adapter is notified. Adapters that are not BaseAdapter are left
	 * alone.
	 */
	private void refreshLists(View v) {
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			if (a instanceof HeaderViewListAdapter) {
				a = ((HeaderViewListAdapter) a).getWrappedAdapter();
			}
			if (a instanceof BaseAdapter) {
				((BaseAdapter) a).notifyDataSetChanged();
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				refreshLists(group.getChildAt(i));
			}
		}
	}
}
