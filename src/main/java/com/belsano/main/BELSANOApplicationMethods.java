/*
 * Loads SDK configuration at startup into shared static fields of ConstNB, ConstSDK, PassportConst
 * and this class. The single lazily created instance runs init. Init first reads a
 * properties-format file bundled under META-INF. Only when no such file exists, or reading it
 * fails, does it fall back to the application's manifest meta-data. Both sources write the same
 * static fields, and ConstNB.IS_USE_INF_BELSANO carries the outcome of the first step into the
 * second.
 */
package com.belsano.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class BELSANOApplicationMethods {

    /**
     * Tag used for every debug log line written by this class.
     */
    private static final String TAG ="NBApplicationInit";

    /**
     * Starts false. It is switched on by an IS_OPEN_NBLOG value of "1" in the META-INF file, or
     * set from the manifest boolean when the manifest is used.
     */
    public static boolean IS_OPEN_NBLOG = false;

    private static BELSANOApplicationMethods sInstance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private BELSANOApplicationMethods() {}

    /**
     * The first call creates the instance while holding the class lock, and every later call
     * returns that same object.
     */
    protected static BELSANOApplicationMethods getInstance() {
        synchronized (BELSANOApplicationMethods.class) {
            if (sInstance == null) {
                synchronized (BELSANOApplicationMethods.class) {
                    if (sInstance == null) {
                        sInstance = new BELSANOApplicationMethods();
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * The order matters. getMetaInfParams sets ConstNB.IS_USE_INF_BELSANO, and getManifestParams
     * then skips the manifest entirely when a META-INF file was found and read.
     */
    protected void init(Context context){
        getMetaInfParams(context);
        getManifestParams(context);
    }

    /**
     * 获取META-INF中注入的相关参数
     * @param context
     */
    private void getMetaInfParams(Context context){
        Log.d(TAG, "调用redBelsanoParam相关");
        // belsano.properties takes precedence over belsano.ini when both exist.
        URL belsano = getClass().getResource("/META-INF/belsano.properties");
        URL ini = getClass().getResource("/META-INF/belsano.ini");
        // When neither file exists, nothing below runs and the flag is left as it was.
        if (belsano != null || ini != null) {
            // Set before reading so the catch can reset it on failure. Fields the manifest pass
            // does not write, such as GAME_ID, the hosts, DEBUG or OPEN_POP, keep whatever was
            // assigned here before the failure.
            ConstNB.IS_USE_INF_BELSANO = true;
            try {
                Properties properties = new Properties();
                // The stream is opened through the context's class, while presence was checked
                // through this class. A null stream makes load throw, and the catch below then
                // hands over to the manifest's meta-data.
                try (InputStream in = context.getClass().getResourceAsStream(belsano == null ? "/META-INF/belsano.ini" : "/META-INF/belsano.properties")) {
                    properties.load(in);
                }
                // Every key read below without a null check must be present. One missing key
                // throws a NullPointerException, and the catch below then hands over to the
                // manifest's meta-data.
                if (properties.getProperty("NB_DEBUG").equals("1")) {
                    // Only "1" switches DEBUG on, and any other value leaves it as it was. The
                    // switches further down follow the same rule.
                    ConstNB.DEBUG = true;
                }

                // The game id and key are always overwritten, even with an empty string, and
                // surrounding whitespace is trimmed.
                ConstNB.GAME_ID = properties.getProperty("NB_GAME_ID").trim();
                ConstNB.GAME_KEY = properties.getProperty("NB_GAME_KEY").trim();
                // These six values are not trimmed, so a value of " " is not equal to "" and would
                // be stored as it is.
                String api_host = properties.getProperty("API_HOST");
                String event_host = properties.getProperty("EVENT_HOST");
                String sdk_host = properties.getProperty("SDK_HOST");
                String api_host_compatible = properties.getProperty("LFF_KEFU_URL");
                String nb_kefu_qq = properties.getProperty("NB_KEFU_QQ");
                String toutiao_appid = properties.getProperty("BELSANO_EXTRA_TOUTIAO_APPID");
                String gdt_id = properties.getProperty("GDT_ID").trim();
                String gdt_key = properties.getProperty("GDT_KEY").trim();
                String ks_id = properties.getProperty("KS_ID").trim();
                String ks_app_name = properties.getProperty("KS_APP_NAME").trim();

                // An empty value keeps the existing default. A non-numeric NB_KEFU_QQ throws
                // NumberFormatException, which also hands over to the manifest's meta-data.
                if (!nb_kefu_qq.equals("")) {
                    // The value is not trimmed. "12345" becomes 12345, but "12345 " throws.
                    ConstSDK.NB_KEFU_QQ = Integer.parseInt(nb_kefu_qq);
                }
                if (!api_host_compatible.equals("")) {
                    ConstSDK.LFF_KEFU_URL = api_host_compatible;
                }
                if (!api_host.equals("")) {
                    ConstNB.API_HOST = api_host;
                }
                if (!event_host.equals("")) {
                    ConstNB.EVENT_HOST = event_host;
                }
                if (!sdk_host.equals("")) {
                    PassportConst.SDK_HOST = sdk_host;
                }
                // Both "" and "0" mean that no toutiao app id is configured. Any other value also
                // switches PF_KEY_TO_BELSANO to "toutiao".
                if (!toutiao_appid.equals("") && !toutiao_appid.equals("0")) {
                    ConstSDK.TOUTIAO_APPID = toutiao_appid;
                    ConstSDK.PF_KEY_TO_BELSANO = "toutiao";
                }
                if (!gdt_id.equals("")) {
                    ConstSDK.GDT_ID = gdt_id;
                }
                if (!gdt_key.equals("")) {
                    ConstSDK.GDT_KEY = gdt_key;
                }
                if (!ks_id.equals("")) {
                    ConstSDK.KS_ID = ks_id;
                }
                if (!ks_app_name.equals("")) {
                    ConstSDK.KS_APP_NAME = ks_app_name;
                }
                // Each of these switches turns on only for exactly "1" after trimming. A value
                // such as "true" leaves the current setting.
                if (properties.getProperty("BELSANO_EXTRA_IS_OPNE_PEEMISSION_TO_ASK").trim().equals("1")) {
                    ConstSDK.IS_OPEN_PERMISSION_TO_ASK = true;
                }
                if (properties.getProperty("BELSANO_OPEN_POP").trim().equals("1")) {
                    ConstNB.OPEN_POP = true;
                }
                if (properties.getProperty("BELSANO_SPLASH_SCREEN").trim().equals("1")) {
                    ConstSDK.SPLASH_SCREEN = true;
                }
                if (properties.getProperty("IS_SWITCH_LFF").trim().equals("1")) {
                    ConstSDK.IS_SWITCH_LFF = true;
                }
                if (properties.getProperty("NB_LANDSCAPE_GAME").trim().equals("1")) {
                    ConstNB.LANDSCAPE_GAME = true;
                }
                if (properties.getProperty("IS_OPEN_NBLOG").trim().equals("1")) {
                    IS_OPEN_NBLOG = true;
                }
                // Unlike the switches above, this one is assigned in both branches, so "0" turns
                // saving off.
                if (properties.getProperty("NB_SAVE_IMAGE").trim().equals("1")) {
                    ConstSDK.NB_SAVE_IMAGE = true;
                } else {
                    ConstSDK.NB_SAVE_IMAGE = false;
                }
                // These four values are parsed without trimming and have no empty check. An empty
                // or " 1" value throws NumberFormatException and sends configuration to the
                // manifest.
                ConstSDK.IS_TT_REAL_AMOUNT = Integer.parseInt(properties.getProperty("IS_TT_REAL_AMOUNT"));
                ConstSDK.IS_GDT_REAL_AMOUNT = Integer.parseInt(properties.getProperty("IS_GDT_REAL_AMOUNT"));
                ConstSDK.IS_KS_REAL_AMOUNT = Integer.parseInt(properties.getProperty("IS_KS_REAL_AMOUNT"));
                ConstSDK.TEST_AMOUNT_CP = Integer.parseInt(properties.getProperty("TEST_AMOUNT_CP"));
                // The game key and GDT key are masked as *** in the log, and the other values are
                // logged as they stand.
                Log.d(TAG, "\n NB_DEBUG:" + ConstNB.DEBUG + "\n NB_GAME_ID:" + ConstNB.GAME_ID + "\n NB_GAME_KEY:" + "***" + "\n NB_LANDSCAPE_GAME:" + ConstNB.LANDSCAPE_GAME + "\n BELSANO_SPLASH_SCREEN:" + ConstSDK.SPLASH_SCREEN + "\n BELSANO_OPEN_POP:" + ConstNB.OPEN_POP + "\n BELSANO_EXTRA_TOUTIAO_APPID:" + ConstSDK.TOUTIAO_APPID + "\n BELSANO_EXTRA_IS_OPNE_PEEMISSION_TO_ASK:" + ConstSDK.IS_OPEN_PERMISSION_TO_ASK + "\n API_HOST:" + ConstNB.API_HOST + "\n EVENT_HOST:" + ConstNB.EVENT_HOST + "\n SDK_HOST:" + PassportConst.SDK_HOST + "\n IS_SWITCH_LFF:" + ConstSDK.IS_SWITCH_LFF + "\n IS_OPEN_NBLOG:" + IS_OPEN_NBLOG + "\n NB_SAVE_IMAGE:" + ConstSDK.NB_SAVE_IMAGE+ "\n TEST_AMOUNT_CP:" + ConstSDK.TEST_AMOUNT_CP + "\n IS_TT_REAL_AMOUNT:" + ConstSDK.IS_TT_REAL_AMOUNT+ "\n IS_GDT_REAL_AMOUNT:" + ConstSDK.IS_GDT_REAL_AMOUNT+ "\n IS_KS_REAL_AMOUNT:" + ConstSDK.IS_KS_REAL_AMOUNT+ "\n NB_KEFU_QQ:" + ConstSDK.NB_KEFU_QQ + "\n GDT_ID:" + ConstSDK.GDT_ID + "\n GDT_KEY:" + "***" + "\n KS_ID:" + ConstSDK.KS_ID + "\n KS_APP_NAME:" + ConstSDK.KS_APP_NAME);
            }catch (Exception e){
                Log.d(TAG, "获取redBelsanoParams时，发生了错误");
                // Resetting the flag is what lets getManifestParams read the manifest.
                ConstNB.IS_USE_INF_BELSANO = false;
            }
        }
    }

    /**
     * 获取Manifest中注入的相关参数
     * @param context
     */
    private void getManifestParams(Context context){
        Log.d(TAG, "调用了getManifestParams");
        try {
            // Manifest metadata is used only when no META-INF file was read. In that case every
            // field below is overwritten, with missing boolean and int keys becoming false or 0.
            if (!ConstNB.IS_USE_INF_BELSANO) {
                ApplicationInfo applicationInfo;
                // GET_META_DATA is required for metaData to be filled. When the app declares no
                // meta-data, metaData is null, and the first read below throws into the catch.
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // getString returns null for a missing key, so LFF_KEFU_URL can become null here.
                ConstSDK.LFF_KEFU_URL = applicationInfo.metaData.getString("LFF_KEFU_URL");
                ConstSDK.IS_SWITCH_LFF = applicationInfo.metaData.getBoolean("IS_SWITCH_LFF");
                IS_OPEN_NBLOG = applicationInfo.metaData.getBoolean("IS_OPEN_NBLOG");
                ConstSDK.IS_OPEN_PERMISSION_TO_ASK = applicationInfo.metaData.getBoolean("BELSANO_EXTRA_IS_OPNE_PEEMISSION_TO_ASK");
                ConstSDK.NB_KEFU_QQ =  applicationInfo.metaData.getInt("NB_KEFU_QQ");
                ConstSDK.NB_SAVE_IMAGE = applicationInfo.metaData.getBoolean("NB_SAVE_IMAGE");
                ConstSDK.IS_TT_REAL_AMOUNT = applicationInfo.metaData.getInt("IS_TT_REAL_AMOUNT");
                ConstSDK.IS_GDT_REAL_AMOUNT = applicationInfo.metaData.getInt("IS_GDT_REAL_AMOUNT");
                ConstSDK.IS_KS_REAL_AMOUNT = applicationInfo.metaData.getInt("IS_KS_REAL_AMOUNT");
                // A key that is missing or not stored as an integer yields 0, which becomes "0",
                // and the check below treats that as no app id.
                ConstSDK.TOUTIAO_APPID = String.valueOf(applicationInfo.metaData.getInt("BELSANO_EXTRA_TOUTIAO_APPID"));
                if (!ConstSDK.TOUTIAO_APPID.equals("") && !ConstSDK.TOUTIAO_APPID.equals("0")) {
                    ConstSDK.PF_KEY_TO_BELSANO = "toutiao";
                }
                // A missing GDT_ID becomes "0" here, not the empty string the META-INF path would
                // leave.
                ConstSDK.GDT_ID = String.valueOf(applicationInfo.metaData.getInt("GDT_ID"));
                // A missing string key leaves an empty string.
                ConstSDK.GDT_KEY = String.valueOf(applicationInfo.metaData.getString("GDT_KEY", ""));
                ConstSDK.KS_ID = String.valueOf(applicationInfo.metaData.getInt("KS_ID"));
                ConstSDK.KS_APP_NAME = String.valueOf(applicationInfo.metaData.getString("KS_APP_NAME", ""));
                ConstSDK.TEST_AMOUNT_CP = applicationInfo.metaData.getInt("TEST_AMOUNT_CP");
            }
        }catch (Exception e){
            // Failures include an unknown package name and null metaData. Fields assigned before
            // the exception keep their new values.
            Log.d(TAG,"调用getManifestParams时发生异常");
        }
    }
}
