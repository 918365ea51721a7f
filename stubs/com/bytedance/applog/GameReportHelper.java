// Stand-in for the AppLog analytics SDK's game events: logs each call and keeps it in calls
// (read by tests), e.g. "onEventPurchase:goods,g1,o1,1,cm,¥,true,6".
package com.bytedance.applog;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GameReportHelper {
    public static List<String> calls = new ArrayList<>();

    private static void record(String call) {
        Log.d("GameReportHelper", call);
        calls.add(call);
    }

    public static void onEventRegister(String method, boolean success) {
        record("onEventRegister:" + method + "," + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        record("onEventPurchase:" + type + "," + name + "," + id + "," + num + "," + channel + ","
                + currency + "," + success + "," + amount);
    }
}
