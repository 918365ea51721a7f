/*
 * Shared progress dialog with one label: init binds an Activity, show builds the dialog lazily on
 * that Activity and displays the current label, and hide dismisses it only while it is showing.
 */
package com.belsano.helper;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 游戏Activity上的加载框
 */
public class NBLoading {

    private static NBLoading sInstance;
    private Activity mActivity;
    private ProgressDialog mDialog;
    /**
     * The label persists across calls, so show() reuses the last label set.
     */
    private String mLable = "";

    public static synchronized NBLoading getInstance() {
        if (sInstance == null) {
            sInstance = new NBLoading();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        // Dropping the old dialog means the next show() builds one on the newly bound Activity.
        mDialog = null;
    }

    public NBLoading setLabel(String label) {
        mLable = label;
        return this;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage(mLable);
        mDialog.show();
    }

    public void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
