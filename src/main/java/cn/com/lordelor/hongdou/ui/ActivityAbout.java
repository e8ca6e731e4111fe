/*
 * Shows the app name and a formatted version line, coloring the root background and both texts
 * from Mode's theme colors. onCreate must set the layout and run view injection before load,
 * because load writes to the injected views.
 */
package cn.com.lordelor.hongdou.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 关于：应用名与版本
 */
public class ActivityAbout extends ActivityBase {

	@ViewInject(id = R.id.about_root)
	View root;
	@ViewInject(id = R.id.about_name)
	TextView name;
	@ViewInject(id = R.id.about_version)
	TextView version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		FinalActivity.initInjectedView(this);
		actionBar.setTitle(R.string.about_title);
		actionBar.show();
		load();
	}

	/**
	 * 显示应用名与版本，颜色跟随主题
	 */
	@Override
	public void load() {
		root.setBackgroundColor(Mode.Color_Ac_Bg);
		name.setTextColor(Mode.Color_Tx_Main);
		version.setTextColor(Mode.Color_Tx_Sub);
		name.setText(R.string.app_name);
		// about_version is a format string whose placeholder is filled with app_ver_name.
		version.setText(getString(R.string.about_version, getString(R.string.app_ver_name)));
	}
}
