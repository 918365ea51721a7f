/*
 * Tests of the host activity and JSBridge. begin() clears JSBridge's static flags and the scripts
 * ConchJNI recorded, sets whether the server refuses, then starts the activity and waits for init
 * to succeed or fail. Tests call JSBridge as the game would and check the splash dialog, the
 * scripts sent to the engine, the started intents and the NB log. restore() puts the static
 * switches back, since they outlive a test.
 */
package demo;

import static com.belsano.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.stream.Collectors;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.browser.ConchJNI;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    MainActivity a;

    @After
    public void restore() {
        SERVER.refuse = false;
        TTRewardVideoAd.sRewardVerified = true;
        AutoUpdateAPK.sResult = 1;
    }

    void begin(boolean refuse) {
        // These static flags keep their values between tests, so each test starts with them false.
        for (String f : new String[]{"hasInit", "hasSend", "userInfoFlag", "realNameFlag"}) setStatic(JSBridge.class, f, false);
        ConchJNI.scripts.clear();
        SERVER.refuse = refuse;
        a = start();
        waitLog(refuse ? "初始化失败" : "初始化成功");
    }

    static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining(","));
    }

    TextView text(int id) {
        return MainActivity.mSplashDialog.findViewById(id);
    }

    @Test
    public void gameDrivesSplashPauseAndLoginBack() {
        begin(false);
        SplashDialog s = MainActivity.mSplashDialog;
        assertTrue(s.isShowing());
        JSBridge.setFontColor("#FF8800");
        JSBridge.setTips(new JSONArray().put("提示一").put("提示二"));
        JSBridge.bgColor("#112233");
        // 99.9 is shown as "99%", dropping the fraction; showTextInfo(false) then hides the
        // percent.
        JSBridge.loading(99.9);
        JSBridge.showTextInfo(false);
        JSBridge.gamePaused();
        JSBridge.gameResume();
        idleFor(0);
        assertEquals("提示一", text(R.id.splash_tips).getText().toString());
        assertEquals(0xFFFF8800, text(R.id.splash_info).getCurrentTextColor());
        assertEquals("99%", text(R.id.splash_percent).getText().toString());
        assertEquals(android.view.View.GONE, text(R.id.splash_percent).getVisibility());
        assertEquals(0xFF112233, ((ColorDrawable) s.findViewById(R.id.splash_bg).getBackground()).getColor());
        // Before gameInit, pause and resume send no scripts.
        assertTrue(ConchJNI.scripts.isEmpty());
        JSBridge.gameInit();
        idleFor(0);
        assertFalse(s.isShowing());
        JSBridge.gamePaused();
        JSBridge.gameResume();
        // Trace: real-name "2" is held until user info arrives; loginBack joins the five fields
        // and "2" with '|', escaping ' as \' and \ as \\; the second pair sends no further login
        // script.
        JSBridge.realNameBack("2");
        JSBridge.userInfoBack("u'1", "p\\1", "t", "0", "x");
        JSBridge.realNameBack("3");
        JSBridge.userInfoBack("u2", "p", "t", "0", "x");
        assertEquals(Arrays.asList("PlatformTool.OnHide()", "PlatformTool.OnShow()",
                "PlatformTool.loginBack('u\\'1|p\\\\1|t|0|x|2')"), ConchJNI.scripts);
    }

    @Test
    public void rewardVideoEndsWithTheVerification() {
        begin(false);
        JSBridge.loadAd();
        idleFor(0);
        // An unverified reward and a missing network both end the video with 0; a verified one
        // ends it with 1.
        TTRewardVideoAd.sRewardVerified = false;
        JSBridge.loadAd();
        idleFor(0);
        shadowOf((ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        JSBridge.loadAd();
        idleFor(0);
        assertEquals(Arrays.asList("PlatformTool.playVideoEnd(1)", "PlatformTool.playVideoEnd(0)", "PlatformTool.playVideoEnd(0)"), ConchJNI.scripts);
    }

    @Test
    public void updateCheckAndNetworkSettings() {
        begin(true);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        // With no network, checkApkUpdate asks first; its positive button opens wireless settings
        // for a result, and nothing loads yet.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.checkApkUpdate(a);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, i.getAction());
        assertFalse(a.isLoad);
        shadowOf(cm).setActiveNetworkInfo(net);
        // Once the network is back and the settings result arrives, loading goes on without
        // finishing.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        idleFor(0);
        assertTrue(a.isLoad);
        assertFalse(a.isFinishing());
        // With update result 0 the activity finishes.
        AutoUpdateAPK.sResult = 0;
        a.checkApkUpdate(a);
        idleFor(0);
        assertTrue(a.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(null);
        a.checkApkUpdate(a);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        // split with -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // "finish" matches: once for result 0 and once for the negative button.
        assertEquals(2, logs("NB").split("finish", -1).length - 1);
    }

    /**
     * Calls each lifecycle callback directly, in one fixed order.
     */
    void cycle() {
        a.onStart();
        a.onRestart();
        a.onPause();
        a.onResume();
        a.onStop();
        a.onNewIntent(new Intent());
        a.onAttachedToWindow();
        a.onConfigurationChanged(new Configuration());
        a.onWindowFocusChanged(true);
        a.onSaveInstanceState(new Bundle());
        a.onActivityResult(9, 0, null);
        a.onDestroy();
    }

    @Test
    public void closingAfterAFailedInitDoesNotThrow() {
        begin(true);
        // With init failed and Passport's guest preferences cleared, the full lifecycle must still
        // run without an exception.
        setStatic(com.belsano.main.Passport.class, "sGuestPref", null);
        cycle();
    }
}
