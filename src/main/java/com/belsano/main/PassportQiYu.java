/*
 * Lazy singleton around the Unicorn customer-service API. It sets and logs out the user, clears
 * its cache, and opens the service screen either on request from NB's activity or when a launch
 * intent carries the "kefu" extra.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Intent;

import com.belsano.helper.NBUtils;
import com.qiyukf.unicorn.api.Unicorn;

/**
 * 客服（七鱼）封装
 */
public class PassportQiYu {
    private static final String TAG = "PassportQiYu";
    private static final String TITLE = "联系客服";
    private static PassportQiYu sInstance;

    private PassportQiYu() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized PassportQiYu getInstance() {
        if (sInstance == null) {
            sInstance = new PassportQiYu();
        }
        return sInstance;
    }

    public void QiYuAddUser(String uid) {
        NBUtils.log(TAG, "QiYuAddUser:" + uid);
        // The uid alone is passed as the Unicorn user info.
        Unicorn.setUserInfo(uid);
    }

    public void QiYuLogout() {
        Unicorn.logout();
    }

    public void QiYuClearCache() {
        Unicorn.clearCache();
    }

    /** 通知栏点击进入时打开客服 */
    public void parseIntent(Activity activity, Intent intent) {
        // Only the presence of the extra matters; its value is never read.
        if (intent != null && intent.hasExtra("kefu")) {
            Unicorn.openServiceActivity(activity, TITLE);
        }
    }

    public void QiYuOnClick() {
        // Opens the screen over the activity NB currently holds.
        Unicorn.openServiceActivity(NB.getInstance().getActivity(), TITLE);
    }
}
