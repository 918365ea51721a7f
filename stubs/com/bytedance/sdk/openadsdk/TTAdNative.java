// Stand-in for the ad SDK's loader: a reward video "loads" at once (posted to the main looper).
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTAdNative {
    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        Log.d("TTAdNative", "loadRewardVideoAd: " + adSlot);
        new Handler(Looper.getMainLooper()).post(() -> listener.onRewardVideoAdLoad(new TTRewardVideoAd()));
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached();

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}
