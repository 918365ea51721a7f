/*
 * Single HTTP client for the platform layer, built on NoHttp with OkHttp as its engine. init must
 * run first: it stores the static Context that getCommonReqParams, the Toasts and the dialogs use,
 * and creates the request and download queues. Callers build a parameter map, pass it through
 * getCommonReqParams to add device and game fields and an HMAC signature, and then call post,
 * getJsonRequest or download. post turns every reply into a JSON object with code, msg and data.
 * Only a server code of 200 reaches onSuccess; code 888 also shows a Toast and code 889 shows a
 * dialog before onFailed.
 */
package com.belsano.main;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBMsa;
import com.belsano.helper.NBUtils;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

class NBHTTP {
    private final static String TAG = "NBHTTP";
    /**
     * Static so that the static getCommonReqParams can use it. It stays null until init runs.
     */
    private static Context sContext;
    private static NBHTTP sInstance;
    private RequestQueue mRequestQueue;
    private DownloadQueue mDownloadQueue;

    private NBHTTP() {
    }

    /**
     * Lazily creates the single shared instance. The second null check inside the lock stops two
     * threads from both creating one.
     */
    protected static NBHTTP getInstance() {
        if (sInstance == null) {
            synchronized (NBHTTP.class) {
                if (sInstance == null) {
                    sInstance = new NBHTTP();
                }
            }
        }
        return sInstance;
    }

    /**
     * Calling init again initializes NoHttp again and replaces both queues, so requests already
     * queued stay on the old queues.
     */
    protected void init(Context context) {
        sContext = context;
        Logger.setDebug(ConstNB.HTTP_DEBUG);//Logger日志
        Logger.setTag(TAG);

        NoHttp.initialize(sContext, new NoHttp.Config()
                // 使用OkHttp网络引擎
                .setNetworkExecutor(new OkHttpNetworkExecutor())
                // 设置全局连接超时时间，单位毫秒
                .setConnectTimeout(ConstNB.HTTP_CONNECT_TIMEOUT)
                // 设置全局服务器响应超时时间，单位毫秒
                .setReadTimeout(ConstNB.HTTP_READ_TIMEOUT)
        );
        // Up to ConstNB.HTTP_THREAD_POOL_SIZE requests, which is 10, run at the same time.
        mRequestQueue = NoHttp.newRequestQueue(ConstNB.HTTP_THREAD_POOL_SIZE);
        mDownloadQueue = NoHttp.newDownloadQueue();
    }

    /**
     * Adds its fields to the caller's map in place and returns the same map. Any caller entry that
     * shares one of these keys is overwritten.
     */
    protected static Map<String, String> getCommonReqParams(Map<String, String> params) {
        params.put("game_id", ConstNB.GAME_ID);
        params.put("pf_key", ConstSDK.PF_KEY_TO_BELSANO);
        params.put("sdk_ver", ConstNB.VERSION);
        params.put("game_ver", NBUtils.getVersion(sContext));
        params.put("bundle_id", NBUtils.getBundleID(sContext));
        params.put("plat", "android");
        params.put("chid", NBUtils.getCHID(sContext));
        params.put("udid", NBUtils.getSPUuid(sContext));
        params.put("time", "" + NBUtils.currentTimeStampSec());
        params.put("imei1", NBUtils.getImei1(sContext));
        params.put("imei2", NBUtils.getImei2(sContext));
        params.put("ua", NBUtils.getUa(sContext));
        params.put("mac", NBUtils.getMAC(sContext));
        params.put("meid", NBUtils.getMeid(sContext));
        params.put("uuid", NBUtils.getUUID());
        params.put("android_id", NBUtils.getAndroidId(sContext));
        params.put("oaid", NBMsa.getOAID(sContext));
        if (ConstNB.DEBUG) {
            params.put("debug", "1");
        }
        // The signature covers every entry put so far. Adding a parameter after this line would
        // leave it unsigned and break verification.
        params.put("sign", getSign(params));//签名必须最后加
        return params;
    }

    /**
     * The result depends on key order, not on insertion order, because the map is sorted first.
     * For example, {b="2", a="x y"} becomes "a=x+y&b=2" after URL encoding, and that string is
     * HMAC-MD5 signed with GAME_KEY.
     */
    protected static String getSign(Map<String, String> params) {
        String result = "";
        try {
            params = NBUtils.sortMapByKey(params);
            StringBuffer orgSignStr = new StringBuffer("");
            for (Map.Entry<String, String> param : params.entrySet()) {
                String value = param.getValue();
                // Entries with null values are left out of the signed string entirely, while empty
                // strings are kept as "key=".
                if (value == null) {
                    continue;
                }
                String key = param.getKey();
                key = URLEncoder.encode(key, "UTF-8");
                value = URLEncoder.encode(value, "UTF-8");
                orgSignStr.append(key + "=" + value + "&");
            }
            // Removes the trailing "&". An empty map gives an empty string to sign.
            if (orgSignStr.length() > 1) {
                result = orgSignStr.substring(0, orgSignStr.length() - 1);
            }
            String sign = NBUtils.HmacMd5(result, ConstNB.GAME_KEY);
            // Failures come back as fixed text instead of an exception, so the request is still
            // sent and the server rejects the signature.
            return sign.isEmpty() ? "SIGN-NOT-UNSUPPORTED" : sign;
        } catch (Exception ex) {
            return "URLENCODE-NOT-UNSUPPORTED";
        }
    }



    /**
     * Failures here reach the callback as onFailed(null), unlike post, which always passes a
     * message object. Callbacks must allow for null.
     */
    protected void getJsonRequest(String url, Map<String, String> params, final NBHTTPResult callback) {
        Request<String> request = new StringRequest(url, RequestMethod.GET);
        // 添加请求参数
        request.add(params);
        OnResponseListener<String> listener = new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }
            @Override
            public void onSucceed(int what, Response<String> response) {
                Logger.i("onSucceed:" + "what/" + what + "," + "httpCode/" + response.responseCode() + "," + "httpBody:" + response.get());
                // A non-200 HTTP status or a body that is not valid JSON goes to the same failure
                // path as a network error.
                if (response.responseCode() != 200) {
                    onFailed(what, response);
                    return;
                }
                JSONObject jObject;
                try {
                    jObject = new JSONObject(response.get());
                } catch (Exception ex) {
                    onFailed(what, response);
                    return;
                }
                callback.onSuccess(jObject);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                callback.onFailed(null);
            }
            @Override
            public void onFinish(int what) {
            }
        };
        mRequestQueue.add(0, request, listener);
    }

    /**
     * The reply is parsed and onSuccess or onFailed is called in NoHttp's response listener. The
     * UI code in the callbacks of NBAuthentication relies on this.
     */
    protected void post(String url, Map<String, String> params, final NBHTTPResult callback) {
        Request<String> request = new StringRequest(url, RequestMethod.POST);
        request.add(params);
        OnResponseListener<String> listener = new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }
            @Override
            public void onSucceed(int what, Response<String> response) {
                Logger.i("onSucceed:" + "what/" + what + "," + "httpCode/" + response.responseCode() + "," + "httpBody:" + response.get());
                JSONObject jResponse = null;

                try {
                    // Default reply, with code 999, an empty msg and an empty data object. Any
                    // path that does not overwrite code ends with 999 and so goes to onFailed.
                    jResponse = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                    // For example, an HTTP 500 produces {code:999, msg:"HTTP错误码:500", data:{}},
                    // and that object is passed to onFailed.
                    if (response.responseCode() != 200) {
                        jResponse.put("msg", "HTTP错误码:" + response.responseCode());
                    } else {
                        // The body must contain an int code and a string msg. If either is
                        // missing, the outer catch replaces the reply with a parse-error message
                        // that includes the raw body.
                        JSONObject jTempResponse = new JSONObject(response.get());
                        jResponse.put("code", jTempResponse.getInt("code"));
                        jResponse.put("msg", jTempResponse.getString("msg"));
                        try {
                            jResponse.put("data", jTempResponse.getJSONObject("data"));
                        } catch (Exception ex) {
                            // data may be an object or an array. If it is neither, or is missing,
                            // this throws too and leads to the parse-error reply.
                            jResponse.put("data", jTempResponse.getJSONArray("data"));
                        }

                    }
                } catch (Exception ex) {
                    try {
                        jResponse = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                        jResponse.put("msg", "JSON解析错误：" + response.get());
                    } catch (Exception ex1) {
                        return;
                    }
                }


                // Code 888 only adds a Toast and code 889 only adds a blocking dialog with a
                // single "知道了" button. Both still call onFailed afterwards.
                int code = jResponse.optInt("code");
                boolean isRetry = code == 888;
                boolean isDialog = code == 889;

                if (code == 200) {//请求处理成功
                    callback.onSuccess(jResponse);
                } else {
                    //api提示：Toast
                    if (isRetry) {
                        Toast.makeText(sContext, jResponse.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                    //api提示：Dialog
                    if (isDialog) {
                        // The dialog is built with the Context given to init, so that Context has
                        // to be able to host a dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
                        builder.setMessage(jResponse.optString("msg"))
                                .setPositiveButton("知道了", null)
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                    callback.onFailed(jResponse);
                }

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                try {
                    // Network failures and timeouts also produce a code 999 object, with a fixed
                    // message asking the user to check the network.
                    JSONObject jResponse = new JSONObject("{\"code\"=999,\"msg\"=\"\",\"data\"={}}");
                    jResponse.put("msg", "HTTP发送失败：请检查网络");
                    callback.onFailed(jResponse);
                } catch (Exception ex) {
                    NBUtils.log(TAG, "post:OnResponseListener:onFailed:因JSON异常失败，callback无法执行");
                    return;
                }
            }

            @Override
            public void onFinish(int what) {


            }
        };

        mRequestQueue.add(0, request, listener);

    }

    /**
     * Every download goes through the single download queue from init. cover is passed to NoHttp
     * as its flag for deleting an existing file, and the true before it enables range requests.
     */
    protected void download(String url, String folder, String fileName, DownloadListener listener, boolean cover) {
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url, folder, fileName, true, cover);
        mDownloadQueue.add(0, downloadRequest, listener);
    }

}
