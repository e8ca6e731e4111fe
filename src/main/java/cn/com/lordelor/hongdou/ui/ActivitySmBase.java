/*
 * Base for screens with a left menu, a right secondary menu and an action bar that also react to
 * events from App. onCreate sets up the menus and action bar, registers with App, starts a
 * feedback sync and, five seconds later, asks App to check for a new version and a new notice. The
 * new-version listener is set only between onResume and onPause, and isActive limits the update
 * dialog to that span. onDestroy releases HD.FB and ShareSDK, removes the App listener and then
 * kills the process.
 */
package cn.com.lordelor.hongdou.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.business.FrmMgr;
import cn.com.lordelor.hongdou.constant.SlideLimit;
import cn.com.lordelor.hongdou.entity.NoticeVo;
import cn.com.lordelor.hongdou.entity.VersionVo;
import cn.com.lordelor.hongdou.ui.frm.FrmNotice;
import cn.com.lordelor.hongdou.ui.frm.FrmVp;
import cn.com.lordelor.hongdou.view.DialogExt;
import cn.sharesdk.framework.ShareSDK;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.Observer;

/**
 * 
 * 动态替换Content ActionBar + Content + 滑动菜单
 * 
 *
 */
public abstract class ActivitySmBase extends SlidingFragmentActivity implements Observer, SlidingMenu.OnClosedListener,
		SlidingMenu.OnOpenedListener, FrmVp.OnSlideLimit, App.OnConfigChangeListener, App.OnGlobalListener {

	/**
	 * Set in onCreate; onChangeSlideLimit and onKeyDown use it, so both depend on onCreate having
	 * run.
	 */
	protected SlidingMenu sm;
	protected ActionBar actionBar;
	
	private FeedbackAgent agent;
	private DialogExt dialog;
	protected FrmMgr frmMgr;

	protected boolean isActive;

	private void initSlidingMenu() {
		sm = getSlidingMenu();
		sm.setBehindScrollScale(0.30f);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.sliding_main_offset);
		sm.setSecondaryMenu(R.layout.menu_frame_r);
		sm.setSecondaryOffsetRes(R.dimen.sliding_secondary_offset);
		sm.setMode(SlidingMenu.LEFT_RIGHT);

		sm.setOnClosedListener(this);
		sm.setOnOpenedListener(this);
	}

	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		setSlidingActionBarEnabled(false);
	}

	@Override
	public void onChangeSlideLimit(int limit_state) {
		// Earlier limits are cleared first; LIMIT_NONE or any other value leaves none.
		sm.removeLimit();

		switch (limit_state) {
		case SlideLimit.LIMIT_RIGHT:
			sm.rightLimit();
			break;
		case SlideLimit.LIMIT_LEFT:
			sm.leftLimit();
			break;
		// Applies both limits.
		case SlideLimit.LIMIT_ALL:
			sm.rightLimit();
			sm.leftLimit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The left menu layout; the right one is set as the secondary menu in initSlidingMenu.
		setBehindContentView(R.layout.menu_frame_l);

		initActionBar();
		initSlidingMenu();
		App.addModeListener(this);

		// polling
		new FeedbackAgent(this).sync();
		dialog = new DialogExt(this);
		frmMgr = new FrmMgr(getSupportFragmentManager());

		// Runs five seconds after creation and passes false, where the settings screen passes
		// true.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// check new version
				App.checkNewVersion(false);
				// check new notice
				App.checkNewNotice();
			}
		}, 5000);
	}

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
		HD.FB.onResume();
		App.setOnNewVersionListener(this);
		// 友盟 SESSION开始
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		isActive = false;
		HD.FB.onPause();
		App.setOnNewVersionListener(null);
		// 友盟 SESSION结束
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HD.FB.onDestroy();
		HD.FB.exitTasksEarly(true);
		ShareSDK.stopSDK(this);

		App.removeModeListener(this);
		
		// Ends the whole app process, so all cleanup above must stay before this call.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the sliding menu with animation and is consumed here.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			sm.toggle(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPicModeChanged() {
	}

	@Override
	public void onFoundNewVersion(VersionVo vo) {
		if (isActive) // update
			dialog.showAlertDialogForUpdate(vo);
	}

	@Override
	public void onFoundNewNotice(NoticeVo bean) {
		// The notice fields go into the fragment's arguments under id, title, content and threadid
		// before frmMgr shows it.
		FrmNotice newFragment = new FrmNotice();
		Bundle args = new Bundle();
		args.putInt("id", bean.getId());
		args.putString("title", bean.getTitle());
		args.putString("content", bean.getContent());
		args.putString("threadid", bean.getThreadid());
		newFragment.setArguments(args);
		frmMgr.showAt(newFragment);
	}

}
