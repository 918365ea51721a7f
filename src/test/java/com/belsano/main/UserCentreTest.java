/*
 * Tests of the user centre window that shows after login when ConstNB.OPEN_POP is on. They log in
 * as a guest or a registered user, find views across all windows through WindowManagerGlobal, pick
 * menu entries, and hand URLs to the web view's client as if the page had navigated. restore()
 * switches the window off and resets the server settings the tests change, because SERVER is
 * shared by every test.
 */
package com.belsano.main;

import static com.belsano.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;

import com.belsano.helper.NBResFinder;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import demo.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    MainActivity a;

    @After
    public void restore() {
        ConstNB.OPEN_POP = false;
        SERVER.sys.put("kefu_appkey", "");
        SERVER.sys.put("default_index", "0");
    }

    void login(boolean guest) {
        // Must be set before init() so that logging in opens the centre.
        ConstNB.OPEN_POP = true;
        a = init();
        loginView();
        if (guest) {
            click(dialog(), "loginGuest");
        } else {
            register();
        }
        waitFor(() -> pop("mm_WebV") != null);
    }

    View pop(String id) {
        // The centre is not a dialog, so every window root is searched; the first match wins and
        // null means the centre is hidden.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            View f = v.findViewById(NBResFinder.getId(a, "id", id));
            if (f != null) return f;
        }
        return null;
    }

    String url() {
        return shadowOf((WebView) pop("mm_WebV")).getLastLoadedUrl();
    }

    void event(String path) {
        WebView w = (WebView) pop("mm_WebV");
        // Feeds the client the URL as if the page had navigated there, then runs whatever it
        // posts.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, SERVER.base() + "/" + path);
        idleFor(0);
    }

    boolean nbLog(String s) {
        return ShadowLog.getLogsForTag("NB").stream().anyMatch(l -> l.msg.contains(s));
    }

    /**
     * The row view, position and id are all i.
     */
    void pick(int i) {
        ListView lv = (ListView) pop("mm_ListV");
        lv.performItemClick(lv.getChildAt(i), i, i);
        idleFor(0);
    }

    @Test
    public void guestOpensCentrePicksPageAndPageEventsReachPassport() {
        login(true);
        String uid = Passport.getInstance().getGuestUid();
        assertTrue(nbLog("用户中心显示"));
        assertTrue(url().endsWith("/usercenter/account"));
        assertEquals(4, ((ListView) pop("mm_ListV")).getCount());
        // With no kefu_appkey (restore sets it empty), entry 2 loads the kefu page in the web
        // view.
        pick(2);
        assertTrue(url().endsWith("/usercenter/kefu"));
        // force=1 opens authentication with go_Shutdown hidden; without force the same event shows
        // it.
        event("belsano_ym58f8jg_succ?uid=" + uid + "&force=1");
        assertTrue(dialog() instanceof NBAuthentication);
        assertEquals(View.GONE, view(dialog(), "go_Shutdown").getVisibility());
        event("belsano_ym58f8jg_succ?uid=" + uid);
        assertEquals(View.VISIBLE, view(dialog(), "go_Shutdown").getVisibility());
        // A uid that does not match the guest is ignored; only the matching one stores the mobile
        // as the last user.
        event("belsano_g6x2hmsw_succ?uid=1&mobile=13900000000");
        assertNotEquals("13900000000", Passport.getInstance().lastUser());
        event("belsano_g6x2hmsw_succ?uid=" + uid + "&mobile=13900000000");
        assertEquals("13900000000", Passport.getInstance().lastUser());
        assertFalse(NB.getInstance().getGuestAuthentication());
        event("belsano_u0ippw2q_succ?uid=" + uid);
        assertTrue(NB.getInstance().getGuestAuthentication());
        assertTrue(pop("mm_im_back").performClick());
        assertNull(pop("mm_WebV"));
        assertTrue(nbLog("用户中心隐藏"));
    }

    View red(int i) {
        return ((ListView) pop("mm_ListV")).getChildAt(i).findViewById(NBResFinder.getId(a, "id", "mm_item_red"));
    }

    @Test
    public void defaultPageRedPointsAndCustomerService() {
        // default_index 1 opens the gift page first; kefu_appkey k1 makes entry 2 open the chat
        // service instead of a page.
        SERVER.sys.put("default_index", "1");
        SERVER.sys.put("kefu_appkey", "k1");
        login(false);
        assertTrue(url().endsWith("/usercenter/gift"));
        // Red points set on entries 0 and 3; picking entry 0 clears only its own.
        NB.getInstance().getListData().get(0).setShowRedPoint(true);
        NB.getInstance().getListData().get(3).setShowRedPoint(true);
        pick(0);
        assertTrue(url().endsWith("/usercenter/account"));
        assertEquals(View.GONE, red(0).getVisibility());
        assertEquals(View.VISIBLE, red(3).getVisibility());
        Unicorn.lastEvent = null;
        pick(2);
        assertEquals("openServiceActivity:联系客服", Unicorn.lastEvent);
        assertTrue(url().endsWith("/usercenter/account"));
        View menu = (View) pop("nbmm").getParent();
        // An ACTION_UP at y = -1 falls outside the menu and closes the centre once 1000 ms have
        // passed.
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, -1, 0));
        idleFor(1000);
        assertNull(pop("mm_WebV"));
        // The centre was shown once for the whole test; picking entries does not show it again.
        assertEquals(1, ShadowLog.getLogsForTag("NB").stream().filter(l -> l.msg.contains("用户中心显示")).count());
    }

    @Test
    public void fiveQuickTapsShowDebugInfo() {
        login(false);
        View t = pop("nb_tv_hidden");
        // Trace: four taps, then a gap of 4001 ms, then one tap gives no dialog, so the gap starts
        // a new run; four more taps make five in a row and the debug dialog shows.
        idleFor(5000);
        for (int i = 0; i < 4; i++) t.performClick();
        idleFor(4001);
        t.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < 4; i++) t.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("uid:" + NB.getInstance().getPFUid()));
        // The positive button copies the debug text to the clipboard; the neutral one starts a
        // share chooser.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(((ClipboardManager) a.getSystemService("clipboard")).getPrimaryClip().getItemAt(0).getText().toString().startsWith("udid:"));
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idleFor(0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }
}
