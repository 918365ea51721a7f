/*
 * Signs the device in as a guest inside a dialog that cannot be cancelled. On show, it registers a
 * new guest account when Passport has no stored guest user name; otherwise it logs in with the
 * stored name and password. The HTTP reply and a one-shot 1.5 s timer race each other, and both
 * lead to the same check method. mLoginResult holds the reply, and the mStartCheckLogin flag lets
 * whichever of the two arrives second run the check. A 200 result goes to Passport; any other code
 * shows a message and returns to Passport's login view, and the switch button drops the pending
 * check.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassportGuestLogin extends Dialog {

    private static final String TAG = "PassportGuestLogin";
    /**
     * Must be an Activity: the constructor casts it, and the timer posts its check through
     * runOnUiThread.
     */
    private Activity sContext;
    private JSONObject mLoginResult;
    /**
     * Set when the timer found no reply yet, so the HTTP callbacks then run the check themselves;
     * cleared on account switch so a late reply does nothing.
     */
    private Boolean mStartCheckLogin = false;
    /**
     * An empty string selects registration instead of login, both in show() and in the timer task.
     */
    private String mGuestUsername;
    /**
     * Non-null only from show() until the timer fires or the user switches account.
     */
    private Timer mTimer;

    public PassportGuestLogin(Context context) {
        super(context);
        sContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature request has to come before setContentView below, or the window rejects
        // it.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside taps cannot close the dialog; it is left only through the
        // result handlers or the switch button.
        this.setCancelable(false);

        setContentView(NBResFinder.getId(sContext,"layout","passport_guest_login"));

        // Read here, not in the constructor; Dialog.show() runs onCreate on the first show, so the
        // value is ready when show() continues.
        mGuestUsername = Passport.getInstance().getGuestUserName();
        findViewById(NBResFinder.getId(sContext,"id", "guestLoginSwitchUsername"))
                .setOnClickListener(switchUsername());
    }


    private View.OnClickListener switchUsername() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag and the timer keeps both the pending timer check and any later
                // HTTP reply from acting on a result the user has abandoned.
                mStartCheckLogin = false;
                cancelTimer();
                PassportQiYu.getInstance().QiYuLogout();
                Passport.getInstance().showLoginView();
            }
        };
    }

    /**
     * A second call after the timer is gone does nothing, since the field is nulled.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void show() {
        // super.show() triggers onCreate on first display, which fills mGuestUsername before it is
        // read below.
        super.show();

        //1.5秒后检测是否登录成功
        mTimer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                sContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs once, so the timer's thread is ended here.
                        cancelTimer();
                        if (mGuestUsername.equals("")) {
                            checkGuestRegResult();
                        } else {
                            checkGuestLoginResult();
                        }
                    }
                });
            }
        };
        // Scheduled before the request is sent, so check and reply can come in either order.
        // Example: a reply at 800 ms is stored and the 1500 ms check uses it; a reply at 3000 ms
        // finds the flag set by the timer and runs the check itself.
        mTimer.schedule(timerTask, 1500);

        if (mGuestUsername.equals("")) {
            //先获取 guestUserName guestUserPwd 然后注册
            guestReg();
        } else {
            //通过用户名 密码 登陆
            guestLogin();
        }
    }

    /**
     * 用户名 密码 登陆
     */
    private void guestLogin() {
        // Login sends the stored guest user name and password, merged into the shared request
        // parameters.
        Map<String, String> data = new HashMap<String, String>();
        data.put("username", mGuestUsername);
        data.put("password", Passport.getInstance().getGuestUserPwd());

        NBHTTP.getInstance()
                .post(
                        PassportConst.SDK_HOST +"/passport/user/login"
                        ,NBHTTP.getCommonReqParams(data)
                        ,new NBHTTPResult(){
                            @Override
                            public void onSuccess(JSONObject ret) {
                                // Stored whether or not the timer has fired; while the flag is
                                // false the timer's check reads it later.
                                mLoginResult = ret;
                                // mLoginResult 在定时器偏后执行
                                // 线程执行，若计时器已开始转向检测结果
                                if (mStartCheckLogin){
                                    checkGuestLoginResult();
                                }
                            }

                            @Override
                            public void onFailed(JSONObject ret) {
                                // Failure bodies use the same slot, so the check method decides by
                                // the code field, not by which callback ran.
                                mLoginResult = ret;
                                // mLoginResult 在定时器偏后执行
                                // 线程执行，若计时器已开始转向检测结果
                                if (mStartCheckLogin){
                                    checkGuestLoginResult();
                                }
                            }
                        }
                );
    }

    /**
     * 登陆结果处理
     */
    private void checkGuestLoginResult() {
        // No reply yet: raise the flag so the HTTP callback runs this check once the reply lands.
        if (mLoginResult == null) {
            mStartCheckLogin = true;
            return;
        }

        // A missing or non-numeric code becomes 999, which swaps the server message for a fixed
        // one below.
        int code = mLoginResult.optInt("code", 999);
        String msg = mLoginResult.optString("msg");

        if (code == 200) {
            JSONObject data = mLoginResult.optJSONObject("data");
            String uid = data.optString("uid");
            String token = data.optString("token");
            String mobileBind = data.optString("mobile_bind");
            // Only the string "1" marks a guest; a missing field gives an empty string and false.
            boolean isGuest = data.optString("is_g").equals("1");
            JSONArray guestTime = data.optJSONArray("g_ra");

            // The third argument is false here and true after registration.
            Passport.getInstance().guestLoginSuccess(uid, token, false, mobileBind, getGuestTime(guestTime), isGuest);
            NBUtils.log(TAG, "游客登录成功：" + data.toString());
        } else {
            if (code == 999) {
                msg = "游客自动登录失败(999)";
            }
            Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();

            // Every non-200 code, 999 included, ends on the regular login view.
            Passport.getInstance().showLoginView();
        }
    }

    /**
     * 生成并使用 guestUserName guestUserPwd 注册
     */
    private void guestReg() {
        Map<String, String> data = new HashMap<String, String>();
        // Registration sends only is_g=1; the reply carries the new user name and password.
        data.put("is_g", "1");

        NBHTTP.getInstance()
                .post(
                        PassportConst.SDK_HOST +"/passport/user/register-guest"
                        ,NBHTTP.getCommonReqParams(data)
                        ,new NBHTTPResult(){
                            @Override
                            public void onSuccess(JSONObject ret) {
                                mLoginResult = ret;
                                // mLoginResult 在定时器偏后执行
                                // 线程执行，若计时器已开始转向检测结果
                                if (mStartCheckLogin){
                                    checkGuestRegResult();
                                }
                            }

                            @Override
                            public void onFailed(JSONObject ret) {
                                mLoginResult = ret;
                                // mLoginResult 在定时器偏后执行
                                // 线程执行，若计时器已开始转向检测结果
                                if (mStartCheckLogin){
                                    checkGuestRegResult();
                                }
                            }
                        }
                );

    }

    /**
     * 注册结果处理
     */
    private void checkGuestRegResult() {
        // Same handshake as checkGuestLoginResult: with no reply yet, the HTTP callback takes
        // over.
        if (mLoginResult == null) {
            mStartCheckLogin = true;
            return;
        }

        int code = mLoginResult.optInt("code", 999);
        String msg = mLoginResult.optString("msg");

        if (code == 200) {
            JSONObject data = mLoginResult.optJSONObject("data");
            // The server-issued name and password are handed to addGuestUser together with the uid
            // before the success call.
            String userName = data.optString("username");
            String userPwd = data.optString("password");
            String uid = data.optString("uid");
            String token = data.optString("token");
            String mobileBind = data.optString("mobile_bind");
            boolean isGuest = data.optString("is_g").equals("1");
            JSONArray guestTime = data.optJSONArray("g_ra");


            //记录游客账号 记录游客登录状态 然后登陆成功
            Passport.getInstance().addGuestUser(userName, userPwd, uid);
            Passport.getInstance().setIsGuest(true);
            Passport.getInstance().guestLoginSuccess(uid, token, true, mobileBind, getGuestTime(guestTime), isGuest);
            NBUtils.log(TAG, "游客注册成功：" + data.toString());
        } else {

            // 999 covers a missing code; 888 and 889 skip the toast but still return to the login
            // view.
            if (code == 999) {
                msg = "游客登录失败，请稍候再试(999)";
            }
            // 888 889 不 Toast
            if (code != 888 && code != 889) {
                Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
            }

            Passport.getInstance().showLoginView();
        }
    }

    // 秒转为毫秒，无时间数组或解析失败返回 null
    private ArrayList<Long> getGuestTime(JSONArray guestTime) {
        // Example: [60, 120] gives [60000, 120000]; an empty array gives an empty list; a single
        // non-numeric element such as "x" makes the whole result null.
        if (guestTime == null) {
            return null;
        }
        ArrayList<Long> result = new ArrayList<Long>();
        for (int i = 0; i < guestTime.length(); i++) {
            try {
                long second = guestTime.getLong(i);
                long millis = second * 1000L;
                result.add(millis);
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }
}
