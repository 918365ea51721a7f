// Stand-in for the GDT analytics SDK: logs each call.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    private static void record(String call) {
        Log.d("GDTAction", call);
    }

    public static void init(Context context, String id, String key) {
        record("init:" + id + "," + key);
    }

    public static void logAction(String action) {
        record("logAction:" + action);
    }
}
