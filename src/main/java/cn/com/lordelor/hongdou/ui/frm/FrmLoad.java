/*
 * Shows a loading cover inside a parent fragment or activity, with a progress spinner and a retry
 * button. onCreate records the parent. A FrmBaseNet parent calls onLoadFailed to swap the spinner
 * for the retry button, and tapping retry asks the parent to load again. The cover colour follows
 * the app display mode through a listener that is added in onCreateView and removed in
 * onDestroyView.
 */
package cn.com.lordelor.hongdou.ui.frm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.ui.ActivityBase;

import java.lang.reflect.Field;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * <b>功能：</b>Frm的加载状态<br>
 * <b>用法：</b>xml中 include layout=“@layout/fragment_loading”。
 * 在需要是只要显示cover布局即可。<br>
 * <b>特点：</b>如果父fragment是FrmBaseNet的子类，本人默认为是网络请求失败，加载失败就只显示重试按钮<br>
 */
public class FrmLoad extends Fragment implements FrmBaseNet.OnLoadFaileEvent, App.OnConfigChangeListener {
	@ViewInject(id = R.id.progressBar)
	ProgressBar progress;
	@ViewInject(id = R.id.cover_panel)
	View cover;
	@ViewInject(id = R.id.retry_bt, click = "btClick")
	ImageButton refresh;

	/**
	 * 父亲Activity
	 */
	private ActivityBase parentActivity;
	/**
	 * 父亲Fragment
	 */
	private FrmBase parentFrm;
	private View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent fragment must be a FrmBase or null, otherwise this cast throws.
		parentFrm = (FrmBase) getParentFragment();
		Activity activity = getActivity();
		if (activity instanceof ActivityBase) {
			parentActivity = (ActivityBase) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is reused when the view is recreated. It is first detached from its old parent,
		// because a view may only have one parent.
		if(view != null){
			ViewGroup	parent	= (ViewGroup) view.getParent();
			if(parent!= null){
				parent.removeView(view);
			}
		}else{
			view = inflater.inflate(R.layout.fragment_loading, null);
		}
		FinalActivity.initInjectedView(this, view);
		App.addModeListener(this);
		// This applies the current mode colour right away instead of waiting for a change.
		onModeChanged();
		return view;
	}

	public void btClick(View v) {
		switch (v.getId()) {
		case R.id.retry_bt:
			// Only a FrmBaseNet parent gets the switch back to the spinner. On the activity path
			// the retry button stays visible.
			if (parentFrm != null && parentFrm instanceof FrmBaseNet) {
				refresh.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.VISIBLE);
				parentFrm.load();
				break;
			} else if (parentActivity != null) { // 在一些Activity中也会通过重写load()去请求网络
				parentActivity.load();
			}

			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		App.removeModeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onModeChanged() {
		cover.setBackgroundColor(Mode.Color_Cover);
	}

	@Override
	public void onPicModeChanged() {

	}

	@Override
	public void onLoadFailed() {
		progress.setVisibility(View.INVISIBLE);
		refresh.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 清空子FragmentManager，避免再次附加时复用已销毁的管理器
		try {
			// Reading the support Fragment's private field by reflection throws a RuntimeException
			// on detach if that field does not exist.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
