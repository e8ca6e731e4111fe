/*
 * Process-wide handler for uncaught exceptions. init records the previously installed default
 * handler and puts the singleton in its place. On a crash, uncaughtException writes the time,
 * package version, device model, SDK level, thread name and stack trace to a new file in the app's
 * files directory. It then forwards the exception to the recorded handler. init must run first so
 * that mContext is set.
 */
package cn.com.brisarex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获：把未捕获异常的堆栈写入应用 files 目录下的日志文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Context mContext;
	// 系统默认（安装前）的异常处理器
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化，设为线程的默认异常处理器
	 */
	public void init(Context context) {
		// The singleton keeps the application context when one exists, so it does not hold on to
		// an Activity.
		mContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread
				.getDefaultUncaughtExceptionHandler();
		// 重复初始化时不把自己当作原处理器，避免循环调用
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Throwable is caught so that any failure while writing, including a null mContext, still
		// lets the crash reach the previous handler.
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable t) {
			LogcatUtils.e(TAG, "save crash log failed", t);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// With no previous handler, the thread name and stack trace go to standard error.
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}

	/**
	 * 保存错误信息到文件
	 */
	private void saveCrashInfo(Thread thread, Throwable ex) throws IOException {
		StringBuilder sb = new StringBuilder();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date());
		sb.append("time=").append(time).append("\n");
		try {
			// A NameNotFoundException only drops the two version lines; the rest of the log is
			// still written.
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append("\n");
			sb.append("versionCode=").append(pi.versionCode).append("\n");
		} catch (PackageManager.NameNotFoundException e) {
			LogcatUtils.e(TAG, "package info", e);
		}
		sb.append("model=").append(Build.MODEL).append("\n");
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append("\n");
		sb.append("thread=").append(thread.getName()).append("\n\n");

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());

		File dir = mContext.getFilesDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Each crash gets its own file, named by the current millisecond time.
		File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// The text is encoded as UTF-8 explicitly, so the file content does not depend on the
			// platform default charset.
			fos.write(sb.toString().getBytes("UTF-8"));
		} finally {
			fos.close();
		}
		LogcatUtils.e(TAG, "crash log saved: " + file.getAbsolutePath());
	}
}
