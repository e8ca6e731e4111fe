/*
 * Wraps each android.util.Log level (verbose, debug, info, warn, error) in a static method that
 * writes only while HD.ISDEBUG is true; while the flag is false nothing is written. Each level has
 * a plain form and a form that also hands a Throwable to Log.
 */
package cn.com.brisarex.utils;

import android.util.Log;

import cn.com.lordelor.hongdou.HD;

public class LogcatUtils {

    /**
     * log.v
     */
    public static void v(String tag, String msg) {
        // The flag is read on every call, so changing HD.ISDEBUG at run time turns logging on or
        // off from then on. The caller still builds the message string either way.
        if (HD.ISDEBUG) {
            Log.v(tag, msg);
        }
    }

    /**
     * log.v
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (HD.ISDEBUG) {
            Log.v(tag, msg, tr);
        }
    }

    /**
     * log.d
     */
    public static void d(String tag, String msg) {
        if (HD.ISDEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * log.d
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (HD.ISDEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * log.i
     */
    public static void i(String tag, String msg) {
        if (HD.ISDEBUG) {
            Log.i(tag, msg);
        }
    }

    /**
     * log.i
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (HD.ISDEBUG) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * log.w
     */
    public static void w(String tag, String msg) {
        if (HD.ISDEBUG) {
            Log.w(tag, msg);
        }
    }

    /**
     * log.w
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (HD.ISDEBUG) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * log.e
     */
    public static void e(String tag, String msg) {
        if (HD.ISDEBUG) {
            Log.e(tag, msg);
        }
    }

    /**
     * log.e
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (HD.ISDEBUG) {
            Log.e(tag, msg, tr);
        }
    }
}
