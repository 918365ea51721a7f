/*
 * Hosts the game. onCreate starts the ad SDK, hands its ad factory and this activity to JSBridge,
 * starts BELSANO with one result callback and shows the splash that JSBridge later updates and
 * dismisses. The callback switches on numeric status codes: init success starts the game engine,
 * login success passes the account to JS, and the exit code submits role data and ends the
 * process. checkApkUpdate reads config.ini, checks the network and update settings, then starts
 * the engine or finishes; onActivityResult runs it again after the network settings screen. Engine
 * lifecycle calls wait until isLoad is set.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.main.BELSANO;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

/**
 * Host activity. It starts the ad SDK and BELSANO and shows the splash. The game engine starts only
 * after BELSANO reports a successful init. Lifecycle events are forwarded to BELSANO.
 */
public class MainActivity extends Activity
{
    /**
     * Both are created in initEngine and are null before that, so every use of mPlugin here is
     * guarded by isLoad.
     */
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    /**
     * Static so JSBridge's posted runnables can reach the splash; each onCreate replaces it.
     */
    public static SplashDialog mSplashDialog;
    boolean isLoad = false;
    boolean isExit = false;
    /**
     * 从网络设置页返回时使用的请求码
     */
    public static final int AR_CHECK_UPDATE = 1;

    public String phone = "";
    /**
     * pfId comes from the init result, pfUid and pfToken from the login result; the login branch
     * sends all three to JS.
     */
    public String pfId = "";
    public String pfUid = "";
    public String pfToken = "";
    public String safeHeight = "";
    public TextView mLogTextView;
    public EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK starts first, so JSBridge.mTTAdNative is set early in onCreate.
        initCSJSDK();
        initBELSANO();
        //启动全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // JSBridge.loadAd shows rewarded videos on this activity.
        JSBridge.mMainActivity = this;

        // JSBridge's splash runnables dereference this static, so it must be set before any of
        // them run.
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();
        getNoTouchParams();
    }


    //初始化CSJSDK
    private void initCSJSDK(){
        TTAdSdk.init(MainActivity.this,
                new TTAdConfig.Builder()
                        .appId("YOUR_APP_ID")
                        .useTextureView(true) //使用TextureView控件播放视频
                        .appName("小小酒庄")
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .debug(true)
                        .directDownloadNetworkType(4) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)  //是否支持多进程，true支持
                        .build());
        // Built from this activity right after SDK init and stored for JSBridge.loadAd.
        JSBridge.mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
    }

    private void initBELSANO() {
        // One callback takes every BELSANO result; status picks the branch, and result holds
        // string fields whose keys depend on the status.
        BELSANO.getInstance().init(this, new NBResult() {
            @Override
            public void onResult(int status, final Map<String, String> result) {
                // Codes come in pairs: 100/101 init, 200/201 login, 300/301 pay, 400/401 logout,
                // 420/421 share, 402/403 phone binding, 404/405 code request, 406/407 bind check.
                // Only 100, 200 and 500 change app state; the rest just log or toast, and unlisted
                // codes fall to default.
                switch (status) {
                    // init
                    case 100:
                        // pfid from the init result is kept for the login branch, which sends it
                        // to JS as the middle field.
                        pfId = result.get("pfid");
                        showLog("初始化成功：pfid=" + pfId);
                        // On 101 this never runs, so on that path the engine stays unstarted and
                        // the splash stays up.
                        initEngine();
                        break;
                    case 101:
                        showLog("初始化失败");
                        break;
                    // login
                    case 200:
                        showLog("登录成功:" + result.toString());
                        // A missing key yields null, which JS then receives as the text null.
                        pfUid = result.get("pfUid");
                        pfToken = result.get("pfToken");
                        // The bind check starts with the same uid and token before JS is told
                        // about the login.
                        BELSANO.getInstance().bindMobileCheck(pfUid, pfToken);
                        // Sends pfUid|pfId|pfToken, so pfId must already hold the init result's
                        // value.
                        JSBridge.initUserInfo(pfUid, pfId, pfToken);
                        break;
                    case 201:
                        showLog("登录失败");
                        break;
                    // pay
                    case 300:
                        // Toasts must be shown on the UI thread, so both pay branches post them
                        // with runOnUiThread instead of relying on the callback's thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "支付成功:"+result.get("cpOrderId"), Toast.LENGTH_SHORT).show();
                            }
                        });
                        showLog("支付成功：" + result.toString());
                        break;
                    case 301:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        showLog("支付失败:" + result.toString());
                        break;
                    // logout
                    case 400:
                        showLog("注销成功");
                        break;
                    case 401:
                        showLog("注销失败");
                        break;
                    case 500:
                        showLog("退出游戏");
                        /*提交角色信息(退出游戏时)*/
                        Map<String, String> roleParams = new HashMap<String, String>();
                        roleParams.put("serverId","11");
                        roleParams.put("serverName","Android提审服");
                        roleParams.put("roleId","1100126");
                        roleParams.put("roleName","角色1100126");
                        roleParams.put("roleLevel","2");
                        roleParams.put("roleCreateTime","1479975742");
                        roleParams.put("cpUid","240");
                        // Role data is submitted before finish and System.exit, which ends the
                        // process straight after.
                        BELSANO.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.EXIT_GAME,roleParams);
                        // Runs the overridden finish, so BELSANO is notified before the process
                        // exits.
                        MainActivity.this.finish();
                        System.exit(0);
                        break;

                    // 分享成功
                    case 420:
                        showLog("分享成功:plat=" + result.get("plat"));
                        break;
                    // 取消分享
                    case 421:
                        showLog("分享取消");
                        break;
                    // 手机获取验证码
                    case 404:
                        showLog("手机获取验证码失败"
                                + "(SDK无界面版):" +
                                "code/msg:"
                                + result.get("code") + "/"
                                + result.get("msg"));
                        break;
                    case 405:
                        showLog("手机获取验证码成功"
                                + "(SDK无界面版)" +
                                "code/msg:"
                                + result.get("code") + "/"
                                + result.get("msg"));
                        break;
                    // checkbind
                    case 406:
                        showLog("账号是否绑定检查成功"
                                + "code/msg/data/is_bind_mobile:"
                                + result.get("code") + "/"
                                + result.get("msg") + "/" + result.get("data") + "/"
                                + result.get("is_bind_mobile"));
                        break;
                    case 407:
                        showLog("账号是否绑定检查失败"
                                + "code/msg/data/is_bind_mobile:"
                                + result.get("code") + "/"
                                + result.get("msg") + "/" + result.get("data") + "/"
                                + result.get("is_bind_mobile"));
                        break;
                    // 绑定手机
                    case 402:
                        showLog("手机绑定成功"
                                + "(SDK无界面版)code/msg:"
                                + result.get("code") + "/"
                                + result.get("msg"));
                        break;
                    case 403:
                        showLog("手机绑定失败"
                                + "(SDK无界面版):" +
                                "code/msg:"
                                + result.get("code") + "/"
                                + result.get("msg"));
                        break;
                    case 307:
                        showLog("手机绑定成功");
                        break;
                    default:
                        break;
                }
            }
        });
    }
    public void getNoTouchParams() {
    }
    private  void showLog(String log){
        // print adds no newline, so consecutive messages run together in standard output.
        System.out.print(log);
    }

    /**
     * Both the BELSANO init callback and the update check can call this. isLoad keeps a second call
     * from creating another engine. It is set only after setContentView, so a throw before that
     * leaves it false.
     */
    public void initEngine() {
        //已经启动就不用重复启动
        if(isLoad)
            return;
        // The proxy wraps this activity and is handed to the engine before init is called.
        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);


        //设置运行时代理
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        //设置加载配置
        mPlugin.game_plugin_set_option("localize", "true");
        mPlugin.game_plugin_set_option("gameUrl", "http://stand.alone.version/index.js");
        //初始化代码
        mPlugin.game_plugin_init(3);
        // The engine's view becomes the activity content; the splash is removed separately,
        // through JSBridge.hideSplash.
        setContentView(mPlugin.game_plugin_get_view());
        isLoad = true;
    }

    public boolean isOpenNetwork(Context context) {
        // When config turns network checking off, the device counts as online without asking
        // ConnectivityManager; config must already be loaded, which checkApkUpdate(Context) does.
        if (!config.GetInstance().m_bCheckNetwork) {
            return true;
        }
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active; the short-circuit stops the
        // later calls from dereferencing it. A network that is available but not connected also
        // counts as offline.
        if (connManager.getActiveNetworkInfo() == null
                || !connManager.getActiveNetworkInfo().isAvailable()
                || !connManager.getActiveNetworkInfo().isConnected()) {
            return false;
        }
        return true;

    }

    public void settingNetwork(final Context context, final int requestCode) {
        // context must be an Activity, since both buttons cast it; Yes opens wireless settings for
        // a result with requestCode, and No finishes that activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                try {
                    // Above API level 10 (Android 2.3.3) the public settings action is used; at 10 or
                    // below the settings component is named directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName com = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(com);
                        intent.setAction(Intent.ACTION_VIEW);
                    }
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    // If nothing can handle the intent, the exception is only printed, and no
                    // activity result follows to rerun the check.
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        AlertDialog alert = builder.create();
        // Tapping outside can't dismiss the prompt, so a button has to decide.
        alert.setCanceledOnTouchOutside(false);
        alert.show();

    }

    /**
     * 检查APK更新，无网络时提示设置网络
     * */
    public void checkApkUpdate(final Context context, final ValueCallback<Integer> callback) {
        // Three outcomes: offline shows the settings prompt and never calls callback; update
        // handling on hands AutoUpdateAPK's result to callback; update handling off calls callback
        // with 1 at once.
        if (isOpenNetwork(context)) {
            // IsHandleUpdateAPK defaults to "0" when absent; any other value turns on update
            // handling.
            if (!"0".equals(config.GetInstance().getProperty("IsHandleUpdateAPK", "0"))) {
                Log.e("0", "==============Java流程 checkApkUpdate");
                new AutoUpdateAPK(context, new ValueCallback<Integer>() {
                    @Override
                    public void onReceiveValue(Integer integer) {
                        Log.e("", ">>>>>>>>>>>>>>>>>>");
                        callback.onReceiveValue(integer);
                    }
                }); // 自动更新
                // Returning here keeps callback from also getting 1; AutoUpdateAPK's value alone
                // decides.
                return;
            } else {
                //无自主版本管理
                Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
            }
            callback.onReceiveValue(1);
        } else {
            // With AR_CHECK_UPDATE, onActivityResult reruns the whole check when the user returns
            // from settings.
            settingNetwork(context, AR_CHECK_UPDATE);
        }
    }

    /**
     * 读取配置后检查更新，通过则启动引擎，否则结束
     * */
    public void checkApkUpdate(Context context) {

        // Loads config.ini into the config singleton before isOpenNetwork and the update check
        // read it.
        InputStream localInputStream = getClass().getResourceAsStream("/assets/config.ini");
        // 读取配置文件属性
        config.GetInstance().init(localInputStream);
        checkApkUpdate(context, new ValueCallback<Integer>() {
            public void onReceiveValue(Integer result) {
                // Only 1 starts the engine; any other value finishes the activity.
                if (result == 1) {
                    initEngine();
                } else {
                    finish();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case AR_CHECK_UPDATE:
                // Runs whatever resultCode settings returns: config is reloaded and the check
                // repeated, so if still offline the prompt appears again.
                checkApkUpdate(this);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // BELSANO receives every result, after this activity's own handling.
        BELSANO.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defers entirely to Activity, so keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    //------------------------------------------按生命周期执行------------------------------------//
    @Override
    public void onStart() {
        super.onStart();
        // Like most overrides below, super runs first and BELSANO gets the same event after it.
        BELSANO.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        BELSANO.getInstance().onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mPlugin exists only once initEngine has finished, so pause and resume skip the engine
        // before that.
        if(isLoad)
            mPlugin.game_plugin_onPause();
        BELSANO.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isLoad)
            mPlugin.game_plugin_onResume();
        BELSANO.getInstance().onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        BELSANO.getInstance().onStop();
    }

    /**
     * BELSANO logout runs before super.onDestroy, once the engine has started (after a failed init
     * the SDK's account store was never set up). The engine and BELSANO teardown run after it.
     */
    @Override
    public void onDestroy() {
        if(isLoad)
            BELSANO.getInstance().logout();
        super.onDestroy();
        if(isLoad)
            mPlugin.game_plugin_onDestory();
        // BELSANO's teardown runs whether or not the engine started.
        BELSANO.getInstance().onDestroy();
    }

    /**
     * Every finish path, including "否" in settingNetwork and a failed update check, also notifies
     * BELSANO, after super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        BELSANO.getInstance().finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the new intent to BELSANO after the activity's own handling.
        BELSANO.getInstance().onNewIntent(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        BELSANO.getInstance().onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BELSANO.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BELSANO.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BELSANO.getInstance().onSaveInstanceState(outState);
    }

}
