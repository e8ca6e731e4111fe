/*
 * Shows short or long toasts from a string resource id or a plain string, always with the context
 * stored in HD.Con, so HD.onCreate must have set it before any call.
 */
package cn.com.brisarex.utils;

import android.widget.Toast;

import cn.com.lordelor.hongdou.HD;

public class TipUtils {

    /**
     * Toast提示
     */
    public static void ShowShort(int resId) {
        Toast.makeText(HD.Con, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast提示
     */
    public static void ShowShort(String str) {
        Toast.makeText(HD.Con, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast提示
     */
    public static void ShowLong(int resId) {
        Toast.makeText(HD.Con, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Toast提示
     */
    public static void ShowLong(String str) {
        Toast.makeText(HD.Con, str, Toast.LENGTH_LONG).show();
    }

}
