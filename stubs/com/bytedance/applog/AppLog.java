// Stand-in for the AppLog analytics SDK: logs each call.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    private static void record(String call) {
        Log.d("AppLog", call);
    }

    /**
     * Unlike the real SDK's init, no reporting starts here.
     */
    public static void init(Context context, InitConfig config) {
        record("init:" + config);
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID:" + id);
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void onResume(Context context) {
        record("onResume");
    }
}
