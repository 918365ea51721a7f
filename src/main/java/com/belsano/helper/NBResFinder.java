/*
 * Turns a resource type and name into its ID within the app's own package.
 */
package com.belsano.helper;

import android.content.Context;

/**
 * 按名称查找资源ID
 */
public class NBResFinder {

    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
