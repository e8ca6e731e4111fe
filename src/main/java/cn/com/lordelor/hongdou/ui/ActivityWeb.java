/*
 * Built-in browser screen. It takes the "url" extra and, when that is null or empty, falls back to
 * the more-apps page with its own title. It then places an FrmWeb for that address in the root
 * container. The share menu item and load() both pass to that fragment, which holds the page
 * state.
 */
package cn.com.lordelor.hongdou.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.ui.frm.FrmWeb;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 内置浏览器：显示"url"对应的网页；没有url时显示更多应用页面
 */
public class ActivityWeb extends ActivityBase {

	static final String MOREAPP_URL = "http://m.lordelor.com.cn/hongdou/moreapp.html";

	@ViewInject(id = R.id.root)
	ViewGroup root;

	private FrmWeb frmWeb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FinalActivity.initInjectedView(this);
		String url = getIntent().getStringExtra("url");
		String title;
		// TextUtils.isEmpty covers both a missing extra, which comes back null, and an empty
		// string.
		if (TextUtils.isEmpty(url)) {
			url = MOREAPP_URL;
			title = getString(R.string.web_more_app);
		} else {
			title = getString(R.string.app_name);
		}
		frmWeb = FrmWeb.newInstance(title, url, true);
		getSupportFragmentManager().beginTransaction().replace(R.id.root, frmWeb).commit();

		root.setBackgroundColor(Mode.Color_Ac_Bg);
		actionBar.setTitle(title);
		actionBar.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_web, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.shared:
			frmWeb.share();
			break;
		default:
			break;
		}
		// The share case falls through to the superclass call as well, so the superclass result is
		// what the menu framework receives for every item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void load() {
		frmWeb.load();
	}
}
