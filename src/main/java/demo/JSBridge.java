/*
 * Keeps login, real-name and ad state in static fields and reports it to the game's JavaScript
 * through ConchJNI.RunJS. The login string goes out once, only after both userInfoBack and
 * realNameBack have run, in either order. Splash setters post their work to a main-looper handler
 * and act on MainActivity.mSplashDialog. loadAd loads a rewarded video, shows it as soon as it
 * arrives and reports 1 or 0 to PlatformTool.playVideoEnd. Pause and resume reach JS only after
 * gameInit, and MainActivity must set mMainActivity and mTTAdNative before loadAd runs.
 */
package demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.belsano.main.BELSANO;

import layaair.game.browser.ConchJNI;

import org.json.JSONArray;
import org.json.JSONException;

public class JSBridge {
    /**
     * Last values passed to userInfoBack; checkInfoComplete reads them when it builds the login
     * string.
     */
    public static String userid;
    public static String platformID;
    public static String token;
    public static String isHoliday;
    public static String extend;
    public static String realNameType;

    /**
     * Set by gameInit; until then gamePaused and gameResume send nothing to JS.
     */
    private static boolean hasInit;
    /**
     * Only checkInfoComplete sets this, and nothing here resets it, so later callbacks update the
     * fields but send nothing.
     */
    private static boolean hasSend;
    /**
     * Each flag records that its callback has run; checkInfoComplete waits for both.
     */
    private static boolean userInfoFlag;
    private static boolean realNameFlag;

    /**
     * Bound to the main looper, so every posted splash update runs on the UI thread, whatever
     * thread calls the setter.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    public static Activity mMainActivity = null;
    static boolean mHasShowDownloadActive = false;
    static boolean mIsLoaded = false;
    //视频是否看完
    public static boolean CanGetADReward = false;
    /**
     * Set in MainActivity.initCSJSDK; loadAd dereferences it, so that must run first.
     */
    public static TTAdNative mTTAdNative;
    public static TTRewardVideoAd mttRewardVideoAd;
    /**
     * Built on the first loadAd call and reused for every later load.
     */
    public static AdSlot adSlot;
    public static void showLoginView()
    {
        BELSANO.getInstance().login();
    }

    /**
     * Stores the five values, then tries to send; if realNameBack has already run, this call is
     * the one that sends.
     */
    public static void userInfoBack(String userid, String platformID, String token, String isHoliday, String extend){
        JSBridge.userid = userid;
        JSBridge.platformID = platformID;
        JSBridge.token = token;
        JSBridge.isHoliday = isHoliday;
        JSBridge.extend = extend;
        userInfoFlag = true;
        checkInfoComplete();
        System.out.print("userInfoBack");
    }

    /**
     * Whichever of this and userInfoBack runs second triggers the send.
     */
    public static void realNameBack(String realNameType){
        JSBridge.realNameType = realNameType;
        realNameFlag = true;
        checkInfoComplete();
    }

    private static void checkInfoComplete(){
        if (userInfoFlag && realNameFlag && !hasSend) {
            // Six fields in fixed order: userid u1, platformID 7, token t, isHoliday 0, extend e,
            // realNameType 2 give u1|7|t|0|e|2. A null field becomes the text null.
            String info = userid + "|" + platformID + "|" + token + "|" + isHoliday + "|" + extend + "|" + realNameType;
            // Backslashes are doubled before quotes are escaped, so the value stays inside the
            // single-quoted JS literal; the reverse order would double the backslash added before
            // each quote. Example: a'b\c becomes a\'b\\c.
            info = info.replace("\\", "\\\\").replace("'", "\\'");
            ConchJNI.RunJS("PlatformTool.loginBack('" + info + "')");
            hasSend = true;
        }
    }

    /**
     * Turns on pause/resume forwarding to JS and removes the splash.
     */
    public static void gameInit(){
        hasInit = true;
        hideSplash();
        System.out.print("gameInit");
    }

    public static void gamePaused(){
        if (hasInit)
            ConchJNI.RunJS("PlatformTool.OnHide()");
    }

    public static void gameResume(){
        if (hasInit)
            ConchJNI.RunJS("PlatformTool.OnShow()");
    }

    /**
     * MainActivity.mSplashDialog must already exist; MainActivity.onCreate creates it.
     */
    public static void hideSplash(){
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.dismissSplash();
            }
        });
    }

    /**
     * Parsing happens inside the posted runnable, so a string Color.parseColor rejects throws on
     * the main thread, not in the caller.
     */
    public static void setFontColor(final String color){
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
            }
        });
    }

    /**
     * Copies the JSON array into a String[] on the main thread; if reading any element fails, the
     * catch prints the trace and the tips are not set.
     */
    public static void setTips(final JSONArray tips){
        m_Handler.post(new Runnable() {
            public void run() {
                try {
                    String[] list = new String[tips.length()];
                    for (int i=0; i<tips.length(); ++i){
                        list[i] = tips.getString(i);
                    }
                    MainActivity.mSplashDialog.setTips(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same parsing as setFontColor, applied to the splash background.
     */
    public static void bgColor(final String color){
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
            }
        });
    }

    public static void loading(final double percent){
        m_Handler.post(new Runnable() {
            public void run() {
                // The cast truncates toward zero, so 42.9 shows as 42.
                MainActivity.mSplashDialog.setPercent((int) percent);
            }
        });
    }

    public static void showTextInfo(final boolean show){
        m_Handler.post(new Runnable() {
            public void run() {
                MainActivity.mSplashDialog.showTextInfo(show);
            }
        });
    }

    //把登录信息以 | 分隔的字符串传给 JS
    public static void initUserInfo(String userid , String platformID,  String token){

        // Three fields only, e.g. uid|pf|tok, not the six-field form from checkInfoComplete;
        // hasSend is not checked, so each call sends again.
        String param = userid + "|" + platformID + "|" + token;
        // Same escaping order as in checkInfoComplete.
        param = param.replace("\\", "\\\\").replace("'", "\\'");
        ConchJNI.RunJS("PlatformTool.loginBack('" + param + "')");
    }

    //加载广告
    public static void loadAd() {
        // Cleared before each load, so a reward verified for an earlier ad can't turn this ad's
        // close into a 1.
        CanGetADReward = false;
        if (adSlot == null) {

            adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_CODE_ID")
                    .setOrientation(1)
                    .setExpressViewAcceptedSize(500, 500)
                    .build();

        }
        // Loading is asynchronous; JS hears back through playVideoEnd, with 0 if loading fails,
        // otherwise 1 or 0 when the ad closes.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                System.out.print("onError");
                ConchJNI.RunJS("PlatformTool.playVideoEnd(0)");
            }

            @Override
            public void onRewardVideoCached() {
                System.out.print("onError");
            }

            //播放ad
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {

                // Kept in the static field; onRewardVerify later clears it.
                mttRewardVideoAd = ttRewardVideoAd;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        System.out.print("onAdClose");
                        // Holds onRewardVerify's result if that ran before the close; otherwise it
                        // is still false from loadAd, so JS gets 0.
                        if (CanGetADReward) {
                            ConchJNI.RunJS("PlatformTool.playVideoEnd(1)");
                        } else {
                            ConchJNI.RunJS("PlatformTool.playVideoEnd(0)");
                        }
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoError() {

                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        System.out.print("onRewardVerify");
                        // Stores the verification result for onAdClose to report.
                        CanGetADReward = rewardVerify;
                        mttRewardVideoAd = null;
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                // Shown straight from the load callback on mMainActivity, which
                // MainActivity.onCreate sets.
                mttRewardVideoAd.showRewardVideoAd(mMainActivity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }
        });
    }
}
