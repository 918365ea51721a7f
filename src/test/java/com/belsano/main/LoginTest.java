/*
 * Robolectric tests for the login flows, driven through JSBridge.showLoginView against the shared
 * test server from TestSupport. Helpers register accounts straight through the server API and fill
 * and click the login dialog's views by id. Success is judged from the log, the last toast and the
 * scripts pushed to the game engine. Tests that turn on a server flag reset it in finally, because
 * the server's state is shared by every test. The last two tests call Passport directly to check
 * the saved-user list and the rule that picks the first dialog.
 */
package com.belsano.main;

import static com.belsano.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import demo.JSBridge;
import demo.MainActivity;
import layaair.game.browser.ConchJNI;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * P is the password of every account registered here. OK is the log text written on each
     * successful login, used both to wait for a login and to count logins.
     */
    static final String P = "pw1234", OK = "登录成功:";
    MainActivity a;

    static String u() {
        // The nanoTime suffix keeps usernames distinct between tests that share one server.
        return "u" + System.nanoTime();
    }

    static void reg(String u) throws Exception {
        post("/passport/user/register", "username=" + u + "&password=" + P);
    }

    /**
     * Starts a fresh activity and opens the login view, keeping the activity in a for tests that
     * need it.
     */
    Dialog go() {
        a = init();
        return show();
    }

    static Dialog show() {
        JSBridge.showLoginView();
        waitFor(() -> true);
        return dialog();
    }

    static void login(Dialog d, String u, String p) {
        type(d, "loginAccount", u);
        type(d, "loginPwd", p);
        click(d, "loginBtn");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<Dialog> auths() {
        // Counts every real-name dialog shown so far in the test, not only the one on top.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NBAuthentication).collect(Collectors.toList());
    }

    @Test
    public void accountLoginGives200BindCheckAndLoginBack() throws Exception {
        String u = u();
        reg(u);
        Dialog d = go();
        assertTrue(d instanceof PassportLogin);
        // With both fields empty, only a toast is shown.
        click(d, "loginBtn");
        assertEquals("请输入账号和密码", toast());
        login(d, u, "bad123");
        waitFor(() -> "账号或密码错误".equals(toast()));
        login(d, u, P);
        waitLog("账号是否绑定检查成功");
        NB nb = NB.getInstance();
        assertTrue(log().contains(OK));
        // The game receives uid|1001|token, and 1001 is the GAME_ID that the settings file sets.
        assertTrue(ConchJNI.scripts.contains("PlatformTool.loginBack('" + nb.getPFUid() + "|1001|" + nb.getNBToken() + "')"));
        assertTrue(SERVER.events.contains("/belsano/user-login"));
        show();
        assertEquals("帐号已登录", toast());
        // Three pieces from split means the marker occurs twice in the log, so the second
        // showLoginView must not add another login.
        assertEquals(3, log().split(OK).length);
        // The single-element array lets the callback lambda record the status; a known uid with a
        // bad token has to end in 201.
        int[] c = {0};
        Map<String, String> m = new HashMap<>();
        m.put("openid", nb.getPFUid());
        m.put("token", "bad");
        nb.loginAfter(m, (s, r) -> c[0] = s);
        waitFor(() -> c[0] == 201);
    }

    @Test
    public void loginBeforeInitWaitsThenAgreementFirst() {
        // The agreement flag is set on the shared server and is put back to 0 in finally.
        SERVER.sys.put("is_agreement", "1");
        try {
            a = init();
            // Clearing both singletons after init recreates the state before SDK setup, so
            // showLoginView has to wait until the init callback reports 100.
            setStatic(NB.class, "sInstance", null);
            setStatic(BELSANO.class, "sInstance", null);
            int[] c = {0};
            BELSANO.getInstance().init(a, (s, m) -> c[0] = s);
            JSBridge.showLoginView();
            waitFor(() -> c[0] == 100);
            waitFor(() -> dialog() instanceof PassportAgreement);
            Dialog d = dialog();
            assertEquals(ConstNB.API_HOST + "/html/register-policy.html?g=1001",
                    shadowOf((WebView) view(d, "agreementWeb")).getLastLoadedUrl());
            click(d, "agreementPrivacy");
            assertEquals(ConstNB.API_HOST + "/html/privacy-policy.html?g=1001",
                    shadowOf((WebView) view(d, "agreementWeb")).getLastLoadedUrl());
            // Disagreeing only shows a toast and leaves the agreement dialog open.
            click(d, "agreementDisagree");
            assertEquals("请先同意用户协议和隐私政策", toast());
            assertTrue(d.isShowing());
            click(d, "agreementAgree");
            assertTrue(dialog() instanceof PassportLogin);
            // A fresh init then opens the login dialog directly, with no agreement step.
            assertTrue(go() instanceof PassportLogin);
        } finally {
            SERVER.sys.put("is_agreement", "0");
        }
    }

    @Test
    public void registrationSavesAccountAndImage() {
        String u = u();
        click(go(), "loginReg");
        Dialog d = dialog();
        type(d, "regAccount", u);
        // A password of length 1 breaks the 6 to 20 character rule.
        type(d, "regPwd", "1");
        click(d, "regBtn");
        waitFor(() -> "密码须为6-20位".equals(toast()));
        type(d, "regPwd", P);
        click(d, "regBtn");
        waitLog(OK);
        assertEquals(u, Passport.getInstance().lastUser());
        assertEquals(P, Passport.getInstance().getPwd(u));
        Dialog s = dialog();
        assertTrue(s instanceof PassportSaveAccountImage);
        click(s, "save_ok_bt");
        Dialog q = dialog();
        assertTrue(q instanceof PassportDialog);
        // The write permission is granted just before confirming, so saving the screenshot can go
        // ahead.
        shadowOf(a.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        click(q, "dialogYes");
        assertEquals("已保存账号密码截图", toast());
        assertFalse(s.isShowing());
    }

    @Test
    public void phoneLoginThenAutoLoginWithSavedToken() {
        String m = mobile();
        click(go(), "loginPhone");
        Dialog d = dialog();
        assertEquals("手机登录", text(d, "phoneRegTitle"));
        View b = view(d, "phoneRegGetCode");
        type(d, "phoneRegMobile", m);
        click(d, "phoneRegGetCode");
        waitFor(() -> !b.isEnabled());
        // Advancing the clock by 60 s is enough to enable the get-code button again.
        idleFor(60000);
        assertTrue(b.isEnabled());
        type(d, "phoneRegCode", SERVER.lastCode(m));
        click(d, "phoneRegBtn");
        waitLog(OK);
        // An account that logs in by phone is saved with an empty password.
        assertEquals("", Passport.getInstance().getPwd(m));
        assertTrue(go() instanceof PassportAutoLogin);
        // 1.5 s of idle time lets the auto-login dialog log in on its own.
        idleFor(1500);
        waitLog(OK);
    }

    @Test
    public void autoLoginWithPasswordRefusedOrSwitched() throws Exception {
        String u = u();
        reg(u);
        login(go(), u, P);
        waitLog(OK);
        assertTrue(go() instanceof PassportAutoLogin);
        idleFor(1500);
        waitLog(OK);
        go();
        // While the server refuses, auto-login falls back to the login dialog, prefilled with the
        // saved account and password.
        SERVER.refuse = true;
        try {
            idleFor(1500);
            waitFor(() -> dialog() instanceof PassportLogin);
        } finally {
            SERVER.refuse = false;
        }
        assertEquals("服务器繁忙，请稍后再试", toast());
        assertEquals(u, text(dialog(), "loginAccount"));
        assertEquals(P, text(dialog(), "loginPwd"));
        // Switching accounts must cancel the pending auto-login: 3 s later the log still has no
        // login.
        click(go(), "autoLoginSwitch");
        assertTrue(dialog() instanceof PassportLogin);
        idleFor(3000);
        assertFalse(log().contains(OK));
    }

    @Test
    public void guestTrialPromptsOnceThenForcesRealName() {
        SERVER.sys.put("is_guest_login", "1");
        try {
            assertTrue(go() instanceof PassportGuestLogin);
            waitLog(OK);
            Passport p = Passport.getInstance();
            assertTrue(p.getGuestUserName().startsWith("g"));
            assertTrue(p.isGuest());
            assertTrue(dialog() instanceof AlertDialog);
            // 30 min plus 1 min of guest play gives the first real-name prompt, which says 30
            // minutes remain and still offers the close button.
            idleFor(1800000 + 60000);
            assertEquals(1, auths().size());
            assertTrue(text(dialog(), "authenticationMsgTv").contains("仅剩30分钟"));
            assertEquals(View.VISIBLE, view(dialog(), "go_Shutdown").getVisibility());
            // Another 30 min ends the trial: a second prompt with no close button, plus a toast.
            idleFor(1800000);
            assertEquals(2, auths().size());
            assertEquals(View.GONE, view(dialog(), "go_Shutdown").getVisibility());
            assertEquals("游客体验时间结束！", toast());
            // Logging in again as the guest shows a third prompt, again with no close button.
            go();
            waitLog(OK);
            List<Dialog> l = auths();
            assertEquals(3, l.size());
            assertEquals(View.GONE, view(l.get(2), "go_Shutdown").getVisibility());
        } finally {
            SERVER.sys.put("is_guest_login", "0");
        }
    }

    /**
     * Counts java.util.Timer threads, which are named Timer-N by default.
     */
    static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void guestLoginWithoutTrialTimesEndsItsCheckTimer() {
        SERVER.sys.put("is_guest_login", "1");
        List<Long> times = SERVER.guestTimes;
        // With no trial times from the server, the guest check timer must stop, so the thread
        // count returns to its starting value.
        SERVER.guestTimes = null;
        try {
            long timers = timerThreads();
            assertTrue(go() instanceof PassportGuestLogin);
            waitLog(OK);
            assertTrue(Passport.getInstance().isGuest());
            waitFor(() -> timerThreads() == timers);
        } finally {
            SERVER.sys.put("is_guest_login", "0");
            SERVER.guestTimes = times;
        }
    }

    @Test
    public void phoneBindAfterLoginAskingForIt() throws Exception {
        String u = u(), m = mobile();
        reg(u);
        SERVER.askBind = true;
        try {
            login(go(), u, P);
            waitFor(() -> dialog() instanceof PassportPhoneBind);
            Dialog d = dialog();
            type(d, "bindMobile", m);
            click(d, "bindGetCode");
            waitFor(() -> SERVER.lastCode(m) != null);
            type(d, "bindCode", SERVER.lastCode(m));
            click(d, "bindBtn");
            // The bind dialog closes once the code is accepted.
            waitFor(() -> !d.isShowing());
            go();
            idleFor(1500);
            waitLog(OK);
            // After binding, the next auto-login completes without asking to bind again.
            assertFalse(dialog() instanceof PassportPhoneBind);
        } finally {
            SERVER.askBind = false;
        }
    }

    @Test
    public void realNameAtLoginCloseOrSubmit() throws Exception {
        String u = u();
        reg(u);
        SERVER.realNameFirst = true;
        try {
            login(go(), u, P);
            waitFor(() -> dialog() instanceof NBAuthentication);
            // Closing the optional real-name dialog still completes the login.
            click(dialog(), "go_Shutdown");
            waitLog(OK);
            go();
            idleFor(1500);
            waitFor(() -> dialog() instanceof NBAuthentication);
            Dialog d = dialog();
            type(d, "nb_name", "张三");
            // An ID number of "123" is rejected with a toast, and no login happens.
            type(d, "IDnumber", "123");
            click(d, "commit");
            waitFor(() -> "身份信息有误".equals(toast()));
            assertFalse(log().contains(OK));
            type(d, "IDnumber", "11010119900101123X");
            click(d, "commit");
            waitLog(OK);
            assertEquals("实名认证成功", toast());
        } finally {
            SERVER.realNameFirst = false;
        }
    }

    @Test
    public void mandatoryRealNameAtLoginHasNoWayOut() throws Exception {
        String u = u();
        reg(u);
        SERVER.realNameFirst = SERVER.realNameMandatory = true;
        try {
            login(go(), u, P);
            waitFor(() -> dialog() instanceof NBAuthentication);
            Dialog d = dialog();
            assertEquals(View.GONE, view(d, "go_Shutdown").getVisibility());
            // A full down and up back-key press, then idleFor(0) to run the posted work, must
            // leave the mandatory dialog open and the user not logged in.
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idleFor(0);
            assertTrue(d.isShowing() && !log().contains(OK));
            type(d, "nb_name", "张三");
            type(d, "IDnumber", "11010119900101123X");
            click(d, "commit");
            waitLog(OK);
        } finally {
            SERVER.realNameFirst = SERVER.realNameMandatory = false;
        }
    }

    @Test
    public void savedUsersListAndLastUser() {
        a = init();
        Passport p = Passport.getInstance();
        // An empty username is refused with null.
        assertNull(p.addUser("", "x", true));
        p.addUser("a1", "p1", false);
        p.addUser("b1", "p2", true);
        // Re-adding a1 replaces its password with p3 but keeps its place in the list; because the
        // flag is false, b1 stays the last user.
        p.addUser("a1", "p3", false);
        assertEquals(Arrays.asList("a1", "b1"), p.getUsers());
        assertEquals("b1", p.lastUser());
        Dialog d = show();
        assertEquals("b1", text(d, "loginAccount"));
        assertEquals("p2", text(d, "loginPwd"));
        click(d, "loginUsersBtn");
        ListView l = (ListView) view(d, "loginUsers");
        assertEquals(View.VISIBLE, l.getVisibility());
        // Row 0 is a1, so its newest password, p3, is filled in.
        l.performItemClick(null, 0, 0);
        assertEquals("p3", text(d, "loginPwd"));
        // Removing a1 also clears its saved password and keeps b1 as the last user.
        click(d, "loginRemoveUser");
        assertEquals(Arrays.asList("b1"), p.getUsers());
        assertEquals("", p.getPwd("a1"));
        assertEquals("b1", p.lastUser());
        p.removeUser("b1");
        // Removing the last user leaves an empty lastUser.
        assertEquals("", p.lastUser());
    }

    /**
     * Calls loginIng and checks the exact class of the top dialog, not a subclass.
     */
    static void ing(Class<?> c) {
        Passport.getInstance().loginIng();
        assertEquals(c, dialog().getClass());
    }

    @Test
    public void loginIngBranches() {
        a = init();
        Passport p = Passport.getInstance();
        // No login type and no users give the login dialog, both the first and the second time.
        ing(PassportLogin.class);
        ing(PassportLogin.class);
        p.setLoginType("normallogin");
        ing(PassportLogin.class);
        p.addUser("a1", "p1", true);
        // Once a last user is saved, auto-login is chosen.
        ing(PassportAutoLogin.class);
        p.setLoginType("guestLogin");
        p.setIsGuest(false);
        // A guestLogin type still gives auto-login when the user is not a guest.
        ing(PassportAutoLogin.class);
        p.clearLastUser();
        // With no last user left, the login dialog is chosen again.
        ing(PassportLogin.class);
    }
}
