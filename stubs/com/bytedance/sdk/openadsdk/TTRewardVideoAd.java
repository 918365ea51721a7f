// Stand-in for the ad SDK's reward video: showing it posts onAdShow, onRewardVerify and onAdClose
// on the main looper. sRewardVerified (set by tests) is the rewardVerify it reports.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTRewardVideoAd {
    public static boolean sRewardVerified = true;
    private RewardAdInteractionListener mListener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        Log.d("TTRewardVideoAd", "showRewardVideoAd: " + scenes + " " + scenesName);
        final RewardAdInteractionListener l = mListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onAdShow();
            l.onRewardVerify(sRewardVerified, 1, "reward", 0, "");
            l.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }
}
