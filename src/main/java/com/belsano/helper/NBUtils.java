/*
 * Static helpers for device and app data: process name, a stored install UUID, version and channel
 * meta-data, telephony IDs, user agent, Wi-Fi MAC and Android ID. Most lookups catch exceptions or
 * null and return "" or 0 instead, so callers get a string even without permission. The same
 * preferences file holds both the stored UUID and the first-start flag. Also provides key-sorted
 * map copies and HMAC-MD5 hex signing.
 */
package com.belsano.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belsano.main.BELSANOApplicationMethods;

import java.net.NetworkInterface;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 设备、应用信息与通用工具
 */
public class NBUtils {

    /**
     * The preferences file shared by getSPUuid and isFirstStart.
     */
    private static final String SP_NAME = "nb_utils";

    /** 仅在 IS_OPEN_NBLOG 打开时输出日志 */
    public static void log(String tag, String msg) {
        if (BELSANOApplicationMethods.IS_OPEN_NBLOG) {
            Log.d(tag, msg);
        }
    }

    public static String getProcessName() {
        // Application.getProcessName exists only from API 28 (P), so older devices get "".
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        return name == null ? "" : name;
    }

    /** 设备ID：首次生成后保存在SharedPreferences中 */
    public static String getSPUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        // An empty stored value means no UUID has been saved yet, so one is created and written
        // with commit, which is synchronous; later calls return the same UUID until app data is
        // cleared.
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersion(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // versionCode is the int field, so a package lookup failure gives 0.
            return packageInfo(context).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getBundleID(Context context) {
        return context.getPackageName();
    }

    /** 渠道号：Manifest meta-data 中的 CHID，没有时为空 */
    public static String getCHID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data bundle the result is "".
            return info.metaData == null ? "" : String.valueOf(info.metaData.get("CHID"));
        } catch (Exception e) {
            return "";
        }
    }

    public static long currentTimeStampSec() {
        // Integer division truncates, so 1700000000999 ms becomes 1700000000.
        return System.currentTimeMillis() / 1000;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // 无权限或设备不提供时返回空
    public static String getImei1(Context context) {
        // Failures such as a missing phone permission or the call being unavailable are caught and
        // give "".
        try {
            return String.valueOf(telephony(context).getImei(0));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei2(Context context) {
        try {
            // Slot index 1 reads the second SIM slot, while getImei1 reads slot 0.
            return String.valueOf(telephony(context).getImei(1));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMeid(Context context) {
        try {
            return String.valueOf(telephony(context).getMeid());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUa(Context context) {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    public static String getMAC(Context context) {
        try {
            byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two uppercase hex digits plus a colon, for example 0x0A gives
                // "0A:".
                sb.append(String.format("%02X:", b));
            }
            // The trailing colon is cut off; an empty address makes substring throw, and a missing
            // wlan0 makes the lookup fail, so both end up as "".
            return sb.substring(0, sb.length() - 1);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUUID() {
        // Unlike getSPUuid, each call gives a new random value that is not stored.
        return UUID.randomUUID().toString();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        // A new TreeMap orders keys by natural String order, for example "b","a" becomes "a","b";
        // the argument is not changed.
        return new TreeMap<String, String>(map);
    }

    /** HMAC-MD5，小写十六进制；失败时返回空 */
    public static String HmacMd5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
            StringBuilder sb = new StringBuilder();
            // An MD5 HMAC is 16 bytes, so the result is always 32 lowercase hex chars.
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** 安装后第一次调用返回true，之后返回false */
    public static boolean isFirstStart(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // When the flag is missing it counts as first start; after that it is written false so
        // every later call sees false.
        boolean first = sp.getBoolean("first_start", true);
        if (first) {
            sp.edit().putBoolean("first_start", false).commit();
        }
        return first;
    }
}
