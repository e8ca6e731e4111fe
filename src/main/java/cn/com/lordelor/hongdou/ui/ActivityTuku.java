/*
 * Shows one gallery category: it reads the "title" and "url" extras, places an FrmImage built from
 * them in the root container and puts the title in the action bar. load() passes straight to that
 * fragment.
 */
package cn.com.lordelor.hongdou.ui;

import android.os.Bundle;
import android.view.ViewGroup;

import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.ui.frm.FrmImage;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 图库某一分类的图片列表：标题与地址来自"title"、"url"
 */
public class ActivityTuku extends ActivityBase {

	@ViewInject(id = R.id.root)
	ViewGroup root;

	private FrmImage frmImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FinalActivity.initInjectedView(this);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		// frmImage is created only here, so load() has a fragment to call only after onCreate has
		// run.
		frmImage = FrmImage.newInstance(title, url, true);
		getSupportFragmentManager().beginTransaction().replace(R.id.root, frmImage).commit();

		root.setBackgroundColor(Mode.Color_Ac_Bg);
		actionBar.setTitle(title);
		actionBar.show();
	}

	@Override
	public void load() {
		frmImage.load();
	}
}
