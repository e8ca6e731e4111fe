/*
 * Main screen built on a sliding menu, with FrmMenu on the left, FrmUser on the right and the
 * content frame root between them. A left-menu choice is stored as nextFrm. The first choice also
 * becomes mainFrm and shows at once; later choices show only when the menu has finished closing.
 * The activity observes frmMgr, and each notification sets the slide limit and the action bar
 * title from the fragment now shown. Back first returns to mainFrm and does nothing while a menu
 * is open. It exits only on a second counted press within 1.5 seconds.
 */
package cn.com.lordelor.hongdou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import cn.com.brisarex.utils.TipUtils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.constant.SlideLimit;
import cn.com.lordelor.hongdou.entity.AccountVo;
import cn.com.lordelor.hongdou.ui.frm.FrmBase;
import cn.com.lordelor.hongdou.ui.frm.FrmMenu;
import cn.com.lordelor.hongdou.ui.frm.FrmUser;
import cn.com.lordelor.hongdou.ui.frm.FrmVp;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Observable;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 程序主页
 *
 */
public class ActivityMain extends ActivitySmBase implements FrmMenu.OnMenuStateChange, SlidingMenu.OnClosedListener,
		SlidingMenu.OnOpenedListener {

	private FrmMenu menuNv;
	private FrmUser menuUser;
	@ViewInject(id = R.id.root)
	ViewGroup root;

	private FrmBase nextFrm;
	private FrmBase mainFrm;
	/**
	 * Counts back presses that reach the exit step. At 0 the press shows the tip and starts the
	 * reset timer; at 1 it finishes; timeExpend sets it back to 0.
	 */
	private int keyBackClickCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FinalActivity.initInjectedView(this);
		// Runs after initInjectedView because it paints root, which is null until injection.
		onModeChanged();
		// 切换到正确的图片模式
		App.changePicMode();
		// 后台提交未提交成功的发表（回复）
		App.pushWork();
		// 初始化菜单
		menuNv = new FrmMenu();
		menuUser = new FrmUser();
		menuUser.setTitle("");// 清除标题
		// 替换左右手边菜单
		frmMgr.showAt(menuNv, R.id.menu_frame_l);
		frmMgr.showAt(menuUser, R.id.menu_frame_r);
		// 注册观察者
		frmMgr.addObserver(menuNv);
		// update casts data to FrmBase, so every notification from frmMgr must carry the fragment
		// being shown.
		frmMgr.addObserver(this);
	}

	/**
	 * showContent closes the menu, and onClosed then swaps in nextFrm. On the very first choice
	 * the fragment is shown here directly, so onClosed finds it already current and does nothing.
	 */
	@Override
	public void onMenuChange(Fragment fragment) {
		// 首次选择时直接显示为主页面
		sm.showContent();
		nextFrm = (FrmBase) fragment;
		if (mainFrm == null) {
			mainFrm = (FrmBase) fragment;
			frmMgr.showAt(nextFrm, R.id.root);
		}
	}

	/**
	 * 菜单自带消息提示
	 */
	@Override
	public void onTip() {
		sm.toggle();
	}

	@Override
	public void onOpened(int page) {
		if (page == 2) {
			menuUser.checkTip();
		}
	}

	@Override
	public void onClosed() {
		// 加载选择的页面
		Fragment curFrm = frmMgr.getCurFragmentById(R.id.root);
		// Skips the swap when no choice is pending or the chosen fragment is already in root. The
		// pending choice is cleared only once it has been shown.
		if (nextFrm != null && curFrm != nextFrm) {
			frmMgr.showAt(nextFrm, R.id.root);
			nextFrm = null;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		FrmBase f = (FrmBase) data;
		// 非论坛界面无法进入菜单界面
		if (f instanceof FrmVp) {
			// On a forum pager the slide limit follows the pager's current state; every other
			// fragment gets LIMIT_NONE.
			onChangeSlideLimit(((FrmVp) f).getCurSlideState());
		} else {
			onChangeSlideLimit(SlideLimit.LIMIT_NONE);
		}
		actionBar.setTitle(f.getTitle());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 1,菜单打开时不退出
			// 2,如果能退回主页，先退回主页
			if (!sm.isMenuShowing() && frmMgr.showAt(mainFrm, R.id.root)) {
				return isHandle;
			}
			if (sm.isMenuShowing()) {
				return isHandle;
			}
			// Post-increment, so the first press reads 0 and leaves 1. A second press within 1.5 s
			// reads 1 and finishes. Any value of 2 or more matches no case and does nothing.
			switch (keyBackClickCount++) {
			case 0:
				timeExpend();
				TipUtils.ShowShort(R.string.main_exit);
				break;
			case 1:
				this.finish();
				break;
			}
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	/**
	 * 1.5秒内再次点击退出
	 */
	private void timeExpend() {
		// Reset on the main thread, where back presses are counted.
		root.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 1500 ms after the first counted press. A press after this point starts the
				// sequence over.
				keyBackClickCount = 0;
			}
		}, 1500);
	}

	@Override
	public void onModeChanged() {
		root.setBackgroundColor(Mode.Color_Ac_Bg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 应用图标
		case android.R.id.home:
			sm.toggle();
			break;
		// 拍照
		case R.id.photo:
			postThread(true);
			break;
		// 快速编辑
		case R.id.edit:
			postThread(false);
			break;
		case R.id.user:
			sm.showSecondaryMenu(true);
			break;
		default:
			break;
		}
		// Returns the superclass result even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 发表新帖（未登录时先登录）
	 */
	private void postThread(boolean takePhoto) {
		// A null account means no one is signed in, so the login screen opens instead of the
		// editor.
		AccountVo vo = App.getAccount();
		if (vo != null) {
			// 进入发表页面
			Intent postIntent = new Intent(this, ActivityEditor.class);
			postIntent.putExtra("reply", false);
			// The new post targets whatever forum App currently holds as current.
			postIntent.putExtra("fourmNm", App.getCurrentForumNm());
			postIntent.putExtra("fourmId", App.getCurrentForumId());
			postIntent.putExtra("takephoto", takePhoto);
			startActivity(postIntent);
		} else {
			// 先登录
			TipUtils.ShowShort(R.string.login_warn_hint);
			startActivity(new Intent(this, ActivityLogin.class));
		}
	}
}
