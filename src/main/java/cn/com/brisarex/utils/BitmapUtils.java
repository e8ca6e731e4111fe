/*
 * Image helpers built on Android's bitmap APIs. getSplashBitmap crops the centre of a bitmap to
 * the screen's aspect ratio and draws it into a new screen-sized bitmap. cropImage decodes a file
 * with a power-of-two sample size, scales it so its longest side fits the network-dependent limit,
 * and writes it as a JPEG. saveToLocal writes a bitmap at quality 100. Both writers go through the
 * private save method, and an out-of-memory error during decode or allocation becomes a null
 * result.
 */
package cn.com.brisarex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 */
public class BitmapUtils {
	static final String TAG = "BitmapUtils";

	// 上传图片的最长边与压缩质量：wifi 下用较大的尺寸和质量
	private static final int MAX_SIDE_WIFI = 1280;
	private static final int MAX_SIDE_MOBILE = 800;
	private static final int QUALITY_WIFI = 90;
	private static final int QUALITY_MOBILE = 70;

	/**
	 * 按屏幕宽高比居中裁切并缩放为屏幕大小的闪屏图。返回新图，原图由调用方回收
	 * 
	 * @param filter
	 *            缩放时是否平滑
	 * @return 裁切后的图片，参数无效或失败时为 null
	 */
	public static Bitmap getSplashBitmap(Bitmap src, int screenW, int screenH,
			boolean filter) {
		if (src == null || src.isRecycled() || screenW <= 0 || screenH <= 0) {
			return null;
		}
		int srcW = src.getWidth();
		int srcH = src.getHeight();
		if (srcW <= 0 || srcH <= 0) {
			return null;
		}
		// 按屏幕比例取原图中间部分
		Rect srcRect;
		// The aspect ratios are compared by cross-multiplying in long, which avoids division and
		// int overflow. For example, a 2000x1000 source on a 1080x1920 screen gives 3,840,000 >
		// 1,080,000, so the sides are cut: w = 1000*1080/1920 = 562 and left = 719.
		if ((long) srcW * screenH > (long) srcH * screenW) {// 原图偏宽，裁左右
			int w = (int) ((long) srcH * screenW / screenH);
			int left = (srcW - w) / 2;
			srcRect = new Rect(left, 0, left + w, srcH);
		} else {// 原图偏高，裁上下
			// Equal ratios also land here, with h equal to srcH and top equal to 0, so the whole
			// source is used.
			int h = (int) ((long) srcW * screenH / screenW);
			int top = (srcH - h) / 2;
			srcRect = new Rect(0, top, srcW, top + h);
		}
		try {
			Bitmap dest = Bitmap.createBitmap(screenW, screenH,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dest);
			Paint paint = new Paint();
			paint.setFilterBitmap(filter);
			paint.setAntiAlias(filter);
			canvas.drawBitmap(src, srcRect, new Rect(0, 0, screenW, screenH),
					paint);
			return dest;
		} catch (OutOfMemoryError e) {
			LogcatUtils.e(TAG, "splash bitmap out of memory");
			return null;
		}
	}

	/**
	 * 压缩待上传的图片：缩小到最长边不超过限定值，另存为 JPEG
	 * 
	 * @param srcPath
	 *            原图路径
	 * @param isWifi
	 *            是否 wifi 网络
	 * @param destDir
	 *            保存目录
	 * @return 压缩后的图片路径，失败返回 null
	 */
	public static String cropImage(String srcPath, boolean isWifi,
			String destDir) {
		if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destDir)) {
			return null;
		}
		File srcFile = new File(srcPath);
		if (!srcFile.isFile()) {
			return null;
		}
		int maxSide = isWifi ? MAX_SIDE_WIFI : MAX_SIDE_MOBILE;
		int quality = isWifi ? QUALITY_WIFI : QUALITY_MOBILE;

		// 先只读尺寸，算出采样率
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels. A file that
		// is not an image leaves them non-positive, and the method returns null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample size keeps doubling only while halving again would still leave the longest
		// side at or above maxSide, so sampling never goes below the limit. For example, 4000 px
		// with maxSide 800: 2000 and 1000 pass, 500 stops, so sample is 4 and the decode is 1000
		// px.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		// A fresh Options object clears inJustDecodeBounds, so the second decode returns pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(srcPath, opts);
		} catch (OutOfMemoryError e) {
			LogcatUtils.e(TAG, "decode out of memory: " + srcPath);
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		// 采样后仍超出时再按比例缩放
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Continuing the example, a 1000x750 decode gets scale 0.8 and becomes 800x600.
		// Math.max(1, ...) keeps a very thin image at least one pixel wide.
		if (Math.max(w, h) > maxSide) {
			float scale = (float) maxSide / Math.max(w, h);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
			// createScaledBitmap may return the same instance, and that instance must not be
			// recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dest = new File(dir, "HD_" + System.currentTimeMillis() + ".jpg");
		boolean saved = save(bitmap, dest, quality);
		// The bitmap is recycled whether or not the write succeeded, because only this method
		// holds it.
		bitmap.recycle();
		return saved ? dest.getAbsolutePath() : null;
	}

	/**
	 * 保存图片到本地（JPEG）
	 * 
	 * @return 是否保存成功
	 */
	public static boolean saveToLocal(Bitmap bitmap, String path) {
		if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return save(bitmap, file, 100);
	}

	/**
	 * Returns the compress result as is. An IOException from opening or flushing the stream gives
	 * false, and the stream is always closed in finally.
	 */
	private static boolean save(Bitmap bitmap, File file, int quality) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
			return ok;
		} catch (IOException e) {
			LogcatUtils.e(TAG, "save bitmap failed: " + file, e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
