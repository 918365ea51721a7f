// Stand-in for the Kuaishou analytics SDK: logs each call and keeps it in calls (read by tests),
// e.g. "onPay:6.5".
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TurboAgent {
    public static List<String> calls = new ArrayList<>();

    private static void record(String call) {
        Log.d("TurboAgent", call);
        calls.add(call);
    }

    public static void init(TurboConfig config) {
        record("init:" + config);
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static void onGameCreateRole(String roleName) {
        record("onGameCreateRole:" + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole:" + level);
    }

    public static void onPay(double amount) {
        record("onPay:" + amount);
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause");
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume");
    }
}
