/*
 * Reads app settings from Umeng's online config parameters into public static strings, one per key
 * constant. The values are fetched once, when getInst() first creates the instance, and then stay
 * as they are. HD.onCreate calls it after HD.Con is set, since each read needs that context.
 */
package cn.com.lordelor.hongdou;

import com.umeng.analytics.MobclickAgent;

public class Config {
    public static final String UM_COF_SPLASH = "splash";
    public static final String UM_COF_VIP = "vip";
    public static final String UM_COF_WL = "whiteurl";
    public static final String UM_COF_NOTICE = "notice_new";
    public static final String UM_COF_REGX = "threadregx";
    public static final String UM_COF_BBS = "bbs";
    public static final String UM_COF_MENU = "menu";

    public static String Splash;
    public static String Viplist;
    public static String Whiteurl;
    public static String Notice;
    public static String ThreadRegx;
    public static String Bbs;
    public static String Menu;

    private static Config instance;

    /**
     * Creates the instance on the first call. Later calls return it without reading any parameter
     * again.
     */
    public static Config getInst() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    private Config() {
        Splash = MobclickAgent.getConfigParams(HD.Con, UM_COF_SPLASH);
        Viplist = MobclickAgent.getConfigParams(HD.Con, UM_COF_VIP);
        Whiteurl = MobclickAgent.getConfigParams(HD.Con, UM_COF_WL);
        Notice = MobclickAgent.getConfigParams(HD.Con, UM_COF_NOTICE);
        ThreadRegx = MobclickAgent.getConfigParams(HD.Con, UM_COF_REGX);
        Bbs = MobclickAgent.getConfigParams(HD.Con, UM_COF_BBS);
        Menu = MobclickAgent.getConfigParams(HD.Con, UM_COF_MENU);
        Notice = MobclickAgent.getConfigParams(HD.Con, UM_COF_NOTICE);
    }
}
