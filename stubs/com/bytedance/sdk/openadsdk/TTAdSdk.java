// Stand-in for the ad SDK's entry: logs what it is given.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager sManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        Log.d("TTAdSdk", "init: " + config);
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
