/*
 * Recovery and password-change tests that walk the Passport dialog chain on top of the shared test
 * server. user() creates the accounts directly through the server API and, when asked, binds a
 * mobile number using the code the server kept. The bound phone or mail decides which rows
 * RetrievePwdB shows. next() waits for a dialog class to be on top and showing. retrieve() goes
 * from the verification step through the new password to a login. The rules test also points
 * PassportConst.SDK_HOST at other URLs and restores it in finally.
 */
package com.belsano.main;

import static com.belsano.main.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RetrieveTest {

    /** A new account with password pass123, its mobile bound when given. */
    static String user(String mobile) throws Exception {
        // The modulo caps the digits at 11, so a name is at most 12 characters.
        String u = "u" + System.nanoTime() % 100000000000L;
        JSONObject d = post("/passport/user/register", "username=" + u + "&password=pass123");
        if (mobile != null) {
            // A bind code is sent first, and the server's last code for that mobile then completes
            // the bind.
            post("/passport/mobile/sendcode", "codetype=bind&mobile=" + mobile);
            post("/passport/mobile/bind", "uid=" + d.getString("uid") + "&token=" + d.getString("token")
                    + "&mobile=" + mobile + "&vcode=" + SERVER.lastCode(mobile));
        }
        return u;
    }

    static Dialog next(Class<?> c) {
        waitFor(() -> c.isInstance(dialog()) && dialog().isShowing());
        return dialog();
    }

    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void login(Dialog d, String u, String p) {
        type(d, "loginAccount", u);
        type(d, "loginPwd", p);
        click(d, "loginBtn");
        waitLog("登录成功");
    }

    /**
     * Goes from the login dialog through RetrievePwd to the RetrievePwdB choice for account u.
     */
    static Dialog toB(Dialog login, String u) {
        click(login, "loginRetrievePwd");
        Dialog d = next(PassportRetrievePwd.class);
        type(d, "etAccount", u);
        click(d, "nextBtn");
        return next(PassportRetrievePwdB.class);
    }

    /** From RetrievePwdB by the given row to a new password, then logs in with it. */
    static void retrieve(String u, String row, String to) {
        Dialog d = next(PassportRetrievePwdB.class);
        click(d, row);
        d = next(PassportRetrievePwdBVerify.class);
        type(d, "etPhoneOrMail", to);
        click(d, "btGetCode");
        // v is an effectively final copy of d, which the lambda needs because d is reassigned
        // later.
        Dialog v = d;
        // The button turns disabled once the code has been sent.
        waitFor(() -> !view(v, "btGetCode").isEnabled());
        type(d, "etAuthCode", SERVER.lastCode(to));
        click(d, "nextBtn");
        d = next(PassportEditPwd.class);
        type(d, "etNewPwd", "newpass1");
        type(d, "etConfirmPwd", "newpass1");
        click(d, "submitBtn");
        login(next(PassportLogin.class), u, "newpass1");
    }

    @Test
    public void retrieveByPhone() throws Exception {
        String m = mobile(), u = user(m);
        init();
        Dialog d = toB(loginView(), u);
        assertEquals(View.GONE, view(d, "mailRelativeL").getVisibility());
        // The phone is masked as its first three digits, ****, then the digits from index 7 on.
        assertEquals(m.substring(0, 3) + "****" + m.substring(7), text(d, "phoneTextv"));
        retrieve(u, "phoneRelativeL", m);
    }

    @Test
    public void retrieveByMail() throws Exception {
        String u = user(null), mail = u + "@mail.com";
        SERVER.bindEmail(u, mail);
        init();
        Dialog d = toB(loginView(), u);
        assertEquals(View.GONE, view(d, "phoneRelativeL").getVisibility());
        // The mail is masked as its first character followed by ***@mail.com.
        assertEquals(mail.charAt(0) + "***@mail.com", text(d, "mailTextv"));
        retrieve(u, "mailRelativeL", mail);
    }

    @Test
    public void changePassword() throws Exception {
        String u = user(null);
        init();
        Dialog d = loginView();
        type(d, "loginAccount", u);
        click(d, "loginChangePwd");
        d = next(PassportChangePwd.class);
        assertEquals(u, text(d, "etAccount"));
        type(d, "etOldPwd", "wrong12");
        type(d, "etNewPwd", "newpass1");
        click(d, "submitBtn");
        toast("账号或密码错误");
        type(d, "etOldPwd", "pass123");
        click(d, "submitBtn");
        d = next(PassportLogin.class);
        assertEquals("newpass1", Passport.getInstance().getPwd(u));
        login(d, u, "newpass1");
    }

    @Test
    public void retrieveAccount() throws Exception {
        String m = mobile(), u = user(m);
        init();
        Dialog d = loginView();
        click(d, "loginRetrieveAccount");
        d = next(PassportRetrieveAccount.class);
        type(d, "etPhone", m);
        click(d, "btGetCode");
        Dialog v = d;
        waitFor(() -> !view(v, "btGetCode").isEnabled());
        type(d, "etAuthCode", SERVER.lastCode(m));
        click(d, "nextBtn");
        ListView list = (ListView) view(d, "accountList");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Picking the only account found makes it the last user and fills it into the login
        // dialog.
        list.performItemClick(null, 0, 0);
        d = next(PassportLogin.class);
        assertEquals(u, Passport.getInstance().lastUser());
        assertEquals(u, text(d, "loginAccount"));
        login(d, u, "pass123");
    }

    @Test
    public void retrievePwdRules() throws Exception {
        String u = user(null), m = mobile(), w = user(m), mail = w + "@mail.com";
        SERVER.bindEmail(w, mail);
        init();
        Dialog d = loginView();
        click(d, "loginRetrievePwd");
        d = next(PassportRetrievePwd.class);
        click(d, "nextBtn");
        toast("请输入账号");
        // The x prefix turns the account into one that does not exist.
        type(d, "etAccount", "x" + u);
        click(d, "nextBtn");
        toast("账号不存在");
        type(d, "etAccount", u);
        click(d, "nextBtn");
        // An account with neither phone nor mail goes to RetrievePwdA, and its back button returns
        // to login.
        click(next(PassportRetrievePwdA.class), "backBtn");
        d = toB(next(PassportLogin.class), w);
        assertEquals(View.VISIBLE, view(d, "phoneRelativeL").getVisibility());
        assertEquals(m.substring(0, 3) + "****" + m.substring(7), text(d, "phoneTextv"));
        assertEquals(w.charAt(0) + "***@mail.com", text(d, "mailTextv"));
        click(d, "mailRelativeL");
        Dialog v = next(PassportRetrievePwdBVerify.class);
        assertEquals("邮箱", text(v, "tvPhoneNumber"));
        type(v, "etPhoneOrMail", mail);
        String host = PassportConst.SDK_HOST;
        try {
            // code 200 with an array as data
            PassportConst.SDK_HOST = SERVER.base() + "/passport/user/udid-users?";
            // With array data the request still counts as success, but the countdown does not
            // start.
            click(v, "btGetCode");
            toast("成功");
            assertTrue(view(v, "btGetCode").isEnabled());
            // Nothing listens on port 1, so the request fails with code 999.
            PassportConst.SDK_HOST = "http://127.0.0.1:1";
            click(v, "btGetCode");
            toast("获取验证码失败，请重试(999)");
        } finally {
            PassportConst.SDK_HOST = host;
        }
        click(v, "btGetCode");
        waitFor(() -> !view(v, "btGetCode").isEnabled());
        type(v, "etAuthCode", "x");
        click(v, "nextBtn");
        toast("验证码错误");
        // After 61 s the countdown is over: the button is enabled again and shows its original
        // label.
        idleFor(61000);
        assertTrue(view(v, "btGetCode").isEnabled());
        assertEquals("获取验证码", text(v, "btGetCode"));
    }
}
