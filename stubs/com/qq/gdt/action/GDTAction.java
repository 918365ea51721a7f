// Stand-in for the GDT analytics SDK: logs each call and keeps it in calls (read by tests).
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    public static List<String> calls = new ArrayList<>();

    private static void record(String call) {
        Log.d("GDTAction", call);
        calls.add(call);
    }

    public static void init(Context context, String id, String key) {
        record("init:" + id + "," + key);
    }

    public static void logAction(String action) {
        record("logAction:" + action);
    }
}
