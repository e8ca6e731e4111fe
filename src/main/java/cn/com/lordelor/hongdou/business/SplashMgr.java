/*
 * Picks the startup image from a SplashVo. getSplash returns a disk-cache key for a cropped image,
 * or null when no cached crop exists yet. A missing crop is built on a background thread that
 * loads or downloads the source, crops it to the screen size and stores it under the URL plus a
 * fixed suffix. That is the key getCropPic checks, so a later getSplash call can find it. isAdPic
 * tells whether the last getSplash returned the ad image.
 */
package cn.com.lordelor.hongdou.business;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.com.brisarex.utils.BitmapUtils;
import cn.com.brisarex.utils.LogcatUtils;
import cn.com.brisarex.utils.SecretUtils;
import cn.com.lordelor.hongdou.HD;
import cn.com.lordelor.hongdou.constant.Const;
import cn.com.lordelor.hongdou.entity.SplashVo;

import java.io.ByteArrayOutputStream;

/**
 * 说明：启动页的业务类
 */
public class SplashMgr {
	// 启动页对象
	private SplashVo splashVo;
	// 是否是广告图
	private boolean isAdPic;

	public void setVo(SplashVo vo) {
		splashVo = vo;
	}

	public boolean isAdPic() {
		return isAdPic;
	}

	public String getSplash() {
		String s = null;
		// 没启动页对象，则为null
		if (null == splashVo) {
			s = null;
		} else {
			isAdPic = false;

			// 获取广告图URL
			String adUrl = splashVo.getImg();
			// 获取默认图URL
			String defaultUrl = splashVo.getDefualt();
			// expired is in seconds. An expired value of 1000 is reached once the clock reads
			// 1,000,000 ms.
			long expirTime = splashVo.getExpired();
			// 是否过期
			boolean isexpir = (System.currentTimeMillis() - expirTime * 1000) >= 0;

			// 如果广告图片过期，则展示默认图
			if (isexpir) {
				s = getCropPic(defaultUrl);
			}// 如果广告图没过期
			else {

				// 如果存在广告图
				if (!TextUtils.isEmpty(adUrl)) {
					// 获取解密的广告图片URL地址
					String transfer = SecretUtils.decrypt(splashVo.getImg(),
							"YOUR_PIC_KEY");
					// The ad URL is looked up through the value returned by SecretUtils.decrypt,
					// so its crop is cached under that value.
					s = getCropPic(transfer);
					// An ad crop that is not cached yet falls back to the default image, while the
					// ad download started by getCropPic runs for a later launch.
					if (TextUtils.isEmpty(s)) {// 广告图为空时展示默认图片
						s = getCropPic(defaultUrl);
					} else {
						isAdPic = true;
					}
				} else {
					s = getCropPic(defaultUrl);
				}
			}
		}
		return s;
	}

	/**
	 * 获取裁切图的Key
	 * 1.首先判断缓存中是否已经存在，存在则返回Key
	 * 2.如果缓存中没有裁切图，则启动线程下载，并裁切，缓存，然后返回Null
	 */
	private String getCropPic(String srcUrl) {
		String s = null;
		if (!TextUtils.isEmpty(srcUrl)) {
			if (HD.FB.isExistInDiskCache(srcUrl + "V2.0.0")) {// 已缓存裁切图
				s = srcUrl + "V2.0.0";
			} else {// 需要下载并裁切图片
				// Returns null here while the thread works; the thread does not report back to the
				// caller.
				doDownAndCut(srcUrl);
			}
		}
		return s;
	}

	// 展示时间
	public long getShowTime() {
		// Falls back to SPLASH_SHOW_TIME when no splash object is set.
		return splashVo == null ? Const.SPLASH_SHOW_TIME : splashVo.getShowtime();
	}

	// 下载并裁切图片，并缓存起来
	private void doDownAndCut(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				LogcatUtils.e("", "start................");

				Bitmap srcBitmap;
				// 存在本地缓存
				if (HD.FB.isExistInDiskCache(url)) {
					srcBitmap = HD.FB.getBitmapFromCache(url);
				} else {
					//下载
					 srcBitmap = HD.FB.doDownloadSyn(url);
				}

				if (srcBitmap != null) {

					// 根据屏幕宽高来裁切
					int screeW = HD.DM.widthPixels;
					int screeH = HD.DM.heightPixels;
					Bitmap cropBitmap = BitmapUtils.getSplashBitmap(srcBitmap, screeW, screeH, true);

					srcBitmap.recycle();

					// 裁切图为空不做任何缓存
					if (null != cropBitmap) {

						// The crop is cached only if JPEG compression at quality 100 succeeds.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// 写入baos
						if (cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)) {
							HD.FB.addImageToDiskCache(url + "V2.0.0", baos.toByteArray());
						}
						cropBitmap.recycle();
					}
					
					LogcatUtils.e("", "end................");
				}
			}
		}).start();
	}

}
