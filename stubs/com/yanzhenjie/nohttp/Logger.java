// Small replacement for NoHttp's Logger: writes to android.util.Log when debug is on.
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {
    private static boolean sDebug;
    private static String sTag = "NoHttp";

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void i(String msg) {
        if (sDebug) {
            Log.i(sTag, msg);
        }
    }
}
