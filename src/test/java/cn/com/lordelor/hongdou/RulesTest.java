/*
 * Checks two App rules driven by Config strings. A JSON list of blocked forums removes those
 * forums from every plate and moves the default posting forum. A splash config with an encrypted
 * image URL is fetched and disk-cached on the first launch and shown on the next one, and the
 * default picture is used once the ad's expiry time has passed.
 */
package cn.com.lordelor.hongdou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.brisarex.utils.SecretUtils;
import cn.com.lordelor.hongdou.business.SplashMgr;
import cn.com.lordelor.hongdou.entity.BBSVo;
import cn.com.lordelor.hongdou.entity.PlateVo;

import org.junit.Test;

/** Rules of App that several jobs rest on. */
public class RulesTest extends TestBase {

	@Test
	public void blockedForumsLeaveThePlatesAndTheDefaultPostingForumMoves() {
		// The blocked list is a JSON array matched by id. The second entry shows that a name is
		// optional.
		Config.Bbs = "[{\"id\":\"100\",\"forumnm\":\"红豆茶馆\"},{\"id\":\"21\"}]";
		for (PlateVo plate : App.getBBSPlate()) {
			for (BBSVo forum : plate.getForums()) {
				if ("100".equals(forum.getId()) || "21".equals(forum.getId())) {
					throw new AssertionError("blocked forum still listed: " + forum.getForumnm());
				}
			}
		}
		// With forums 100 and 21 blocked, the default forum becomes 101.
		assertEquals("101", App.getCurrentForumId());
		assertEquals("情感天地", App.getCurrentForumNm());
		// A blocked forum's name no longer resolves to an id, while a forum that is not blocked
		// still does.
		assertNull(App.getForumId("红豆茶馆"));
		assertEquals("22", App.getForumId("柳州"));
	}

	/** The splash shows the decrypted ad picture once it is cut and cached, the default one when the ad expired. */
	@Test
	public void splashAdIsDecryptedCutAndCachedForTheNextLaunch() {
		String ad = "http://piccenter.lordelor.com.cn/p/splash-ad.jpg";
		String def = "http://piccenter.lordelor.com.cn/p/splash-default.jpg";
		// The expiry is in Unix seconds, one hour ahead of now.
		long future = System.currentTimeMillis() / 1000 + 3600;
		Config.Splash = "{\"img\":\"" + SecretUtils.encrypt(ad, "YOUR_PIC_KEY") + "\",\"defualt\":\"" + def
				+ "\",\"comment\":\"ad\",\"expired\":" + future + ",\"showtime\":3000}";
		SplashMgr first = new SplashMgr();
		first.setVo(App.getSplash());
		assertNull("nothing cached on the first launch", first.getSplash());
		assertEquals(3000, first.getShowTime());
		// The cache key is the ad URL with "V2.0.0" appended. The first launch only starts the
		// fetch, and the test waits until the file is on disk.
		assertTrue(waitFor(() -> HD.FB.isExistInDiskCache(ad + "V2.0.0"), 10000));
		SplashMgr next = new SplashMgr();
		next.setVo(App.getSplash());
		assertEquals(ad + "V2.0.0", next.getSplash());
		assertTrue(next.isAdPic());

		// Setting the expiry to 1 puts it far in the past, so the ad counts as expired.
		Config.Splash = Config.Splash.replace(String.valueOf(future), "1");
		SplashMgr expired = new SplashMgr();
		expired.setVo(App.getSplash());
		expired.getSplash();
		assertFalse(expired.isAdPic());
		assertTrue(waitFor(() -> HD.FB.isExistInDiskCache(def + "V2.0.0"), 10000));
	}
}
