/*
 * Lazily created singleton that sets up and hands out shared services: the settings preferences,
 * HTTP client, bitmap loader, account and draft databases, and the storage folders under external
 * storage. Static helpers build forum plates, menus and posting sections from bundled asset JSON,
 * letting Config strings or cached server data take precedence where present. Link routing sends
 * thread URLs matched by a configurable regex to the topic screen, and whitelisted hosts to the
 * in-app web screen. Other links go to any external app that can handle them. Version, notice,
 * message and draft checks report to single listener fields, while theme and picture-mode changes
 * are broadcast to every registered listener. getInst must run before the static accessors,
 * because the static fields are filled only by initApp.
 */
package cn.com.lordelor.hongdou;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import cn.com.brisarex.utils.LogcatUtils;
import cn.com.brisarex.utils.NetworkUtils;
import cn.com.brisarex.utils.PushUtils;
import cn.com.brisarex.utils.TipUtils;
import cn.com.brisarex.utils.Utils;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.AccountVo;
import cn.com.lordelor.hongdou.entity.BBSVo;
import cn.com.lordelor.hongdou.entity.DraftVo;
import cn.com.lordelor.hongdou.entity.MsgVo;
import cn.com.lordelor.hongdou.entity.NoticeVo;
import cn.com.lordelor.hongdou.entity.PlateVo;
import cn.com.lordelor.hongdou.entity.PostThread;
import cn.com.lordelor.hongdou.entity.RegxVo;
import cn.com.lordelor.hongdou.entity.SplashVo;
import cn.com.lordelor.hongdou.entity.SubForumVo;
import cn.com.lordelor.hongdou.entity.TabMenuVo;
import cn.com.lordelor.hongdou.entity.VersionVo;
import cn.com.lordelor.hongdou.http.HttpAsyn;
import cn.com.lordelor.hongdou.http.HttpDelegate;
import cn.com.lordelor.hongdou.http.HttpEntity;
import cn.com.lordelor.hongdou.http.HttpRequest;
import cn.com.lordelor.hongdou.http.HttpResp;
import cn.com.lordelor.hongdou.http.Result;
import cn.com.lordelor.hongdou.ui.ActivityTopic;
import cn.com.lordelor.hongdou.ui.ActivityWeb;
import cn.com.lordelor.hongdou.ui.frm.FrmBase;
import cn.com.lordelor.hongdou.ui.frm.FrmListCustom;
import cn.com.lordelor.hongdou.ui.frm.FrmListForum;
import cn.com.lordelor.hongdou.ui.frm.Frmlocate;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

import org.apache.commons.codec.binary.Base64;

/**********************************************************
 *
 * 应用配置管理类
 *
 **********************************************************/

public class App {

	/**
	 * 发现新版本或新通告的侦听
	 */
	public interface OnGlobalListener {
		void onFoundNewVersion(VersionVo data);

		void onFoundNewNotice(NoticeVo data);
	}

	/**
	 * 校验草稿或信息的侦听
	 */
	public interface OnTipListener {
		void onFoundNewMsg(boolean hasNewMsg);

		void onFoundNewDraft(boolean hasDraft);
	}

	/* 需要主题或图文模式切换时实现的侦听 */
	public interface OnConfigChangeListener {
		void onModeChanged();

		void onPicModeChanged();
	}

	/**
	 * Folders are built from the external storage root in initApp and created there if absent, so
	 * the getters return null before getInst has run.
	 */
	private static File file_mount, file_pic_save, file_local,
			file_pic_screenshot, file_apk_download, file_pic_download;

	private static App instance;
	/**
	 * Decoded default bitmaps keyed by resource id, kept for the life of the process.
	 */
	private static SparseArray<Bitmap> defBitmap = new SparseArray<Bitmap>();

	private static FinalBitmap fb;
	private static FinalHttp fHttp;

	private static OnGlobalListener globalListener;
	private static OnTipListener tipListener;

	private static SharedPreferences settings;
	private static FinalDb FAccountdb, Fdraftdb;
	/**
	 * Plain list that allows duplicates; setMode and changePicMode call every entry in insertion
	 * order.
	 */
	private static List<OnConfigChangeListener> listeners = new ArrayList<OnConfigChangeListener>();

	/**
	 * Cached plate list: filled by the first getBBSPlate call and never reset here, so later
	 * Config.Bbs changes are not reapplied.
	 */
	private static List<PlateVo> plateVos;

	/**
	 * Fallback thread-link rule used when Config.ThreadRegx is empty. Counting the opening
	 * brackets, group 10 is the run of digits after viewthread- or viewthread.php?t=, which is why
	 * threadindex is 10.
	 */
	private static final String REGX = "{\"regx\":\"(http://)?((bbs.portal.example)|(m.portal.example)|(bbs.cityportal.example)|(bbs.govportal.example))((/viewthread-)|(/viewthread.php\\\\?t=))(\\\\d+)(-\\\\d+)?(.html)?(\\\\.)?\",\"threadindex\":10}";


	/**
	 * The first getInst call does all setup, including disk and database work, on the calling
	 * thread.
	 */
	private App() {
		initApp();

	}

	/**
	 * Creates the instance on the first call, with no locking.
	 */
	public static App getInst() {
		if (instance == null)
			instance = new App();
		return instance;
	}

	/**
	 * file_local must be assigned before initAppImagePath runs, because that method builds the
	 * icon path from it.
	 */
	private void initApp() {
		settings = HD.Con.getSharedPreferences("settings", Context.MODE_PRIVATE);
		fHttp = new FinalHttp();
		fHttp.configCharset("utf-8");
		fb = FinalBitmap.create(HD.Con);
		fb.configRecycleImmediately(false);
		FAccountdb = FinalDb.create(HD.Con, "account.db", true);
		// Adds the psw and date columns when an existing account table lacks them, so older
		// databases gain them and keep their rows.
		if (!FAccountdb.isColumnExist(AccountVo.class, "psw")) {
			FAccountdb.insertField(AccountVo.class, "psw", "TEXT");
		}
		if (!FAccountdb.isColumnExist(AccountVo.class, "date")) {
			FAccountdb.insertField(AccountVo.class, "date", "INTEGER");
		}
		Fdraftdb = FinalDb.create(HD.Con, "draft.db", true);
		file_pic_save = Utils.getPicturesDir();
		file_mount = Environment.getExternalStorageDirectory();
		file_local = new File(file_mount, "Hongdou");
		file_pic_screenshot = new File(file_mount, "Hongdou/images/screenshots");
		file_apk_download = new File(file_mount, "Hongdou/app/download");
		file_pic_download = new File(file_mount, "Hongdou/images/Hongdou");
		// mkdirs also creates missing parents, so the Hongdou root and each nested images or app
		// folder appear in one call.
		if (!file_local.exists()) {
			file_local.mkdirs();
		}
		if (!file_pic_screenshot.exists()) {
			file_pic_screenshot.mkdirs();
		}
		if (!file_apk_download.exists()) {
			file_apk_download.mkdirs();
		}
		if (!file_pic_download.exists()) {
			file_pic_download.mkdirs();
		}
		initAppImagePath();
	}

	/**
	 * 初始化应用图片的，存在SDCard上,组装路径与图片名称
	 */
	private void initAppImagePath() {
		try {
			// Uses the Hongdou folder when external storage is mounted and present, and the app's
			// private files folder otherwise.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				AppImagePath = file_local.getAbsolutePath() + "/logo.jpg"; // Mount
																			// Path
			} else {
				AppImagePath = HD.Con.getFilesDir().getAbsolutePath()
						+ "/logo.jpg";
			}
			File appIconFile = new File(AppImagePath);
			// The icon is written only once; an existing file is left as it is, even if the
			// launcher drawable changes.
			if (!appIconFile.exists()) {
				appIconFile.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(
						HD.Con.getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(appIconFile);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// On any failure the path is cleared, so getAppIconPath returns null rather than a
			// path to a partial file.
			AppImagePath = null;
		}
	}

	/* 应用图片路径 */
	private static String AppImagePath;

	public Context getAppContext() {
		return HD.Con;
	}

	public static File getScreenshotDir() {
		return file_pic_screenshot;
	}

	public static File getApkDir() {
		return file_apk_download;
	}

	public static File getPicDownDir() {
		return file_pic_download;
	}

	public static File getPictureDir() {
		return file_pic_save;
	}

	public static String getAppIconPath() {
		return AppImagePath;
	}

	/**
	 * Opens the named database on every call; unlike the account and draft databases, nothing is
	 * kept here.
	 */
	public static FinalDb getDB(String dbnm) {
		return FinalDb.create(HD.Con, dbnm, true);
	}

	public static FinalBitmap getFB() {
		return fb;
	}

	public static FinalHttp getFHttp() {
		return fHttp;
	}

	public static FinalDb getAccountDB() {
		return FAccountdb;
	}

	public static FinalDb getDraftDB() {
		return Fdraftdb;
	}

	public static SharedPreferences getSettings() {
		return settings;
	}

	public static boolean hasSettingsKey(String key) {
		return settings.contains(key);
	}

	public static String getLocalCity() {
		return settings.getString("localcity", null);
	}

	public static void setLocalCity(String city) {
		// commit writes synchronously, so a following getLocalCity call already sees the new
		// value.
		settings.edit().putString("localcity", city).commit();
	}

	public static String getLocalCityId() {
		return settings.getString("localcityid", null);
	}

	public static void setLocalCityId(String id) {
		settings.edit().putString("localcityid", id).commit();
	}

	public static String getWeatherCityId() {
		return settings.getString("weathercityid", null);
	}

	public static void setWeatherCityId(String id) {
		settings.edit().putString("weathercityid", id).commit();
	}

	/**
	 * Only one global listener is held; a later call replaces the earlier one.
	 */
	public static void setOnNewVersionListener(OnGlobalListener l) {
		globalListener = l;
	}

	public static void setOnTipListener(OnTipListener l) {
		tipListener = l;
	}

	/* 添加修改外观或图片模式的侦听 */
	public static void addModeListener(OnConfigChangeListener l) {
		listeners.add(l);
	}

	/* 移除修改外观或图片模式的侦听 */
	public static void removeModeListener(OnConfigChangeListener l) {
		// remove drops only the first matching entry, so a listener added twice is still called
		// once more afterwards.
		if (listeners.contains(l))
			listeners.remove(l);
	}

	/* 修改主题模式 */
	public static void setMode(boolean isDark) {
		// The flag is saved and Mode updated before listeners are told, so each listener already
		// reads the new theme.
		settings.edit().putBoolean("mode", isDark).commit();
		Mode.updateMode(isDark);
		for (OnConfigChangeListener listener : listeners) {
			if (listener != null) {
				listener.onModeChanged();
			}
		}
	}

	/**
	 * The network type is read anew on each call, so a switch between Wi-Fi and mobile data takes
	 * effect only when this runs again.
	 */
	public static void changePicMode() {
		boolean isWifi = false;
		if (NetworkUtils.getNetType(HD.Con) == ConnectivityManager.TYPE_WIFI) {
			isWifi = true;
		}
		boolean isNopic = settings.getBoolean("nopic", false);
		// Images are suppressed only when the network is not Wi-Fi and the "nopic"
		// setting is on. Call this again whenever the network changes.
		fb.setNoImage(!isWifi && isNopic);
		for (OnConfigChangeListener listener : listeners) {
			if (listener != null) {
				listener.onPicModeChanged();
			}
		}
	}

	public static boolean getMode() {
		return settings.getBoolean("mode", false);
	}

	/* 获取闪屏图片 */
	public static SplashVo getSplash() {
		// Returns null when Config.Splash is empty and otherwise parses it as one splash record.
		return TextUtils.isEmpty(Config.Splash) ? null : JSON.parseObject(
				Config.Splash, SplashVo.class);
	}

	/**
	 * 获取已登录的账号
	 */
	public static AccountVo getAccount() {
		// Returns the first stored account whose two login cookies are both non-empty, or null
		// when none qualifies, which callers treat as logged out.
		List<AccountVo> accounts = App.getAccountDB().findAll(AccountVo.class);
		if (accounts != null && accounts.size() != 0) {
			for (AccountVo bean : accounts) {
				if (!TextUtils.isEmpty(bean.getSso_auth())
						&& !TextUtils.isEmpty(bean.getSso_client())) {
					return bean;
				}
			}
		}
		return null;
	}

	public static String getCookies() {
		AccountVo accountVo = App.getAccount();
		// Joins the two login cookies as auth;client into a header value, or returns null when
		// logged out.
		return accountVo == null ? null : accountVo.getSso_auth() + ";"
				+ accountVo.getSso_client();
	}

	/**
	 * 获取所有BBS版块，去除屏蔽的版块
	 */
	public static List<PlateVo> getBBSPlate() {
		// Returns the cached list after the first load; the asset is read and filtered only once.
		if (plateVos != null) {
			return plateVos;
		} else {
			List<BBSVo> blockvos = null;
			if (!TextUtils.isEmpty(Config.Bbs)) {
				blockvos = JSON.parseArray(Config.Bbs, BBSVo.class);
			}
			String bbsJson = getJsByFile("forum.txt");
			if (!TextUtils.isEmpty(bbsJson))
				plateVos = JSON.parseArray(bbsJson, PlateVo.class);
			if (blockvos != null) {
				// Removes every forum whose id equals a blocked id from each plate.
				// Iterator.remove avoids a concurrent-modification error, and the cached lists
				// themselves are changed.
				for (PlateVo plateVo : plateVos) {
					List<BBSVo> bbs = plateVo.getForums();
					for (BBSVo blockVo : blockvos) {
						for (Iterator<BBSVo> iterator = bbs.iterator(); iterator
								.hasNext();) {
							BBSVo bbsVo = iterator.next();
							if (bbsVo.getId().equals(blockVo.getId())) {
								iterator.remove();
							}
						}
					}
				}
			}
			return plateVos;
		}
	}

	/**
	 * 获取所有发帖子版块
	 */
	public static SubForumVo getSubForum() {
		// Posting sections fetched by getSubForumOnline and saved under subfourmid take precedence
		// over the bundled subforum.txt.
		String string = settings.getString("subfourmid", null);
		if (TextUtils.isEmpty(string)) {
			string = getJsByFile("subforum.txt");
		}
		SubForumVo vo = JSON.parseObject(string, SubForumVo.class);
		return vo;
	}

	public static String getCurrentForumNm() {
		if(plateVos == null){
			getBBSPlate();
		}
		// The current forum is the first forum of the first plate, after blocked forums have been
		// removed.
		return plateVos.get(0).getForums().get(0).getForumnm();
	}

	public static String getCurrentForumId() {
		if(plateVos == null){
			getBBSPlate();
		}
		return plateVos.get(0).getForums().get(0).getId();
	}

	/**
	 * Linear search over all plates that returns the id of the first forum with this exact name,
	 * or null when there is none.
	 */
	public static String getForumId(String name) {
		List<PlateVo> plateVos = getBBSPlate();
		for (PlateVo plateVo : plateVos) {
			List<BBSVo> bbs = plateVo.getForums();
			for (BBSVo blockVo : bbs) {
				if (blockVo.getForumnm().equals(name)) {
					return blockVo.getId();
				}
			}
		}
		return null;
	}

	/**
	 * Reverse of getForumId: returns the first matching forum name for an id, or null.
	 */
	public static String getForumNm(String id) {
		List<PlateVo> plateVos = getBBSPlate();
		for (PlateVo plateVo : plateVos) {
			List<BBSVo> bbs = plateVo.getForums();
			for (BBSVo blockVo : bbs) {
				if (blockVo.getId().equals(id)) {
					return blockVo.getForumnm();
				}
			}
		}
		return null;
	}

	public static List<TabMenuVo> getMenuVos() {
		List<TabMenuVo> menuVos = null;
		// Config.Menu overrides the bundled menu.txt entirely; the asset is read only when
		// Config.Menu is empty.
		if (!TextUtils.isEmpty(Config.Menu)) {
			menuVos = JSON.parseArray(Config.Menu, TabMenuVo.class);
		} else {
			String bbsJson = getJsByFile("menu.txt");
			if (!TextUtils.isEmpty(bbsJson))
				menuVos = JSON.parseArray(bbsJson, TabMenuVo.class);
		}
		return menuVos;
	}

	/**
	 * Reads a whole asset into memory and decodes it as UTF-8. Returns null when the asset cannot
	 * be opened or read.
	 */
	private static String getJsByFile(String filenm) {
		String bbsJson = null;
		AssetManager assets = HD.Con.getAssets();
		try {
			InputStream inputStream = assets.open(filenm);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			inputStream.close();
			outputStream.close();
			// ByteArrayOutputStream keeps its bytes after close, so converting them to text here
			// still works.
			bbsJson = outputStream.toString("utf-8");
		} catch (IOException e) {
			Log.e("tag", e.getMessage());
		}
		return bbsJson;
	}

	/* 获取默认图片 */
	public static Bitmap getDefBitmap(int resid) {
		// Each resource is decoded once; later calls return the same Bitmap object, so callers
		// must not recycle it.
		Bitmap def = defBitmap.get(resid);
		if (def == null) {
			InputStream is = HD.Con.getResources()
					.openRawResource(resid);
			def = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}
			defBitmap.append(resid, def);
		}
		return def;
	}

	/**
	 * A null item does nothing. A post is opened natively when isactivity is 0 and its thread id
	 * is non-empty and not "0". Otherwise its thread_url goes through openUrl, and with no URL a
	 * not-found tip is shown.
	 */
	public static void viewThread(Context acvitiy, PostThread threaditem) {
		if (threaditem != null) {
			String thread = threaditem.getThreadid();
			if (threaditem.getIsactivity() == 0 && !TextUtils.isEmpty(thread)
					&& !thread.equals("0")) {
				Intent mTothread = new Intent(acvitiy, ActivityTopic.class);
				mTothread.putExtra("threadId", thread);
				mTothread.putExtra("fourmId", threaditem.getForumid());
				mTothread.putExtra("fourmNm", threaditem.getForumtitle());
				mTothread.putExtra("threadTitle", threaditem.getTitle());
				mTothread.putExtra("authorId", threaditem.getPostuserid());
				acvitiy.startActivity(mTothread);
			} else if (!TextUtils.isEmpty(threaditem.getThread_url())) {
				String mUrl = threaditem.getThread_url();
				openUrl(acvitiy, mUrl);
			} else {
				TipUtils.ShowShort(R.string.error_notfound);
			}
		}
	}

	/**
	 * Uses the rule from Config.ThreadRegx when it parses, and otherwise the built-in REGX.
	 */
	private static RegxVo getRegxVo() {
		RegxVo vo = null;
		if (!TextUtils.isEmpty(Config.ThreadRegx))
			vo = JSON.parseObject(Config.ThreadRegx, RegxVo.class);
		if (vo == null) {
			vo = JSON.parseObject(REGX, RegxVo.class);
		}
		return vo;
	}

	/**
	 * Returns true only when an in-app screen was started. An external viewer launch, a malformed
	 * URL or a missing handler all return false. For example, with REGX a link ending
	 * viewthread-12345-1.html yields thread id 12345.
	 */
	public static boolean openUrl(Context activity, String mUrl) {
		RegxVo vo = getRegxVo();
		try {
			URL parsedUrl = new URL(mUrl);
			// The host is lower-cased so isHostOf can compare it with lower-cased domains.
			String host = parsedUrl.getHost();
			if (host != null) {
				host = host.toLowerCase(Locale.US);
			}
			Pattern urlpattern = Pattern.compile(vo.getRegx(),
					Pattern.CASE_INSENSITIVE);
			Matcher matcherThread = urlpattern.matcher(mUrl);
			// find matches anywhere in the string, so thread links with extra prefixes or query
			// text still match.
			if (matcherThread.find()) {
				try {
					String threadId = matcherThread.group(vo.getThreadindex());
					LogcatUtils.e("matcherThread", threadId);
					Intent mTothread = new Intent(activity,
							ActivityTopic.class);
					mTothread.putExtra("threadId", threadId);
					activity.startActivity(mTothread);
					return true;
				} catch (IllegalStateException e) {
				}
			} else {
				// Config.Whiteurl is a slash-separated list of domains; a host equal to one of
				// them, or under one of them, opens in ActivityWeb.
				String[] whiteUrls = Config.Whiteurl.split("/");
				if (whiteUrls != null && whiteUrls.length != 0) {
					for (String url : whiteUrls) {
						if (isHostOf(host, url)) {
							Intent inIntent = new Intent(activity,
									ActivityWeb.class);
							inIntent.putExtra("url", mUrl);
							activity.startActivity(inIntent);
							return true;
						}
					}
				}
				if (isHostOf(host, "portal.example")) {
					Intent inIntent = new Intent(activity, ActivityWeb.class);
					inIntent.putExtra("url", mUrl);
					activity.startActivity(inIntent);
					return true;
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(mUrl);
				intent.setData(content_url);
				// Launching only when some activity resolves the intent avoids
				// ActivityNotFoundException for schemes that no installed app handles.
				if (isHandleIntent(activity, intent)) {
					activity.startActivity(intent);
				}
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	/**
	 * Handles thread links only, and passes gohome false to the topic screen. new URL is there
	 * only to reject malformed strings before matching.
	 */
	public static boolean openSearchUrl(Context activity, String mUrl) {
		RegxVo vo = getRegxVo();
		try {
			new URL(mUrl);
			Pattern urlpattern = Pattern.compile(vo.getRegx(),
					Pattern.CASE_INSENSITIVE);
			Matcher matcherThread = urlpattern.matcher(mUrl);
			if (matcherThread.find()) {
				try {
					String threadId = matcherThread.group(vo.getThreadindex());
					Intent mTothread = new Intent(activity,
							ActivityTopic.class);
					mTothread.putExtra("threadId", threadId);
					mTothread.putExtra("gohome", false);
					activity.startActivity(mTothread);
					return true;
				} catch (IllegalStateException e) {
				}
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	/**
	 * Matches the domain itself or any subdomain. For example, host m.portal.example against
	 * portal.example gives true through the ".portal.example" suffix, while xportal.example gives
	 * false because the dot is required.
	 */
	private static boolean isHostOf(String host, String domain) {
		if (host == null || domain == null) {
			return false;
		}
		String d = domain.trim().toLowerCase(Locale.US);
		if (d.length() == 0) {
			return false;
		}
		return host.equals(d) || host.endsWith("." + d);
	}

	private static boolean isHandleIntent(Context context, Intent testIntent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				testIntent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo != null && resolveInfo.size() != 0;
	}

	// 拼接头像地址
	public static String buildPicUrl(String userId) {
		// Left-pads the id with zeros to nine digits and splits it into folders. For example,
		// 12345 becomes 000012345, then 000/01/23/45. An id longer than nine characters makes the
		// replace start negative and throws.
		String s = null;
		if (!TextUtils.isEmpty(userId)) {
			StringBuilder sb = new StringBuilder("000000000");
			sb.replace(9 - userId.length(), 9, userId);
			sb.insert(3, "/");
			sb.insert(6, "/");
			sb.insert(9, "/");
			s = String.format(Locale.getDefault(),
							"http://avatar.portal.example/avatar/%s_avatar_middle.jpg",
							sb.toString());
		}
		return s;
	}

	/**
	 * Push is on unless msgpush is false. When on, it starts the service and swaps the previous
	 * version tag for the current one. It also enables location and registers custom notification
	 * builder 1, which auto-cancels and uses the default sound and vibration.
	 */
	public static void pushWork() {
		boolean isPush = settings.getBoolean("msgpush", true);
		if (isPush) {
			PushManager.startWork(HD.Con, 0,
					PushUtils.getMetaValue(HD.Con, "api_key"));
			if (HD.ISDEBUG) {
				ArrayList<String> tags = new ArrayList<String>();
				tags.add("HD_Android_Test");
				PushManager.setTags(HD.Con, tags);
			}
			ArrayList<String> delTags = new ArrayList<String>();
			ArrayList<String> addTags = new ArrayList<String>();
			delTags.add(HD.Con.getString(R.string.app_pre_ver_name));
			addTags.add(HD.Con.getString(R.string.app_ver_name));
			PushManager.delTags(HD.Con, delTags);
			PushManager.setTags(HD.Con, addTags);
			PushManager.enableLbs(HD.Con);
			String pkgName = HD.Con.getPackageName();
			Resources resource = HD.Con.getResources();
			CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
					HD.Con, resource.getIdentifier(
							"notification_custom_builder", "layout", pkgName),
					resource.getIdentifier("notification_icon", "id", pkgName),
					resource.getIdentifier("notification_title", "id", pkgName),
					resource.getIdentifier("notification_text", "id", pkgName));
			cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
			cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE);
			cBuilder.setStatusbarIcon(resource.getIdentifier("ic_launcher",
					"drawable", pkgName));
			cBuilder.setLayoutDrawable(resource.getIdentifier("ic_launcher",
					"drawable", pkgName));
			PushManager.setNotificationBuilder(HD.Con, 1, cBuilder);
		} else if (!isPush) {
			PushManager.stopWork(HD.Con);
		}
		LogcatUtils.e("isPushEnable", "isPushEnable: "
				+ PushManager.isPushEnabled(HD.Con));
	}

	/**
	 * Tabs come in a fixed order: hot, local, focus, recommend, then subscriptions. The local tab
	 * shows the locate screen until a city id has been saved.
	 */
	public static List<FrmBase> getSubscribeFourm() {
		FrmBase local;
		String id = getLocalCityId();
		if (TextUtils.isEmpty(id)) {
			local = Frmlocate
					.newInstance("\u672c\u5730");
		} else {
			local = FrmListForum.newInstance("\u672c\u5730", id,
					true);
		}
		List<FrmBase> fragments = new ArrayList<FrmBase>();
		fragments.add(FrmListCustom.newInstance("\u7ea2\u8c46\u70ed\u70b9",
				"http://m.portal.example/api/index.php?model=home&ac=hottest", true));
		fragments.add(local);
		fragments.add(FrmListCustom.newInstance("\u9996\u5e9c\u770b\u70b9",
				"http://m.portal.example/api/index.php?model=home&ac=focus", false));
		fragments.add(FrmListCustom.newInstance("\u793e\u533a\u63a8\u8350",
				"http://m.portal.example/api/index.php?model=home&ac=recommend", false));
		SharedPreferences SP = HD.Con.getSharedPreferences(
				"subscribe", Context.MODE_PRIVATE);
		Map<String, ?> subMap = SP.getAll();
		// Subscriptions are read as keys subscribe0 up to subscribe(n-1), where n is the number of
		// entries in the file, so the keys must run without gaps from 0. Names no longer found in
		// the plate list are skipped.
		for (int i = 0; i < subMap.size(); i++) {
			String fourmNm = (String) subMap.get("subscribe" + i);
			LogcatUtils.e("fourmNm", fourmNm);
			String forumId = App.getForumId(fourmNm);
			if (forumId != null)
				fragments.add(FrmListForum.newInstance(fourmNm, forumId,
						false));
		}
		return fragments;
	}

	/**
	 * 检查新版本
	 * 
	 * @param isInitiative
	 *            是否主动点击检测更新
	 */
	public static void checkNewVersion(final boolean isInitiative) {
		// The request runs asynchronously and reports through globalListener only.
		HttpRequest request = new HttpRequest();
		String channel = Utils.getUmengChannel(HD.Con,
				"cn.com.lordelor.hongdou");
		String url = String.format("http://m.portal.example/api/index.php?model=update&channel=%s", channel);
		request.setAddr(url);
		request.setType(0);
		request.setUmevent("Event_Check_Version");
		request.setDelegate(new HttpDelegate() {
			@Override
			public void requestFinished(HttpRequest httpRequest) {
				LogcatUtils.e("", httpRequest.getAddr());
				HttpResp response = httpRequest.getResponse();
				String return_code = response.valueForKey("error_code");
				if (Const.RETURNCODE_SUCCESS.equals(return_code)) {
					VersionVo vo = JSON.parseObject(response.getResponseJson().toString(),
									VersionVo.class);
					if (vo != null && globalListener != null) {
						// verLocal is the server version last announced, and defaults to the
						// installed version name.
						String verLocal = HD.Setting.getString("version",
										HD.Con.getString(R.string.app_ver_name));
						String currentVerNm = HD.Con.getString(R.string.app_ver_name);
						String newVer = vo.getVersion_name();
						// A server version different from the one last announced is reported once
						// and then stored. For example, installed 2.0 and server 2.1 reports the
						// update and stores 2.1.
						if (!verLocal.equalsIgnoreCase(newVer)) {
							globalListener.onFoundNewVersion(vo);
							SharedPreferences.Editor editor = HD.Setting.edit();
							editor.putString("version", newVer);
							editor.commit();
						} else if (verLocal.equalsIgnoreCase(newVer)
								&& !verLocal.equalsIgnoreCase(currentVerNm)) {
							if (vo.getIsforce() == 1) {
								globalListener.onFoundNewVersion(vo);
							} else if (vo.getAlway() == 1) {
								globalListener.onFoundNewVersion(vo);
							} else if (isInitiative) {
								globalListener.onFoundNewVersion(vo);
							}
						}
					}
				}
			}
		});
		HttpAsyn.getInstance().doRequest(request);
	}

	/**
	 * 从服务器端获取发帖板块内容
	 */
	public static void getSubForumOnline() {
		// Saves the raw successful response under subfourmid, where getSubForum reads it in place
		// of the bundled asset.
		HttpRequest request = new HttpRequest();
		String channel = Utils.getUmengChannel(HD.Con,
				"cn.com.lordelor.hongdou");
		String url = String.format("http://m.portal.example/api/index.php?model=config&ac=threadtype", channel);
		request.setAddr(url);
		request.setType(0);
		request.setDelegate(new HttpDelegate() {
			@Override
			public void requestFinished(HttpRequest httpRequest) {
				LogcatUtils.e("", httpRequest.getAddr());
				HttpResp response = httpRequest.getResponse();
				String return_code = response.valueForKey("error_code");
				if (Const.RETURNCODE_SUCCESS.equals(return_code)) {
					App.settings.edit()
							.putString("subfourmid", response.getResponseJson().toString()).commit();
				}
			}
		});
		HttpAsyn.getInstance().doRequest(request);
	}

	/**
	 * 检查是否有未读消息，优先使用未过期的缓存结果
	 */
	public static void checkMsg() {
		// With no tip listener, nothing is checked or fetched.
		if (tipListener != null) {
			String cookie = getCookies();
			if (TextUtils.isEmpty(cookie)) {
				tipListener.onFoundNewMsg(false);
			} else {
				Result newResult = HttpEntity
						.getInstance()
						.getResult(
								"http://forum.example/api/index.php?model=postmsg&do=box&folderid=0");
				// An unexpired cached inbox is answered at once without a request. Any message
				// whose messageread equals "0" counts as unread.
				if (newResult != null && !newResult.isExpired()) {
					List<MsgVo> msgVos = JSON.parseArray(newResult.result, MsgVo.class);
					if (msgVos != null) {
						for (MsgVo vo : msgVos) {
							if (vo.getMessageread().equalsIgnoreCase("0")) {
								tipListener.onFoundNewMsg(true);
								return;
							}
						}
						tipListener.onFoundNewMsg(false);
						return;
					}
				}
				// Otherwise the inbox is fetched with the login cookie, and a non-empty result is
				// cached for Const.EXPIRED_SHORT before it is scanned.
				HttpRequest request = new HttpRequest();
				request.setAddr("http://forum.example/api/index.php?model=postmsg&do=box&folderid=0");
				request.setType(0);
				request.setUmevent("Event_Msg_Inbox");
				request.setCookie(cookie);
				request.setDelegate(new HttpDelegate() {

					@Override
					public void requestFinished(HttpRequest httpRequest) {
						HttpResp response = httpRequest.getResponse();
						String return_code = response.valueForKey("error_code");
						if (Const.RETURNCODE_SUCCESS.equals(return_code)) {
							String res = response.valueForKey("results");
							if (!TextUtils.isEmpty(res)) {
								Result newResult = new Result();
								newResult.result = res;
								newResult.insertTime = System
										.currentTimeMillis();
								newResult.expiredTime = System
										.currentTimeMillis() + Const.EXPIRED_SHORT;
								HttpEntity
										.getInstance()
										.saveResult(
												"http://forum.example/api/index.php?model=postmsg&do=box&folderid=0",
												newResult);
								List<MsgVo> msgVos = JSON.parseArray(res, MsgVo.class);
								for (MsgVo vo : msgVos) {
									if (vo.getMessageread().equalsIgnoreCase(
											"0")) {
										tipListener.onFoundNewMsg(true);
										return;
									}
								}
								tipListener.onFoundNewMsg(false);
							}
						}
					}
				});
				HttpAsyn.getInstance().doRequest(request);
			}
		}
	}

	/**
	 * 检查草稿
	 */
	public static void checkDraft() {
		// A logged-out user always gets false; otherwise any saved draft row counts as a draft.
		if (tipListener != null) {
			if (getAccount() == null) {
				tipListener.onFoundNewDraft(false);
			} else {
				ArrayList<DraftVo> data = (ArrayList<DraftVo>) Fdraftdb
						.findAll(DraftVo.class, "id desc");
				if (data != null && data.size() != 0) {
					tipListener.onFoundNewDraft(true);
				} else {
					tipListener.onFoundNewDraft(false);
				}
			}
		}
	}

	/**
	 * 检查新通告
	 */
	public static void checkNewNotice() {
		// A notice is reported only when all of these hold: its id differs from the stored
		// noticeid, the installed version is not in its slash-separated limit list, and every
		// image in its content is already in the disk cache.
		boolean isShowNotice = true;
		if (!TextUtils.isEmpty(Config.Notice)) {
			NoticeVo bean = JSON.parseObject(Config.Notice, NoticeVo.class);
			int oldId = settings.getInt("noticeid", 0);
			if (bean != null && !TextUtils.isEmpty(bean.getContent())) {
				if (oldId != bean.getId()) {
					if (!TextUtils.isEmpty(bean.getLimit())) {
						String[] limitver = bean.getLimit().split("/");
						for (String limit : limitver) {
							if (HD.Con.getString(R.string.app_ver_name)
									.equalsIgnoreCase(limit)) {
								return;
							}
						}
					}
					List<String> listImgSrc = Utils.getImageAddrFromHtml(bean
							.getContent());
					// Missing images are queued for download and the notice is held back, so a
					// later call can show it once the images are cached.
					for (String imgurl : listImgSrc) {
						if (!fb.isExistInDiskCache(imgurl)) {
							isShowNotice = false;
							fb.doDownloadAsyn(imgurl);
						}
					}
					if (isShowNotice) {
						globalListener.onFoundNewNotice(bean);
					}
				}
			}
		}
	}

	// 获取实时天气key
	public static String getWeatherKey() {
		// Signs the request string with HMAC-SHA1, Base64-encodes the result and URL-encodes it as
		// GBK. Any of the caught exceptions leaves the result null.
		String key = null;
		String private_key = "YOUR_PRIVATE_KEY"; // 相当于你的secretKey
		String public_key = "http://open.weather.com.cn/data/?areaid=101300101&type=observe&date=201408131736&appid=YOUR_APP_ID";

		SecretKeySpec signingKey = new SecretKeySpec(private_key.getBytes(),
				"HmacSHA1");
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(public_key.getBytes());
			key = new String(Base64.encodeBase64(rawHmac));
			key = URLEncoder.encode(key, "GBK");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return key;
	}

}
