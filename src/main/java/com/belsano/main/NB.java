/*
 * Singleton that holds the SDK session: platform config, login identity, payment state and the
 * last reported role. initBefore must run first, because it stores the Activity that later
 * dialogs, popups and guest-auth preferences use, and it sets up NBHTTP and NBLoading. It then
 * loads config from the sys API. Login goes loginBefore → game login → loginAfter (server check) →
 * optional NBAuthentication or loginInterception, which reports uid and token. pay checks
 * verification and then orders through payInterception. Most actions also post a fire-and-forget
 * event, and results reach the game as NBResult status codes.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 平台核心：初始化、登录、支付、角色上报、事件
 */
public class NB {
    private static final String TAG = "NB";
    private static NB sInstance;
    /**
     * Set only by initBefore; methods that show UI or read guest-auth preferences depend on it
     * being set first.
     */
    private Activity activity;

    /**
     * Flags read by the game; isPaying guards an order that is in progress.
     */
    private boolean isInited = false;
    private boolean isLogined = false;
    private boolean isPaying = false;
    private boolean isRealAuth = false;

    /**
     * Platform config filled from the sys response in initBefore; strings default to "" and
     * indexes to 0.
     */
    private String pfid = "";
    private boolean showAgreement = false;
    private boolean loginModeGuest = false;
    private String realAuthTips = "";
    /**
     * Stays null when the server sends no menu or an empty one.
     */
    private List<PassportLeftPopupItemResp> menu = null;
    private int defaultIndex = 0;
    private int kefuIndex = 0;
    private int leftPopupClickI = 0;
    private String kefuAppkey = "";

    /**
     * Session identity from the login response; logout resets both to "".
     */
    private String uid = "";
    private String token = "";

    /**
     * Copies of the last submitServerAndRole call, always non-null.
     */
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";
    private String roleCreateTime = "";
    private String cpUid = "";

    private NB() {
    }

    public static synchronized NB getInstance() {
        if (sInstance == null) {
            sInstance = new NB();
        }
        return sInstance;
    }

    public Activity getActivity() {
        return activity;
    }

    //----------------------初始化----------------------//

    public void initBefore(Activity activity, final NBResult result) {
        // The Activity and helpers are bound before the first post, because event() and the sys
        // request both go through NBHTTP.
        this.activity = activity;
        NBHTTP.getInstance().init(activity);
        NBLoading.getInstance().init(activity);
        event(ConstNB.EVENT_DEVICE_START_URI, new HashMap<String, String>());
        NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_SYS, NBHTTP.getCommonReqParams(new HashMap<String, String>()), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // A missing data object is replaced by an empty one, so every opt below falls back
                // to "" or 0 instead of throwing.
                if (data == null) {
                    data = new JSONObject();
                }
                pfid = data.optString("pfid");
                // Only the exact string "1" enables a flag; a missing key, "0" or "true" leave it
                // false.
                showAgreement = "1".equals(data.optString("is_agreement"));
                loginModeGuest = "1".equals(data.optString("is_guest_login"));
                realAuthTips = data.optString("real_auth_tips");
                defaultIndex = data.optInt("default_index", 0);
                kefuIndex = data.optInt("kefu_index", 0);
                kefuAppkey = data.optString("kefu_appkey");
                JSONArray items = data.optJSONArray("menu");
                // Cleared first, so a repeated init without a menu does not keep an older list.
                menu = null;
                if (items != null && items.length() > 0) {
                    menu = new ArrayList<PassportLeftPopupItemResp>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        menu.add(new PassportLeftPopupItemResp(item.optString("name"), item.optString("url")));
                    }
                }
                NBUtils.log(TAG, "初始化成功:pfid=" + pfid);
                // 102 marks success and 101 failure; the failure map holds only msg.
                result.onResult(102, NBResult.DEFAULT_RESULT);
            }

            @Override
            public void onFailed(JSONObject json) {
                NBUtils.log(TAG, "初始化失败:" + json);
                result.onResult(101, msgMap(json));
            }
        });
    }

    public void initAfter(NBResult result) {
        // The flag is set when the game calls this, whatever the sys request returned.
        isInited = true;
        // A main-looper Handler posts the online event GAME_ONLINE_DELAY ms later, while 100 is
        // reported at once, before the event goes out.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                event(ConstNB.EVENT_GAME_ONLINE_URI, new HashMap<String, String>());
            }
        }, ConstNB.GAME_ONLINE_DELAY);
        result.onResult(100, NBResult.DEFAULT_RESULT);
    }

    public boolean isInited() {
        return isInited;
    }

    public String getPFid() {
        return pfid;
    }

    //----------------------登录----------------------//

    public void loginBefore(NBResult result) {
        result.onResult(202, NBResult.DEFAULT_RESULT);
    }

    public void loginAfter(Map<String, String> map, final NBResult result) {
        Map<String, String> params = new HashMap<String, String>();
        // Keys missing from the game's map are stored as null values in the request params.
        params.put("openid", map.get("openid"));
        params.put("token", map.get("token"));
        NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_USER_LOGIN, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                // uid and token are stored and the login event is sent before deciding on
                // authentication, so both paths see the new identity.
                uid = data.optString("uid");
                token = data.optString("token");
                isRealAuth = "1".equals(data.optString("is_real_auth"));
                Map<String, String> ev = new HashMap<String, String>();
                ev.put("uid", uid);
                event(ConstNB.EVENT_USER_LOGIN_URI, ev);
                // If the server asks for real-name auth, NBAuthentication gets the mandatory flag,
                // the callback, no pay info and mode 1, and 200 is not sent from this branch;
                // otherwise login finishes at once.
                if ("1".equals(data.optString("need_real_auth"))) {
                    new NBAuthentication(activity, "1".equals(data.optString("real_auth_mandatory")),
                            result, null, 1, uid, getRealAuthTips()).show();
                } else {
                    loginInterception(result);
                }
            }

            @Override
            public void onFailed(JSONObject json) {
                NBUtils.log(TAG, "登录失败:" + json);
                // 201 signals login failure, carrying the server msg.
                result.onResult(201, msgMap(json));
            }
        });
    }

    public void loginInterception(NBResult result) {
        // Sets isLogined and reports 200 with uid and token before the optional user-center popup,
        // so the game gets the result even if showing the popup fails.
        isLogined = true;
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("token", token);
        result.onResult(200, map);
        if (ConstNB.OPEN_POP) {
            new PassportLeftPopup(activity, null, null, new PassportLeftPopup.PassportLeftPopupListener() {
                @Override
                public void onHide() {
                    NBUtils.log(TAG, "用户中心隐藏");
                }

                @Override
                public void onShow() {
                    NBUtils.log(TAG, "用户中心显示");
                }
            }).showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT, 0, 0);
        }
    }

    public boolean isLogined() {
        return isLogined;
    }

    public String getPFUid() {
        return uid;
    }

    public String getNBToken() {
        return token;
    }

    public boolean isShowAgreement() {
        return showAgreement;
    }

    public boolean isLoginModeGuest() {
        return loginModeGuest;
    }

    public String getRealAuthTips() {
        return realAuthTips;
    }

    //----------------------支付----------------------//

    public void pay(NBPayInfo payInfo, NBResult result) {
        // isPaying is raised before any check; this class clears it only on order failure.
        setPaying(true);
        // If the session uid equals Passport's guest uid, the locally stored guest flag decides;
        // otherwise the server's is_real_auth does. For example, a guest with no stored flag gets
        // false and sees the auth dialog in mode 2 with the pending payInfo.
        boolean verified = Passport.getInstance().getGuestUid().equals(uid) ? getGuestAuthentication() : isRealAuth;
        if (!verified) {
            new NBAuthentication(activity, false, result, payInfo, 2, uid, getRealAuthTips()).show();
        } else {
            payInterception(result, payInfo);
        }
    }

    public void payInterception(final NBResult result, final NBPayInfo payInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("cp_order_id", payInfo.getCpOrderId());
        params.put("goods_id", payInfo.getGoodsId());
        params.put("goods_name", payInfo.getGoodsName());
        params.put("goods_desc", payInfo.getGoodsDesc());
        // The fen amount is sent as a decimal string, so 600 becomes "600".
        params.put("order_amount", "" + payInfo.getOrderAmount());
        NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_PAY_ORDER, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject json) {
                // The server's data object, which may be null, is passed to NBPay together with
                // the order and callback.
                new NBPay(activity, payInfo, json.optJSONObject("data"), result).start();
            }

            @Override
            public void onFailed(JSONObject json) {
                NBUtils.log(TAG, "下单失败:" + json);
                // 303 reports the order failure before isPaying is cleared.
                result.onResult(303, msgMap(json));
                setPaying(false);
            }
        });
    }

    public boolean isPaying() {
        return isPaying;
    }

    public void setPaying(boolean paying) {
        isPaying = paying;
    }

    public boolean getGuestAuthentication() {
        // One flag per app install, not per account, read from the Activity's preferences; it is
        // false until set.
        return activity.getSharedPreferences("NB_GUEST_AUTH", Context.MODE_PRIVATE).getBoolean("NB_GUEST_AUTH", false);
    }

    public void setGuestAuthentication(boolean auth) {
        // commit writes synchronously, so a getGuestAuthentication call right after sees the new
        // value.
        activity.getSharedPreferences("NB_GUEST_AUTH", Context.MODE_PRIVATE).edit().putBoolean("NB_GUEST_AUTH", auth).commit();
    }

    //----------------------角色----------------------//

    public void submitServerAndRole(NBServerRoleSubmitTypes type, Map<String, String> roleInfo) {
        // Missing keys become "" through get(), so the stored fields and event params are never
        // null.
        serverId = get(roleInfo, "serverId");
        serverName = get(roleInfo, "serverName");
        roleId = get(roleInfo, "roleId");
        roleName = get(roleInfo, "roleName");
        roleLevel = get(roleInfo, "roleLevel");
        roleCreateTime = get(roleInfo, "roleCreateTime");
        cpUid = get(roleInfo, "cpUid");
        Map<String, String> ev = new HashMap<String, String>();
        // The enum constant name is sent, for example "ENTER_GAME".
        ev.put("type", type.name());
        ev.put("uid", uid);
        ev.put("server_id", serverId);
        ev.put("server_name", serverName);
        ev.put("role_id", roleId);
        ev.put("role_name", roleName);
        ev.put("role_level", roleLevel);
        ev.put("role_create_time", roleCreateTime);
        ev.put("cp_uid", cpUid);
        event(ConstNB.EVENT_SERVER_ROLE_URI, ev);
    }

    /**
     * Converts a missing or null value to "".
     */
    private static String get(Map<String, String> map, String key) {
        String v = map.get(key);
        return v == null ? "" : v;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getCPUid() {
        return cpUid;
    }

    public void logout() {
        Map<String, String> ev = new HashMap<String, String>();
        ev.put("uid", uid);
        // The event goes out before uid is cleared, so it carries the outgoing user's uid rather
        // than "".
        event(ConstNB.EVENT_USER_LOGOUT_URI, ev);
        uid = "";
        token = "";
        isLogined = false;
    }

    public void exit() {
        NBUtils.log(TAG, "exit");
    }

    //----------------------手机绑定(无界面)----------------------//

    public void getAuthCode(String vc, String phone, NBResult result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("vc", vc);
        params.put("mobile", phone);
        // 405 on success, 404 on failure, with the map built by resultMap.
        bindPost(ConstNB.API_BIND_PHONE_GET_CODE, params, 405, 404, result);
    }

    public void bindMobile(String vc, String phone, String authCode, NBResult result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("vc", vc);
        params.put("mobile", phone);
        params.put("auth_code", authCode);
        params.put("uid", uid);
        params.put("token", token);
        // Uses the session uid and token; 402 on success, 403 on failure.
        bindPost(ConstNB.API_BIND_PHONE_NO_VIEW, params, 402, 403, result);
    }

    /**
     * These uid and token parameters shadow the session fields, so the check uses exactly what the
     * caller passes.
     */
    public void bindMobileCheck(String uid, String token, NBResult result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        bindPost(ConstNB.API_BIND_PHONE_CHECK, params, 406, 407, result);
    }

    /**
     * Shared post for the phone-binding calls; ok and fail pick the status code and both paths use
     * resultMap.
     */
    private void bindPost(String path, Map<String, String> params, final int ok, final int fail, final NBResult result) {
        NBHTTP.getInstance().post(ConstNB.API_HOST + path, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject json) {
                result.onResult(ok, resultMap(json));
            }

            @Override
            public void onFailed(JSONObject json) {
                result.onResult(fail, resultMap(json));
            }
        });
    }

    /** 40x回调：code、msg、data、is_bind_mobile */
    private static Map<String, String> resultMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", json.optString("code"));
        map.put("msg", json.optString("msg"));
        // data is stringified as it is: an object becomes its JSON text, and a missing key gives
        // "null" through String.valueOf.
        map.put("data", String.valueOf(json.opt("data")));
        JSONObject data = json.optJSONObject("data");
        // is_bind_mobile is read only when data is a JSON object, otherwise it is "".
        map.put("is_bind_mobile", data == null ? "" : data.optString("is_bind_mobile"));
        return map;
    }

    private static Map<String, String> msgMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        // A null response gives an empty msg instead of throwing.
        map.put("msg", json == null ? "" : json.optString("msg"));
        return map;
    }

    /** 事件上报，不影响任何流程 */
    private void event(String uri, Map<String, String> params) {
        // Events go to EVENT_HOST rather than API_HOST; a success is ignored and a failure is only
        // logged.
        NBHTTP.getInstance().post(ConstNB.EVENT_HOST + uri, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject json) {
            }

            @Override
            public void onFailed(JSONObject json) {
                NBUtils.log(TAG, "事件上报失败:" + json);
            }
        });
    }

    //----------------------用户中心----------------------//

    public List<PassportLeftPopupItemResp> getListData() {
        return menu;
    }

    public String[] getLeftPopupUrl() {
        // Returns null, not an empty array, when there is no menu; otherwise the URLs follow menu
        // order.
        if (menu == null) {
            return null;
        }
        String[] urls = new String[menu.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = menu.get(i).getUrl();
        }
        return urls;
    }

    public int getListViewDefaultI() {
        return defaultIndex;
    }

    public void setLeftPopupClickI(int i) {
        leftPopupClickI = i;
    }

    public int getKefuI() {
        return kefuIndex;
    }

    public String getKefuAppkey() {
        return kefuAppkey;
    }

    //----------------------生命周期----------------------//

    public void onStart() {
        // Every lifecycle hook below only logs through NBUtils.log, so nothing appears unless
        // IS_OPEN_NBLOG is on.
        NBUtils.log(TAG, "onStart");
    }

    public void onRestart() {
        NBUtils.log(TAG, "onRestart");
    }

    public void onPause() {
        NBUtils.log(TAG, "onPause");
    }

    public void onResume() {
        NBUtils.log(TAG, "onResume");
    }

    public void onStop() {
        NBUtils.log(TAG, "onStop");
    }

    public void onDestroy() {
        NBUtils.log(TAG, "onDestroy");
    }

    public void finish() {
        NBUtils.log(TAG, "finish");
    }

    public void onNewIntent(Intent intent) {
        NBUtils.log(TAG, "onNewIntent");
    }

    public void onAttachedToWindow() {
        NBUtils.log(TAG, "onAttachedToWindow");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NBUtils.log(TAG, "onActivityResult:" + requestCode + "/" + resultCode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        NBUtils.log(TAG, "onConfigurationChanged");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        NBUtils.log(TAG, "onWindowFocusChanged:" + hasFocus);
    }

    public void onSaveInstanceState(Bundle outState) {
        NBUtils.log(TAG, "onSaveInstanceState");
    }
}
