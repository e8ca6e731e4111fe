/*
 * Screen that hosts one FrmVpTap pager, filled with tabs chosen by the intent extras "type",
 * "title" and "urls". onCreate reads the extras, and tabFactory adds message, personal-centre,
 * forum or draft fragments to the pager before it replaces R.id.root. For the forum type an
 * options menu offers posting with or without a photo. Posting opens ActivityEditor when an
 * account is logged in, otherwise it shows a hint and opens ActivityLogin. finish always reports
 * RESULT_OK to the caller.
 */
package cn.com.lordelor.hongdou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.com.brisarex.utils.TipUtils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.entity.AccountVo;
import cn.com.lordelor.hongdou.ui.frm.FrmDraft;
import cn.com.lordelor.hongdou.ui.frm.FrmListCenter;
import cn.com.lordelor.hongdou.ui.frm.FrmListForum;
import cn.com.lordelor.hongdou.ui.frm.FrmListMsg;
import cn.com.lordelor.hongdou.ui.frm.FrmVpTap;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ActivityCell extends ActivityBase {
	public static final int	TAB_DRAFT	= 0;
	public static final int	TAB_CENTER	= 1;
	public static final int	TAB_FORUM	= 2;
	public static final int	TAB_MSG		= 3;
	
	@Override public void finish() {
		// Set before finish hands the result on.
		setResult(RESULT_OK, null);
		super.finish();
	}
	
	/**
	 * Filled by FinalActivity.initInjectedView, which needs setContentView to have run first.
	 */
	@ViewInject(id = R.id.root)
	ViewGroup			root;
	private int	type;
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FinalActivity.initInjectedView(this);
		// A missing type gives -1, which matches no tab case, so the pager gets no tabs and no
		// menu is inflated.
		type= getIntent().getIntExtra("type", -1);
		String title= getIntent().getStringExtra("title");
		// For the message, centre and forum types this list must be present, since tabFactory
		// iterates it or reads its first item.
		@SuppressWarnings("unchecked") ArrayList<String> urls=(ArrayList<String>) getIntent().getSerializableExtra("urls");
		// The pager gets its tabs before the transaction commits, so it is complete when attached.
		FrmVpTap centerVp = FrmVpTap.newInstance(title, null, false);
		tabFactory(type,urls, centerVp);
		getSupportFragmentManager().beginTransaction().replace(R.id.root, centerVp).commit();
		
		root.setBackgroundColor(Mode.Color_Ac_Bg);
		actionBar.setTitle(title);
		actionBar.show();
	}
	
	
	private void tabFactory(int type,ArrayList<String> urls, FrmVpTap centerVp) {
		String subTitle = null;
		switch (type) {
		case TAB_MSG:
			// Only the inbox and outbox addresses make tabs; any other url is skipped, and tab
			// order follows the list order.
			for (String url : urls) {
				FrmListMsg msgFrm;
				if (url.equals("http://forum.example/api/index.php?model=postmsg&do=box&folderid=0")) {//收件箱
					msgFrm = FrmListMsg.newInstance("收件箱", url, true);
					centerVp.addItem(msgFrm);
				} else if (url.equals("http://forum.example/api/index.php?model=postmsg&do=box&folderid=-1")) {//发件箱
					msgFrm = FrmListMsg.newInstance("发件箱", url, false);
					centerVp.addItem(msgFrm);
				}
			}
			break;
		case TAB_CENTER:
			FrmListCenter centerFrm=null;
			for (String url : urls) {
				if(url.equals("http://forum.example/api/index.php?model=user&ac=myreplies")) {//我的回复 
					centerFrm = FrmListCenter.newInstance("我的回复", url, true);
				} else if(url.equals("http://forum.example/api/index.php?model=user&ac=mythread")) {
					centerFrm = FrmListCenter.newInstance("我的发帖", url, false);
				} else if(url.equals("http://forum.example/api/index.php?model=user&ac=collectlist")) {
					// The favourites list turns the tab indicator off for the whole pager, not
					// just this tab.
					centerVp.hideIndicator(true);
					centerFrm = FrmListCenter.newInstance("我的收藏", url, true);
				}
				// centerFrm persists across iterations, so this adds whatever fragment was last
				// assigned.
				centerVp.addItem(centerFrm);
			}
			break;
		case TAB_FORUM:
			centerVp.hideIndicator(true);
			// Only the first url is used, and subTitle is still null here, so the forum and draft
			// fragments get a null title.
			FrmListForum forumfrm = FrmListForum.newInstance(subTitle, urls.get(0), true);
			centerVp.addItem(forumfrm);
			break;
		case TAB_DRAFT:
			centerVp.hideIndicator(true);
			FrmDraft frm=FrmDraft.newInstance(subTitle);
			centerVp.addItem(frm);
			break;
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the forum type inflates a menu; returning true still shows an empty menu for the
		// others.
		if(type==TAB_FORUM){
			getSupportMenuInflater().inflate(R.menu.menu_fourm, menu);
		}
		return true;
	}
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.photo:
				postThread(true);
				break;
			case R.id.edit:
				postThread(false);
				break;
			}
			// The superclass still runs afterwards, so Up (home) keeps finishing the activity.
			return super.onOptionsItemSelected(item);
		}
	
	
	private void postThread(boolean takePhoto) {
		AccountVo vo = App.getAccount();
		if (vo != null) {
			// The forum name and id are passed on from this activity's own intent, with reply
			// false to mark a new thread.
			String nm = getIntent().getStringExtra("fourmNm"); 
			String id = getIntent().getStringExtra("fourmId");
			Intent postIntent = new Intent(this, ActivityEditor.class);
			postIntent.putExtra("reply", false); 
			postIntent.putExtra("fourmNm", nm);
			postIntent.putExtra("fourmId", id);
			postIntent.putExtra("takephoto", takePhoto);
			startActivity(postIntent);
		} else {
			TipUtils.ShowShort(R.string.login_warn_hint);
			startActivity(new Intent(this, ActivityLogin.class));
		}
	}
	/**
	 * Nothing to load, since the fragments are set up in onCreate.
	 */
	@Override
	public void load() {
		
	}
	
}
