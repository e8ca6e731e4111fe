/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu.lib.app),
 * here on ActionBarSherlock's SherlockFragmentActivity. Written for this project from the app's
 * own calls (ActivitySmBase, ActivityMain); not the library's code.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 把 Activity 的内容放进 SlidingMenu。菜单在第一次 setContentView/setBehindContentView 时
 * 放进窗口，之后 findViewById 可找到菜单和内容里的视图。
 * 默认 ActionBar 固定不动，只有内容区滑动；setSlidingActionBarEnabled(true) 时整个窗口（含 ActionBar）滑动。
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean slidingActionBar;
	private boolean attached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** 左侧菜单（behind view） */
	public void setBehindContentView(int layoutRes) {
		View view = getLayoutInflater().inflate(layoutRes, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		slidingMenu.setMenu(view);
		attachMenu();
	}

	/**
	 * ActionBar 是否随内容一起滑动。菜单放进窗口后不能再改。
	 */
	public void setSlidingActionBarEnabled(boolean enabled) {
		if (attached && enabled != slidingActionBar) {
			throw new IllegalStateException(
					"setSlidingActionBarEnabled must be called before setContentView/setBehindContentView");
		}
		slidingActionBar = enabled;
	}

	@Override
	public void setContentView(int layoutRes) {
		setContentView(getLayoutInflater().inflate(layoutRes, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		attachMenu();
		if (slidingActionBar) {
			// 整个窗口已在菜单里，内容照常放进 android.R.id.content
			super.setContentView(view, params);
		} else {
			view.setLayoutParams(params);
			slidingMenu.setContent(view);
		}
	}

	private void attachMenu() {
		if (attached) {
			return;
		}
		attached = true;
		ViewGroup.LayoutParams full = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (slidingActionBar) {
			ViewGroup decor = (ViewGroup) getWindow().getDecorView();
			View frame = decor.getChildAt(0);
			decor.removeView(frame);
			slidingMenu.setContent(frame);
			decor.addView(slidingMenu, 0, full);
		} else {
			super.setContentView(slidingMenu, full);
		}
	}
}
