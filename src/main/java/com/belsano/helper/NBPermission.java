/*
 * Requests runtime permissions through XXPermissions for an Activity, optionally re-asking after
 * denial, and only logs which permissions were granted or denied.
 */
package com.belsano.helper;

import android.app.Activity;
import android.util.Log;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 申请运行时权限
 */
public class NBPermission {

    /**
     * @param constant 被拒绝后是否继续申请
     */
    public static void getPermission(Activity activity, boolean constant, String... permissions) {
        XXPermissions request = XXPermissions.with(activity);
        if (constant) {
            // constantRequest is applied only when constant is true, so a false value means a
            // single request.
            request = request.constantRequest();
        }
        request.permission(permissions).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                Log.d("NBPermission", "granted:" + granted);
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                Log.d("NBPermission", "denied:" + denied);
            }
        });
    }
}
