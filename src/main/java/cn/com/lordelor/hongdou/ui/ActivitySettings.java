/*
 * Shows the settings screen and writes each change straight back to the preferences behind
 * HD.Setting. onCreate injects the annotated views, then initData opens the editor, the feedback
 * agent and the two version names, and initView reads the stored values to set labels, check
 * icons, text colours and the version line. Each tap goes through onClick to one handler: the font
 * and toggle handlers advance or flip the stored value, update their own view and commit at once,
 * while cache clearing, update checks and the other screens are passed to other code. Leaving the
 * screen calls App.changePicMode before the normal teardown.
 */
package cn.com.lordelor.hongdou.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brisarex.utils.TipUtils;
import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.Mode;
import cn.com.lordelor.hongdou.R;

import com.umeng.fb.FeedbackAgent;

import java.io.File;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ActivitySettings extends ActivityBase {
	static final String TAG = "ActivitySettings";

	/**
	 * Labels indexed by font level 0 to 3; both places that index it reduce the level with % 4
	 * first.
	 */
	private static final String[] TAG_FONT = { "超小字号", "小字号", "中等字号", "大字号" };

	/**
	 * A single editor from HD.Setting.edit(), shared by the font and toggle handlers, each of
	 * which commits right after its put.
	 */
	private SharedPreferences.Editor editor;
	private FeedbackAgent agent;

	// data
	private int currentFont = 2;
	/**
	 * currentVerNm comes from the app's version string resource, localVerNm from the stored
	 * "version" key; initView compares the two.
	 */
	private String currentVerNm, localVerNm;

	// statics
	private static final String FONT = "fontsize";
	/**
	 * These keys are the stored names, and each default used with them must be the same in
	 * initView and in the matching change method, or a first tap would flip from a state other
	 * than the one the icon shows.
	 */
	private static final String AVARTAR = "avarter";
	private static final String HDPIC = "hd";
	private static final String NETIMG = "nopic";
	private static final String HIDEMENU = "hidemenu";
	private static final String PUSH = "msgpush";

	// views
	@ViewInject(id = R.id.font, click = "onClick")
	RelativeLayout font;

	@ViewInject(id = R.id.settings_font)
	TextView fontT;

	@ViewInject(id = R.id.value_font)
	TextView fontV;

	@ViewInject(id = R.id.avarter, click = "onClick")
	RelativeLayout avarter;

	@ViewInject(id = R.id.settings_system)
	TextView title1;

	@ViewInject(id = R.id.value_avarter)
	ImageView avarterV;

	@ViewInject(id = R.id.settings_wifi)
	TextView wifiT;

	@ViewInject(id = R.id.hd, click = "onClick")
	RelativeLayout hd;

	@ViewInject(id = R.id.value_wifi)
	ImageView wifiV;

	@ViewInject(id = R.id.settings_net)
	TextView netT;

	@ViewInject(id = R.id.net, click = "onClick")
	RelativeLayout net;

	@ViewInject(id = R.id.value_net)
	ImageView netV;

	@ViewInject(id = R.id.menu, click = "onClick")
	RelativeLayout menu;

	@ViewInject(id = R.id.value_menu)
	ImageView menuV;
	
	@ViewInject(id = R.id.push, click = "onClick")
	RelativeLayout push;
	
	@ViewInject(id = R.id.value_push)
	ImageView pushV;
	
	@ViewInject(id=R.id.settings_push)
	TextView pushT;

	@ViewInject(id = R.id.ccache, click = "onClick")
	RelativeLayout ccache;

	@ViewInject(id = R.id.settings_ccache)
	TextView cacheT;

	@ViewInject(id = R.id.value_ccache)
	TextView cacheV;

	@ViewInject(id = R.id.update, click = "onClick")
	RelativeLayout update;

	@ViewInject(id = R.id.settings_other)
	TextView title2;
	
	@ViewInject(id=R.id.settings_update)
	TextView versionT;
	
	@ViewInject(id=R.id.value_update)
	TextView versionV;

	@ViewInject(id = R.id.moreapp, click = "onClick")
	RelativeLayout moreapp;

	@ViewInject(id = R.id.feedback, click = "onClick")
	RelativeLayout feedback;
	
	@ViewInject(id=R.id.settings_feedback)
	TextView feedT;

	@ViewInject(id = R.id.about, click = "onClick")
	RelativeLayout aboutus;
	
	@ViewInject(id=R.id.settings_about)
	TextView aboutT;


	@Override
	public void load() {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.font: // 字体设置
			changeFont();
			break;
		case R.id.avarter: // 头像设置
			changeAvarter();
			break;
		case R.id.hd: // wifi设置
			changeWifi();
			break;
		case R.id.net: // 无图设置
			changeNet();
			break;
		case R.id.menu: // 隐藏菜单栏
			changeMenu();
			break;
		case R.id.push:// 消息推送
			changePush();
			break;
		case R.id.ccache: // 清除缓存
			changeCache();
			break;
		case R.id.update: // 版本升级
			checkNewVer();
			break;
		case R.id.moreapp:
			startActivity(new Intent(this, ActivityWeb.class));
			break;
		case R.id.feedback: // 反馈页面
			// agent is created in initData, which runs in onCreate before any click can arrive.
			agent.startFeedbackActivity();
			break;
		case R.id.about: // 关于页面
			startActivity(new Intent(this, ActivityAbout.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		App.changePicMode();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Fills the @ViewInject fields from the layout just set, so it must follow setContentView
		// and come before initData and initView, which rely on those views and the version names.
		FinalActivity.initInjectedView(this);

		initData();
		initView();
	}

	private void initData() {
		editor = HD.Setting.edit();
		agent = new FeedbackAgent(this);

		// version
		currentVerNm = getString(R.string.app_ver_name);
		// With no stored version the default equals currentVerNm, so the screen reports the app as
		// current.
		localVerNm = HD.Setting.getString("version", getString(R.string.app_ver_name));
	}

	private void initView() {
		actionBar.setTitle(R.string.settings_title);
		actionBar.show();

		// load datas
		currentFont = HD.Setting.getInt(FONT, 2);
		boolean isAvarter = HD.Setting.getBoolean(AVARTAR, true);
		boolean isHD = HD.Setting.getBoolean(HDPIC, true);
		boolean isnoPic = HD.Setting.getBoolean(NETIMG, false);
		boolean isHideMenu = HD.Setting.getBoolean(HIDEMENU, false);
		boolean isPush = HD.Setting.getBoolean(PUSH, true);

		// Measures the parent of the cache path, so everything else in that parent folder is
		// counted along with the cache.
		long size = Utils.getDirSize(new File(HD.FB.getCachePath()).getParentFile());
		String sizeStr = Utils.formatFileSize(size);

		fontV.setText(TAG_FONT[currentFont % 4]);
		cacheV.setText(sizeStr);
		avarterV.setImageResource(isAvarter ? R.drawable.checkobx_open : R.drawable.checkobx_close);
		wifiV.setImageResource(isHD ? R.drawable.checkobx_open : R.drawable.checkobx_close);
		netV.setImageResource(isnoPic ? R.drawable.checkobx_open : R.drawable.checkobx_close);
		menuV.setImageResource(isHideMenu ? R.drawable.checkobx_open : R.drawable.checkobx_close);
		pushV.setImageResource(isPush ? R.drawable.checkobx_open : R.drawable.checkobx_close);
		
		// set mode
		fontT.setTextColor(Mode.Color_Tx_Main);
		fontV.setTextColor(Mode.Color_Tx_Main);
		cacheV.setTextColor(Mode.Color_Tx_Main);
		cacheT.setTextColor(Mode.Color_Tx_Main);
		wifiT.setTextColor(Mode.Color_Tx_Main);
		netT.setTextColor(Mode.Color_Tx_Main);
		pushT.setTextColor(Mode.Color_Tx_Main);
		versionT.setTextColor(Mode.Color_Tx_Main);
		versionV.setTextColor(Mode.Color_Tx_Main);
		feedT.setTextColor(Mode.Color_Tx_Main);
		aboutT.setTextColor(Mode.Color_Tx_Main);
		title1.setTextColor(Mode.Color_Tx_Main);
		title2.setTextColor(Mode.Color_Tx_Main);
		findViewById(android.R.id.content).setBackgroundColor(Mode.Color_Ac_Bg);

		// check new vers
		if (currentVerNm.equalsIgnoreCase(localVerNm))
			versionV.setText("已是最新版本");
		else {
			// A stored version that differs from the resource name, ignoring case, is shown in
			// red, replacing the colour set just above.
			versionV.setTextColor(Color.RED);
			versionV.setText("最新版本:" + localVerNm);
		}
	}

	// functions

	private void changeFont() {
		// The field keeps counting while the stored value wraps: from 3 a tap makes it 4, shows
		// TAG_FONT[0] and stores 0; the next tap gives 5, with label and stored value 1.
		currentFont++;
		fontV.setText(TAG_FONT[currentFont % 4]);

		editor.putInt(FONT, currentFont % 4);
		editor.commit();
	}

	private void changeAvarter() {
		// The state is read back from preferences, not from the icon, so the default here must
		// match initView's.
		boolean state = HD.Setting.getBoolean(AVARTAR, true);
		state = !state;

		avarterV.setImageResource(state ? R.drawable.checkobx_open : R.drawable.checkobx_close);
		editor.putBoolean(AVARTAR, state);
		editor.commit();
	}

	private void changeMenu() {
		boolean state = HD.Setting.getBoolean(HIDEMENU, false);
		state = !state;

		menuV.setImageResource(state ? R.drawable.checkobx_open : R.drawable.checkobx_close);
		editor.putBoolean(HIDEMENU, state);
		editor.commit();
	}
	
	private void changePush() {
		boolean state = HD.Setting.getBoolean(PUSH, true);
		state = !state;

		pushV.setImageResource(state ? R.drawable.checkobx_open : R.drawable.checkobx_close);
		editor.putBoolean(PUSH, state);
		editor.commit();
		// Runs after commit, so the new PUSH value is already written when App.pushWork is called.
		App.pushWork();
	}

	private void changeWifi() {
		boolean state = HD.Setting.getBoolean(HDPIC, true);
		state = !state;

		wifiV.setImageResource(state ? R.drawable.checkobx_open : R.drawable.checkobx_close);
		editor.putBoolean(HDPIC, state);
		editor.commit();
	}

	private void changeNet() {
		boolean state = HD.Setting.getBoolean(NETIMG, false);
		state = !state;

		netV.setImageResource(state ? R.drawable.checkobx_open : R.drawable.checkobx_close);
		editor.putBoolean(NETIMG, state);
		editor.commit();
	}

	private void changeCache() {
		// The label shows a formatted zero instead of measuring again; the real size is next
		// computed when initView runs.
		HD.FB.clearDiskCache();
		String sizeStr = Utils.formatFileSize(0L);
		cacheV.setText(sizeStr);
	}

	private void checkNewVer() {
		// show loading
		TipUtils.ShowShort(R.string.settings_checkupdate);
		// Passes true, unlike the delayed check in ActivitySmBase, which passes false; this method
		// itself only shows a tip and starts the check.
		App.checkNewVersion(true);
	}

}
