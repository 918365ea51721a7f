// Stand-in for the customer-service chat SDK: logs what it is given; lastEvent (read by tests)
// is the last call, e.g. "setUserInfo:10001" or "openServiceActivity:客服".
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

public class Unicorn {
    public static String lastEvent;

    private static void record(String event) {
        Log.d("Unicorn", event);
        lastEvent = event;
    }

    public static void setUserInfo(String userId) {
        record("setUserInfo:" + userId);
    }

    public static void logout() {
        record("logout");
    }

    public static void clearCache() {
        record("clearCache");
    }

    public static void openServiceActivity(Context context, String title) {
        record("openServiceActivity:" + title);
    }
}
