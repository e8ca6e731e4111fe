/*
 * Static helpers for Android tasks: storage and media paths, manifest meta-data lookup, extracting
 * img sources from HTML, device and memory diagnostics written to the log, and text and size
 * formatting. They also cover sharing and media-scan intents, the clipboard and the soft keyboard.
 * The methods are mostly independent. getUmengChannel and PushUtils both read meta-data through
 * getMetaValue, loadPhoneStatus uses formatFileSize, and share turns a cached image into a local
 * file through BitmapUtils.saveToLocal.
 */
package cn.com.brisarex.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import cn.com.lordelor.hongdou.HD;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Utils {
	static final String TAG = "Utils";

	// 友盟渠道的 meta-data 名称
	private static final String UMENG_CHANNEL = "UMENG_CHANNEL";

	// 匹配 HTML 中 img 标签的 src 属性
	private static final Pattern IMG_SRC = Pattern.compile(
			"<img\\b[^>]*?\\ssrc\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 获取系统相册目录（不存在则创建），SD卡不可用时返回 null
	 */
	public static File getPicturesDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return null;
		}
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			return null;
		}
		// A directory that is missing and cannot be created also gives null, so callers only ever
		// get an existing directory.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir;
	}

	/**
	 * 获取友盟渠道号（AndroidManifest 中的 UMENG_CHANNEL）
	 */
	public static String getUmengChannel(Context context, String pkg) {
		String channel = getMetaValue(context, pkg, UMENG_CHANNEL);
		// Absent meta-data or an unknown package gives an empty string rather than null.
		return channel == null ? "" : channel;
	}

	/**
	 * 读取应用 pkg 的 meta-data 值，没有则返回 null
	 */
	static String getMetaValue(Context context, String pkg, String key) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object value = info.metaData.get(key);
				if (value != null) {
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogcatUtils.e(TAG, "package not found: " + pkg, e);
		}
		return null;
	}

	/**
	 * 获取 HTML 中所有图片的地址，没有则返回空列表
	 */
	public static List<String> getImageAddrFromHtml(String html) {
		List<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(html)) {
			return list;
		}
		Matcher matcher = IMG_SRC.matcher(html);
		while (matcher.find()) {
			// Only one of the three alternative groups matches, so the first non-null group is the
			// value. Empty values such as src="" are skipped.
			String src = matcher.group(1);
			if (src == null) {
				src = matcher.group(2);
			}
			if (src == null) {
				src = matcher.group(3);
			}
			if (!TextUtils.isEmpty(src)) {
				list.add(src.trim());
			}
		}
		return list;
	}

	/**
	 * 设备信息（调试用）：设备ID、型号、系统版本与屏幕尺寸
	 */
	public static String getDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		String deviceId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		StringBuilder sb = new StringBuilder();
		sb.append("{\"device_id\":\"").append(deviceId == null ? "" : deviceId)
				.append("\",\"model\":\"").append(Build.MODEL)
				.append("\",\"release\":\"").append(Build.VERSION.RELEASE)
				.append("\",\"screen\":\"").append(dm.widthPixels).append("x")
				.append(dm.heightPixels).append("\"}");
		String info = sb.toString();
		LogcatUtils.d(TAG, info);
		return info;
	}

	/**
	 * 输出手机状态（调试用）：机型、系统及内存使用
	 */
	public static void loadPhoneStatus() {
		Runtime runtime = Runtime.getRuntime();
		StringBuilder sb = new StringBuilder();
		sb.append("Product: ").append(Build.PRODUCT)
				.append(", Model: ").append(Build.MODEL)
				.append(", Brand: ").append(Build.BRAND)
				.append(", SDK: ").append(Build.VERSION.SDK_INT)
				.append(", Release: ").append(Build.VERSION.RELEASE)
				.append(", Memory: ")
				.append(formatFileSize(runtime.totalMemory() - runtime.freeMemory()))
				.append("/").append(formatFileSize(runtime.maxMemory()));
		LogcatUtils.d(TAG, sb.toString());
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(float density, float dpValue) {
		// Adding 0.5 before truncating rounds non-negative values to the nearest integer; for
		// example, 3 dp at density 1.5 gives 4.5 + 0.5, which truncates to 5.
		return (int) (dpValue * density + 0.5f);
	}

	/**
	 * 全角转半角
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {// 全角空格
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {// 其他全角字符
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 是否有应用能处理此 Intent
	 */
	public static boolean isHandleIntent(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo != null && resolveInfo.size() != 0;
	}

	/**
	 * 由相册返回的 Uri 取得图片文件路径，取不到返回 null
	 */
	public static String getImagePathByUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri without a scheme is treated like a file Uri, and its path is returned unchanged.
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(scheme)) {
			String path = null;
			Cursor cursor = null;
			try {
				// Only the DATA column is queried. If the provider lacks it, the index is -1 and
				// the result is null. If the provider throws, the error is logged instead of
				// propagated.
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0) {
						path = cursor.getString(index);
					}
				}
			} catch (RuntimeException e) {
				LogcatUtils.e(TAG, "query image path failed", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return path;
		}
		return null;
	}

	/**
	 * 通知媒体库扫描新图片，使其出现在相册中
	 */
	public static void galleryAddPic(Context context, File file) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(file));
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * 获取浏览器的 User-Agent
	 */
	public static String getBrowserUA(Context context) {
		String ua = null;
		try {
			// Any Throwable from creating the WebView falls back first to the http.agent property,
			// then to a minimal string built from the release and the model.
			ua = new WebView(context).getSettings().getUserAgentString();
		} catch (Throwable t) {
			LogcatUtils.e(TAG, "webview user agent", t);
		}
		if (TextUtils.isEmpty(ua)) {
			ua = System.getProperty("http.agent");
		}
		if (TextUtils.isEmpty(ua)) {
			ua = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE
					+ "; " + Build.MODEL + ")";
		}
		return ua;
	}

	/**
	 * 文件夹大小（字节），包括所有子文件夹
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable directory, which then adds 0 instead of
		// failing.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	/**
	 * 文件大小格式化，如 1.50M
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// The unit is picked by the range the size falls in. For example, 1572864 bytes is at
		// least 1024*1024 and below 1024*1024*1024, so 1572864/1048576 = 1.5 is shown as 1.50M.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "G";
		}
	}

	/**
	 * ActionBar 高度（px）
	 */
	public static int getActionBarH(Context context) {
		TypedValue tv = new TypedValue();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The platform actionBarSize attribute is tried first, then the library attribute of the
		// same name. If neither resolves, the method returns 0.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				tv, true)
				|| context.getTheme().resolveAttribute(
						com.actionbarsherlock.R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, dm);
		}
		return 0;
	}

	/**
	 * 是否夜间（18点至次日6点）
	 */
	public static boolean isNight() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Uses local time from the default Calendar: hours 18 to 23 and 0 to 5 count as night.
		return hour >= 18 || hour < 6;
	}

	/**
	 * 系统分享：标题、内容与链接，有图片时一并分享
	 * 
	 * @param imagePath
	 *            本地图片路径
	 * @param imageUrl
	 *            网络图片地址，已在图片缓存中时取出分享
	 */
	public static void share(Context context, String title, String text,
			String imagePath, String imageUrl, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		StringBuilder sb = new StringBuilder();
		// Text and URL are joined with one space, each only when non-empty, so the body can end up
		// empty.
		if (!TextUtils.isEmpty(text)) {
			sb.append(text);
		}
		if (!TextUtils.isEmpty(url)) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(url);
		}
		File image = null;
		// A local path takes priority. imageUrl is used only when HD.FB is non-null and
		// getBitmapFromCache returns a bitmap, which is then saved as a JPEG under getCachePath().
		if (!TextUtils.isEmpty(imagePath)) {
			image = new File(imagePath);
		} else if (!TextUtils.isEmpty(imageUrl) && HD.FB != null) {
			// 网络图片取自缓存，另存为本地文件后分享
			Bitmap bmp = HD.FB.getBitmapFromCache(imageUrl);
			if (bmp != null) {
				File f = new File(HD.FB.getCachePath(), "share_"
						+ System.currentTimeMillis() + ".jpg");
				if (BitmapUtils.saveToLocal(bmp, f.getAbsolutePath())) {
					image = f;
				}
			}
		}
		// The image is attached only if the file exists, which also covers a local path that
		// points to nothing. Otherwise the share is sent as plain text.
		if (image != null && image.exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		Intent chooser = Intent.createChooser(intent, title);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	/**
	 * 复制链接到剪贴板
	 */
	public static void copyUrl(Context context, String url) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
		TipUtils.ShowShort("链接已复制");
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		// The focused view's window token is needed to hide the keyboard. With nothing focused,
		// the keyboard is left alone.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
