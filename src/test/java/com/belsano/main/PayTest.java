/*
 * End-to-end payment tests. Each one logs in, calls BELSANO.pay, answers the real-name dialog when
 * it appears, and then works the pay dialog and its web page dialog. Payment pages come from the
 * test server. page() fetches one and hands its first link to the WebViewClient, as if the user
 * had tapped it. Results are read from the log, the toasts, the isPaying state and the last call
 * in each analytics recorder's calls list. Tests that change ConstSDK amounts restore them in
 * finally.
 */
package com.belsano.main;

import static com.belsano.main.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.bytedance.applog.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.ActionUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import demo.JSBridge;
import demo.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Opens the login view and registers a new account through it.
     */
    static void login() {
        loginView();
        register();
    }

    static Dialog find(String id) {
        List<Dialog> l = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backwards and skips hidden ones, returning the topmost
        // showing dialog that contains the view id.
        for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).isShowing() && view(l.get(i), id) != null) return l.get(i);
        return null;
    }

    static Dialog await(String id) {
        waitFor(() -> find(id) != null);
        return find(id);
    }

    static void pick(Dialog p, int i) {
        ((ListView) view(p, "pay_method")).performItemClick(null, i, i);
        idleFor(20);
    }

    static void pay(int amount) {
        // The amount is in cents: 650 appears as 6.50元.
        BELSANO.getInstance().pay(new NBPayInfo("cp1", "g1", "金币", "60金币", amount));
    }

    /**
     * Fills the real-name form either way, then submits it or closes it with go_Shutdown.
     */
    static void realName(boolean submit) {
        waitFor(() -> dialog() instanceof NBAuthentication && dialog().isShowing());
        Dialog d = dialog();
        type(d, "nb_name", "张三");
        type(d, "IDnumber", "11010119900307001X");
        click(d, submit ? "commit" : "go_Shutdown");
    }

    static String page(Dialog w) throws Exception {
        WebView wv = (WebView) view(w, "nbpay_webview");
        String url = shadowOf(wv).getLastLoadedUrl();
        // Downloads the loaded page, follows its first href through the WebViewClient, and returns
        // the page URL.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher m = Pattern.compile("href=\"([^\"]+)").matcher(page);
        assertTrue(m.find());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, m.group(1));
        return url;
    }

    /** The sdk_order_id of the Alipay page that this dialog loaded. */
    static String orderId(Dialog w) {
        // The regex keeps only the sdk_order_id value; a URL without that parameter comes back
        // whole.
        return shadowOf((WebView) view(w, "nbpay_webview")).getLastLoadedUrl().replaceAll(".*sdk_order_id=([^&]+).*", "$1");
    }

    /** Pays the shown pay dialog's order through the Alipay page, marked paid. */
    static void paidAli(Dialog p) throws Exception {
        click(p, "nbpay_submit");
        Dialog w = await("nbpay_webview");
        // The order is marked paid before the page's link is followed, so the check that follows
        // sees it paid.
        SERVER.markPaid(orderId(w));
        page(w);
        waitLog("支付成功：");
    }

    static boolean called(List<String> calls, String end) {
        // Only the most recent recorded call is checked.
        return calls.get(calls.size() - 1).endsWith(end);
    }

    @Test
    public void paidAlipayOrderReachesGame300WithAnalytics() throws Exception {
        init();
        login();
        pay(650);
        realName(true);
        Dialog p = await("nbpay_submit");
        assertEquals("金币", text(p, "nbpay_goods_name"));
        assertEquals("6.50元", text(p, "nbpay_amount"));
        assertEquals(3, ((ListView) view(p, "pay_method")).getCount());
        paidAli(p);
        assertEquals("充值成功", text(p, "nbpay_finish_title"));
        // The recorders get the amount in different forms: 650, then 6, then 6.5.
        assertTrue(called(ActionUtils.calls, "金币,g1,1,,CNY,650,true"));
        assertTrue(called(GameReportHelper.calls, ",true,6"));
        assertTrue(called(TurboAgent.calls, "onPay:6.5"));
        click(p, "nbpay_finish_btn");
        // The finish button ends the paying state.
        assertFalse(NB.getInstance().isPaying());
    }

    @Test
    public void closedPayDialogReachesGame301() {
        init();
        login();
        pay(650);
        realName(false);
        click(await("nbpay_submit"), "nbpay_close");
        // Closing the pay dialog reports failure to the game.
        waitLog("支付失败");
        assertFalse(NB.getInstance().isPaying());
    }

    @Test
    public void unpaidWeixinPageFailsThenPfReaches301() throws Exception {
        init();
        login();
        pay(650);
        realName(false);
        Dialog p = await("nbpay_submit");
        pick(p, 1);
        click(p, "nbpay_submit");
        // Method 1 loads the Weixin page. The order is unpaid, so the dialog shows the failure
        // title, but no failure reaches the game yet.
        assertTrue(page(await("nbpay_webview")).contains("/pf/weixin/page"));
        waitFor(() -> "充值失败".equals(text(p, "nbpay_finish_title")));
        assertFalse(log().contains("支付失败"));
        click(p, "nbpay_finish_btn");
        // Paying again with method 2 then reports failure and closes the dialog.
        pick(p, 2);
        click(p, "nbpay_submit");
        waitLog("支付失败");
        assertFalse(p.isShowing());
        assertFalse(NB.getInstance().isPaying());
    }

    @Test
    public void reusedPayPagesShowAgainAndAFailedWeixinOrderIsReported() throws Exception {
        MainActivity a = init();
        login();
        pay(650);
        realName(false);
        click(await("nbpay_submit"), "nbpay_submit");
        Dialog w = await("nbpay_webview");
        click(w, "nbpay_webview_close");
        JSONObject order = new JSONObject().put("sdk_order_id", orderId(w)).put("sdk_order_amount", "6.50");
        NBPayInfo info = new NBPayInfo("cp1", "g1", "金币", "60金币", 650);
        List<Integer> codes = new ArrayList<Integer>();
        NBResult result = (code, map) -> codes.add(code);
        NBPayAli ali = new NBPayAli(a);
        NBPayWx wx = new NBPayWx(a);
        // Each pay object is started twice, reusing its page dialog, and each closed page reports
        // 306; a Weixin start with an unknown order id adds 305.
        for (int i = 0; i < 2; i++) {
            ali.start(info, order, result);
            click(await("nbpay_webview"), "nbpay_webview_close");
            wx.start(info, order, result);
            click(await("nbpay_webview"), "nbpay_webview_close");
        }
        wx.start(info, new JSONObject().put("sdk_order_id", "none"), result);
        waitFor(() -> codes.size() == 5);
        assertEquals(Arrays.asList(306, 306, 306, 306, 305), codes);
    }

    @Test
    public void payGuards() {
        init();
        // Before login, pay only shows a toast and never enters the paying state.
        pay(650);
        assertEquals("请先登录帐号", ShadowToast.getTextOfLatestToast());
        assertFalse(NB.getInstance().isPaying());
        login();
        // An amount of 0 fails order creation, which reports failure and ends paying.
        pay(0);
        realName(false);
        waitLog("支付失败");
        assertTrue(ShadowToast.showedToast("订单创建失败，请稍候再试."));
        assertFalse(NB.getInstance().isPaying());
        // With TEST_AMOUNT_CP set to 1, the 0 amount is shown as 0.01元, and a second pay while the
        // dialog is open only toasts.
        ConstSDK.TEST_AMOUNT_CP = 1;
        try {
            pay(0);
            realName(false);
            assertEquals("0.01元", text(await("nbpay_submit"), "nbpay_amount"));
            pay(650);
            assertEquals("支付正在进行", ShadowToast.getTextOfLatestToast());
        } finally {
            ConstSDK.TEST_AMOUNT_CP = 0;
        }
    }

    @Test
    public void unverifiedGuestMustPassRealNameToPay() {
        SERVER.sys.put("is_guest_login", "1");
        try {
            init();
            JSBridge.showLoginView();
            waitLog("登录成功");
        } finally {
            SERVER.sys.put("is_guest_login", "0");
        }
        pay(650);
        // A guest who closes real-name is not left paying; once real-name is submitted, a later
        // pay goes straight to the pay dialog.
        realName(false);
        assertFalse(NB.getInstance().isPaying());
        pay(650);
        realName(true);
        click(await("nbpay_submit"), "nbpay_close");
        pay(650);
        assertFalse(dialog() instanceof NBAuthentication);
        await("nbpay_submit");
    }

    @Test
    public void verifiedAccountPaysAtOnceWithRealAmounts() throws Exception {
        init();
        login();
        pay(650);
        realName(true);
        click(await("nbpay_submit"), "nbpay_close");
        // A second init logs in again on its own after 1.6 s of idle time.
        init();
        JSBridge.showLoginView();
        idleFor(1600);
        waitLog("登录成功");
        // Non-zero real-amount settings replace the amounts reported: 1, 2 and 3.0 instead of the
        // order's amount.
        ConstSDK.IS_GDT_REAL_AMOUNT = 1;
        ConstSDK.IS_TT_REAL_AMOUNT = 2;
        ConstSDK.IS_KS_REAL_AMOUNT = 3;
        try {
            pay(650);
            assertFalse(dialog() instanceof NBAuthentication);
            paidAli(await("nbpay_submit"));
            assertTrue(called(ActionUtils.calls, ",1,true"));
            assertTrue(called(GameReportHelper.calls, ",true,2"));
            assertTrue(called(TurboAgent.calls, "onPay:3.0"));
        } finally {
            ConstSDK.IS_GDT_REAL_AMOUNT = ConstSDK.IS_TT_REAL_AMOUNT = ConstSDK.IS_KS_REAL_AMOUNT = 0;
        }
    }
}
