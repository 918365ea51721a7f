// Stand-in for the GDT analytics SDK's events: logs each call and keeps it in calls (read by
// tests), e.g. "onPurchase:cm,name,id,1,,CNY,650,true".
package com.qq.gdt.action;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActionUtils {
    public static List<String> calls = new ArrayList<>();

    private static void record(String call) {
        Log.d("ActionUtils", call);
        calls.add(call);
    }

    public static void onLogin(String method, boolean success) {
        record("onLogin:" + method + "," + success);
    }

    public static void onCreateRole(String name) {
        record("onCreateRole:" + name);
    }

    public static void onUpdateLevel(int level) {
        record("onUpdateLevel:" + level);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean success) {
        record("onPurchase:" + type + "," + name + "," + id + "," + num + "," + channel + ","
                + currency + "," + value + "," + success);
    }
}
