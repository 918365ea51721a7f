// Small working replacement for XXPermissions over the platform's runtime permission calls.
// request() answers at once when all are granted; otherwise it asks the platform and, on the
// next main-looper turn, reports the granted ones (hasPermission) and the denied ones
// (noPermission(denied, false)).
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {
    private final Activity mActivity;
    private String[] mPermissions;

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public static boolean hasPermission(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public XXPermissions constantRequest() {
        return this;
    }

    public XXPermissions permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void request(final OnPermission callback) {
        if (hasPermission(mActivity, mPermissions)) {
            callback.hasPermission(Arrays.asList(mPermissions), true);
            return;
        }
        mActivity.requestPermissions(mPermissions, 1024);
        // The real library reports after the user answers the dialog; here the state is read one
        // looper turn later.
        new Handler(Looper.getMainLooper()).post(() -> {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String p : mPermissions) {
                (hasPermission(mActivity, p) ? granted : denied).add(p);
            }
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.noPermission(denied, false);
            }
        });
    }
}
