/*
 * Shows a splash image for a show time chosen by SplashMgr, then opens ActivityMain and finishes
 * itself. onCreate first tags the HTTP client's user agent, then sets the image and lasttime, so
 * the delay is already known when onResume schedules the timer. onPause cancels that timer, and
 * the back key is swallowed, so the splash only ends by the timer firing.
 */
package cn.com.lordelor.hongdou.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.App;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.R;
import cn.com.lordelor.hongdou.business.SplashMgr;
import cn.com.lordelor.hongdou.business.Statistics;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.SplashVo;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ActivitySplash extends Activity {

	@ViewInject(id = R.id.bg)
	ImageView splash;

	private long lasttime = Const.SPLASH_SHOW_TIME;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		FinalActivity.initInjectedView(this);
		MobclickAgent.updateOnlineConfig(this);
		// 增加当前useragent
		fadeUserAgent();
		// splsh 闪屏
		splashConfig();
	}

	/**
	 * The result is the browser's own UA followed by a space and "hdv/" plus the app_ver string
	 * resource. It is handed to HD.FHttp so later requests carry it.
	 */
	private void fadeUserAgent() {
		// useragent
		String realUA = Utils.getBrowserUA(this);
		StringBuilder sb = new StringBuilder(realUA);
		sb.append(" ");
		sb.append("hdv");
		sb.append("/");
		sb.append(getString(R.string.app_ver));
		HD.FHttp.configUserAgent(sb.toString());
	}

	/**
	 * SplashMgr picks both the image and the show time from the VO held by App. An impression is
	 * counted only when the manager reports an ad picture, and it is tagged with the VO's comment.
	 */
	private void splashConfig() {
		SplashVo splashVo = App.getSplash();
		SplashMgr splMrg = new SplashMgr();
		splMrg.setVo(splashVo);
		lasttime = splMrg.getShowTime();
		HD.FB.display(splash, splMrg.getSplash());
		if (splMrg.isAdPic()) {
			Statistics.getInst().countSplash(splashVo.getComment());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		HD.FB.onPause();
		// The show time starts again on the next resume.
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		HD.FB.onResume();
		// Delay is lasttime in milliseconds: SPLASH_SHOW_TIME unless splashConfig replaced it with the
		// manager's show time.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 展示时间结束后跳转到主页
				Intent intent = new Intent(ActivitySplash.this,
						ActivityMain.class);
				// Runs on the Timer's background thread, not the UI thread.
				startActivity(intent);
				// Finishing removes the splash from the back stack, so back from ActivityMain does
				// not return here.
				finish();
			}
		}, lasttime);

	}

	/**
	 * Other keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
}
