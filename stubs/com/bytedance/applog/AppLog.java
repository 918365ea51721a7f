// Stand-in for the AppLog analytics SDK: logs each call and keeps it in calls (read by tests).
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    public static List<String> calls = new ArrayList<>();

    private static void record(String call) {
        Log.d("AppLog", call);
        calls.add(call);
    }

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
