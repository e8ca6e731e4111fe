/*
 * Base activity for these screens, which subclasses extend and complete with load. onCreate sets
 * the fragment manager, action bar (hidden by default) and context fields before calling super, so
 * subclasses can use them right after their own super.onCreate. onResume and onPause flip
 * isActive, register or clear this activity as App's global listener, and forward the lifecycle to
 * HD.FB and MobclickAgent. App's callbacks then show an update dialog or a notice dialog fragment.
 */
package cn.com.lordelor.hongdou.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.entity.NoticeVo;
import cn.com.lordelor.hongdou.entity.VersionVo;
import cn.com.lordelor.hongdou.ui.frm.FrmNotice;
import cn.com.lordelor.hongdou.view.DialogExt;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

public abstract class ActivityBase extends SherlockFragmentActivity implements
		App.OnGlobalListener {
	protected FragmentManager	frManager;
	protected ActionBar			actionBar;
	protected Context			context;
	public abstract void load();
	protected boolean isActive;
	private DialogExt dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		frManager = getSupportFragmentManager();
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		// The bar starts hidden, so a subclass that wants it must call actionBar.show, as
		// ActivityCell does.
		actionBar.hide();
		context = this;
		dialog = new DialogExt(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override public void onResume() {
		super.onResume();
		isActive = true;
		HD.FB.onResume();
		// Set here and cleared in onPause, so App reports to this activity only between resume and
		// pause.
		App.setOnNewVersionListener(this);
		MobclickAgent.onResume(this);
	}
	
	@Override public void onPause() {
		super.onPause();
		isActive = false;
		HD.FB.onPause();
		App.setOnNewVersionListener(null);
		MobclickAgent.onPause(this);
	}
	
	@Override public void onDestroy() {
		super.onDestroy();
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up finishes the activity, then still falls through to the superclass handler and
			// returns its result.
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state;
		// Back always finishes and reports the key as handled, so the default back handling never
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			state = true;
		} else {
			state = super.onKeyDown(keyCode, event);
		}
		return state;
	}

	@Override
	public void onFoundNewVersion(VersionVo vo) {
		// While paused, a found version is dropped rather than shown, since isActive is false
		// after onPause.
		if(isActive)
		 dialog.showAlertDialogForUpdate(vo);
		
	}

	@Override
	public void onFoundNewNotice(NoticeVo bean) {
		FragmentTransaction ft = frManager.beginTransaction();
        FrmNotice newFragment = new FrmNotice();
        Bundle args = new Bundle();
        // FrmNotice reads these four argument keys, so renaming any key must be matched in that
        // fragment.
        args.putInt("id",bean.getId()); 
        args.putString("title",bean.getTitle()); 
        args.putString("content",bean.getContent()); 
        args.putString("threadid",bean.getThreadid()); 
        newFragment.setArguments(args);
        newFragment.show(ft, "dialog");
	}
	
}
