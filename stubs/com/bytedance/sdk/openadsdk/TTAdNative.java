// Stand-in for the ad SDK's loader: a reward video "loads" at once (posted to the main looper),
// or fails with an error when the device has no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        Log.d("TTAdNative", "loadRewardVideoAd: " + adSlot);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(-2, "no network"));
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onRewardVideoAdLoad(new TTRewardVideoAd()));
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
