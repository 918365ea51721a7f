/*
 * Keeps a static OAID string that both methods only read, and MsaInit logs it when asked.
 */
package com.belsano.helper;

import android.content.Context;
import android.util.Log;

/**
 * 移动安全联盟OAID：本设备没有OAID提供方时为空
 */
public class NBMsa {

    private static String sOAID = "";

    public static void MsaInit(Context context, boolean isLog) {
        if (isLog) {
            Log.d("NBMsa", "MsaInit, oaid:" + sOAID);
        }
    }

    public static String getOAID(Context context) {
        return sOAID;
    }
}
