/*
 * Application class that sets up process-wide state at start-up and publishes it through public
 * static fields read across the app: the context, image loader, HTTP client, two databases,
 * settings and display metrics. onCreate runs its steps in a fixed order. It installs the crash
 * handler, stores the context, sets up sharing and analytics, then takes App's shared objects,
 * applies the saved day or night mode and loads the online config. ISDEBUG decides whether the
 * crash handler or the debug-only checks are used.
 */
package cn.com.lordelor.hongdou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import cn.com.brisarex.utils.CrashHandler;
import cn.com.brisarex.utils.TipUtils;
import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.entity.RegxVo;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.frontia.FrontiaApplication;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class HD extends FrontiaApplication {
	public static boolean ISDEBUG = false;
	public static Context Con;
	public static RegxVo RegX_Vo;
	public static FinalBitmap FB;
	public static FinalHttp FHttp;
	public static FinalDb FAccountdb;
	public static FinalDb FDraftdb;
	public static SharedPreferences Setting;
	public static DisplayMetrics DM;
	public static String User_Agent;
	public static String WhiteUrls;
	final static String TAG = "App";

	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		// The crash handler is installed only when not in debug mode.
		if (!ISDEBUG) {
			CrashHandler Crash = CrashHandler.getInstance();
			Crash.init(getApplicationContext());
		}
		// Con has to be set before Mode.updateMode and Config.getInst() run below, because both
		// read HD.Con.
		Con = getApplicationContext();
		ShareSDK.initSDK(this);
		MobclickAgent.setSessionContinueMillis(60000);
		MobclickAgent.setDebugMode(ISDEBUG);
		App.getInst();
		DM = this.getResources().getDisplayMetrics();
		FB = App.getFB();
		FHttp = App.getFHttp();
		FAccountdb = App.getAccountDB();
		FDraftdb = App.getDraftDB();
		Setting = App.getSettings();
		// Loads the colours and resource ids for the saved mode into Mode's static fields, which
		// the adapters read on each bind.
		Mode.updateMode(App.getMode());
		Config.getInst();
		App.getSubForumOnline();
		// The toast, the StrictMode policy and the device info calls run only in debug mode and on
		// versions above ECLAIR_MR1. The policy logs disk and network access on this thread
		// without stopping it.
		if (ISDEBUG) // 开发模式严苛检测
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				TipUtils.ShowShort("开发模式");
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());
				Utils.getDeviceInfo(getApplicationContext());
				Utils.loadPhoneStatus();
			}
	}

}
