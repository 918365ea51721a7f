/*
 * Robolectric tests that start the program, register a fresh account through the login view, then
 * drive BELSANO's session calls and check four records: what the game callback receives, the
 * program log, the requests the server recorded, and the calls logged by the analytics and chat
 * classes. login() wraps the static game callback so each result code's latest map lands in `got`
 * while still reaching the callback the program installed. Server work finishes asynchronously, so
 * checks poll with waitFor or waitLog, which idle the main looper until the condition holds or ten
 * seconds pass.
 */
package com.belsano.main;

import static com.belsano.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.kwai.monitor.log.TurboAgent;
import com.qiyukf.unicorn.api.Unicorn;
import com.qq.gdt.action.ActionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import demo.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    MainActivity a;
    String user;
    /**
     * Result code to the last map sent with it; a later result with the same code replaces the
     * earlier entry.
     */
    final Map<Integer, Map<String, String>> got = new HashMap<>();

    /** Start, register through the login view, and record what the game is told. */
    void login() {
        a = init();
        // Read only after init(), so the wrapper chains to the callback that start-up put in place
        // rather than a stale one.
        NBResult game = (NBResult) getStatic(BELSANO.class, "sGameNBResult");
        setStatic(BELSANO.class, "sGameNBResult", (NBResult) (c, m) -> {
            got.put(c, m);
            game.onResult(c, m);
        });
        loginView();
        user = register();
        // Returning only after the binding check means the 406 entry already exists when a test
        // reads it right after login().
        waitLog("账号是否绑定检查成功");
    }

    String uid() {
        return NB.getInstance().getPFUid();
    }

    int count(String event) {
        // SERVER is started once and shared by every test, so its event list is cumulative: tests
        // take a count first and then wait for it to grow.
        return (int) SERVER.events.stream().filter(event::equals).count();
    }

    @Test
    public void logoutTellsTheGameWhoLeftAndClearsTheSession() {
        login();
        // Captured before logout, which resets the uid to an empty string.
        String uid = uid(), token = NB.getInstance().getNBToken();
        assertEquals("setUserInfo:" + uid, Unicorn.lastEvent);
        assertEquals(user, Passport.getInstance().lastUser());
        int n = count("/belsano/user-logout");
        BELSANO.getInstance().logout();
        waitLog("注销成功");
        // The 400 result carries the uid and token of the session that just ended, not the cleared
        // values.
        assertEquals(uid, got.get(400).get("pfUid"));
        assertEquals(token, got.get(400).get("pfToken"));
        assertFalse(NB.getInstance().isLogined());
        assertEquals("", uid());
        assertEquals("", Passport.getInstance().lastUser());
        assertEquals("logout", Unicorn.lastEvent);
        // The logout request reaches the server asynchronously, so the count is polled rather than
        // read once.
        waitFor(() -> count("/belsano/user-logout") == n + 1);
        // a stored guest keeps the last user
        Passport.getInstance().addGuestUser("g1", "p", "999");
        Passport.getInstance().addUser(user, "pass123", true);
        BELSANO.getInstance().logout();
        assertEquals(user, Passport.getInstance().lastUser());
    }

    @Test
    public void switchAccountLogsOutAndShowsANewLoginView() {
        login();
        BELSANO.getInstance().switchAccount();
        waitLog("注销成功");
        assertFalse(NB.getInstance().isLogined());
        assertTrue(dialog() instanceof PassportLogin);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void exitSubmitsTheRoleFinishesAndExits() {
        login();
        // This manager allows every permission but turns System.exit into a SecurityException that
        // carries the status, so the test JVM survives and the status can be asserted; the empty
        // checkPermission is what lets the old manager be put back in finally.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            BELSANO.getInstance().exit();
            // Runs tasks posted to the main looper; the exit may only happen inside one of them.
            idleFor(0);
            fail("no System.exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(log().contains("退出游戏"));
        // Exiting submits the role, and NB keeps the role id from that submission.
        assertEquals("1100126", NB.getInstance().getRoleId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void submitServerAndRoleKeepsFieldsAndReportsEvents() {
        login();
        BELSANO.getInstance().NBApplicationInit(a.getApplication()); // start() made a new BELSANO: turn GDT on again
        // Cleared so that only this test's reports are counted.
        ActionUtils.calls.clear();
        TurboAgent.calls.clear();
        int n = count("/belsano/server-role");
        Map<String, String> role = new HashMap<>();
        role.put("serverId", "7");
        role.put("serverName", "七服");
        role.put("roleId", "r1");
        role.put("roleName", "小明");
        role.put("roleLevel", "3");
        role.put("roleCreateTime", "100");
        role.put("cpUid", "c9");
        BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.CREATE_ROLE, role);
        NB nb = NB.getInstance();
        // Joining the seven getters compares every stored field in one assertion.
        assertEquals("7|七服|r1|小明|3|100|c9", String.join("|", nb.getServerId(), nb.getServerName(), nb.getRoleId(),
                nb.getRoleName(), nb.getRoleLevel(), nb.getRoleCreateTime(), nb.getCPUid()));
        // Trace: CREATE_ROLE adds onCreateRole to ActionUtils and onGameCreateRole to TurboAgent;
        // ROLE_LEVELUP adds onUpdateLevel and onGameUpgradeRole; the untyped call adds another
        // onCreateRole and onUpdateLevel to ActionUtils but nothing to TurboAgent.
        BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ROLE_LEVELUP, role);
        BELSANO.getInstance().submitServerAndRole(role);
        assertEquals("[onCreateRole:七服, onUpdateLevel:3, onCreateRole:七服, onUpdateLevel:3]", ActionUtils.calls.toString());
        assertEquals("[onGameCreateRole:小明, onGameUpgradeRole:3]", TurboAgent.calls.toString());
        role.put("roleName", "");
        role.put("roleLevel", "");
        // With an empty name and level the untyped call reports nothing to either class, yet it
        // still sends a server-role request.
        BELSANO.getInstance().submitServerAndRole(role);
        assertEquals(4, ActionUtils.calls.size());
        assertEquals(2, TurboAgent.calls.size());
        // Four requests, one for each submit call, including the one with empty fields.
        waitFor(() -> count("/belsano/server-role") == n + 4);
    }

    @Test
    public void phoneBindingWithoutViewReachesTheGame() {
        login();
        assertEquals("0", got.get(406).get("is_bind_mobile"));
        String mobile = mobile();
        BELSANO.getInstance().getAuthCode("vc", mobile);
        waitLog("手机获取验证码成功(SDK无界面版)code/msg:200");
        // lastCode reads the code the server issued for this mobile, so the binding succeeds.
        BELSANO.getInstance().bindMobile("vc", mobile, SERVER.lastCode(mobile));
        waitLog("手机绑定成功(SDK无界面版)code/msg:200");
        // The check resends result 406, now with "1".
        BELSANO.getInstance().bindMobileCheck(uid(), NB.getInstance().getNBToken());
        waitFor(() -> "1".equals(got.get(406).get("is_bind_mobile")));
    }

    @Test
    public void phoneBindingRefusalsAndNotLoggedIn() {
        login();
        // A three-digit number is refused as a malformed mobile.
        BELSANO.getInstance().getAuthCode("vc", "123");
        waitLog("手机获取验证码失败(SDK无界面版):code/msg:400/手机号格式有误");
        BELSANO.getInstance().bindMobile("vc", "13900000000", "000000x");
        waitLog("手机绑定失败(SDK无界面版):code/msg:400/验证码错误");
        BELSANO.getInstance().logout();
        // After logout, binding reports 403 to the game instead of reaching the server.
        BELSANO.getInstance().bindMobile("vc", "13900000000", "1");
        waitFor(() -> got.containsKey(403) && got.get(403).get("msg").contains("登录已失效"));
        BELSANO.getInstance().bindMobileCheck("", "");
        waitLog("账号是否绑定检查失败code/msg/data/is_bind_mobile:400/登录已失效，请重新登录/{}/");
    }

    /** The page of the latest bind dialog (NBLoading's dialog shows over it). */
    WebView bindPage() {
        WebView web = null;
        // Scans every shown dialog and keeps the last one holding the bind web view; returns null
        // when none has shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (view(d, "nbbindphone_webview") != null) {
                web = (WebView) view(d, "nbbindphone_webview");
            }
        }
        return web;
    }

    /** Loads a page as a browser would, following redirects: the URL it ends on, a space, then the page. */
    static String get(String url) throws Exception {
        // HttpURLConnection follows same-protocol redirects by default, and getURL after reading
        // gives the address it ended on.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
        return c.getURL() + " " + page;
    }

    @Test
    public void bindPhonePageSuccessGives307AndCloseGivesNothing() throws Exception {
        login();
        BELSANO.getInstance().bindPhone();
        idleFor(0);
        WebView web = bindPage();
        assertTrue(web.isShown());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/bonusmission/index?uid=" + uid() + "&token="));
        // The close URL is handled by the client (it returns true), which hides the page without
        // any result for the game.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://x/belsano_e9jGvY8C_close"));
        assertFalse(web.isShown());
        assertFalse(got.containsKey(307));
        // With a bad token the page never reaches its success address.
        assertFalse(get(SERVER.base() + "/bonusmission/index?uid=" + uid() + "&token=bad").contains("_success"));
        BELSANO.getInstance().bindPhone();
        idleFor(0);
        web = bindPage();
        String page = shadowOf(web).getLastLoadedUrl(), m = mobile(), form = get(page);
        assertTrue(form.contains("name=\"auth_code\"") && !form.contains("_success"));
        post("/bonusmission/get-auth-code", "mobile=" + m);
        // Submits the form fields as a query; split keeps only the final URL, since the URL part
        // holds no spaces. Handing that URL to the client closes the page and sends 307.
        String end = get(page + "&mobile=" + m + "&auth_code=" + SERVER.lastCode(m)).split(" ")[0];
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, end);
        assertFalse(web.isShown());
        assertTrue(got.containsKey(307) && log().endsWith("手机绑定成功"));
        NBBindPhone same = new NBBindPhone(a);
        // A second NBBindPhone with the same uid and token shows and closes its page each time
        // round.
        for (int i = 0; i < 2; i++) {
            same.start(uid(), NB.getInstance().getNBToken(), null);
            web = bindPage();
            assertTrue(web.isShown());
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://x/belsano_e9jGvY8C_close");
        }
        BELSANO.getInstance().logout();
        BELSANO.getInstance().bindPhone();
        idleFor(0);
        // After logout bindPhone opens no new page, so the last one found is still the latest.
        assertSame(web, bindPage());
    }

    @Test
    public void shareReportsThePlatformOrCancel() {
        login();
        BELSANO.getInstance().NBShare(1, "", "", "标题", "内容", "http://x");
        idleFor(0);
        // Item 1 is the platform the log names as 朋友圈.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitLog("分享成功:plat=朋友圈");
        BELSANO.getInstance().NBShare(1, "", "", "标题", "内容", "http://x");
        idleFor(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        waitLog("分享取消");
    }

    @Test
    public void chatStandInFollowsIntentAndDestroy() {
        login();
        // Without the kefu extra the intent only resends the user info for the current uid; with
        // it set to "1" the service screen opens.
        a.onNewIntent(new Intent());
        assertEquals("setUserInfo:" + uid(), Unicorn.lastEvent);
        a.onNewIntent(new Intent().putExtra("kefu", "1"));
        assertEquals("openServiceActivity:联系客服", Unicorn.lastEvent);
        a.onDestroy();
        assertEquals("clearCache", Unicorn.lastEvent);
    }
}
