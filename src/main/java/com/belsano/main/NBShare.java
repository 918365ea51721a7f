/*
 * Singleton that shows a platform-choice dialog and then hands the title, text and link to the
 * system share sheet as plain text. Picking a platform reports 420 with its label; the cancel
 * button and back press both report 421. shareInit and setNBShare only store settings, and share
 * does not read them.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享：选择平台后交给系统分享
 */
public class NBShare {
    private static final String TAG = "NBShare";
    /**
     * Dialog items; the tapped index `which` selects both the chooser title and the label reported
     * back.
     */
    private static final String[] PLATS = {"微信", "朋友圈", "QQ"};
    private static NBShare sInstance;
    private String appId = "";
    private String appKey = "";
    private String channelName = "";
    private String baseUrl = "";
    private String bugUrl = "";

    private NBShare() {
    }

    public static synchronized NBShare getInstance() {
        if (sInstance == null) {
            sInstance = new NBShare();
        }
        return sInstance;
    }

    public void shareInit(String appId) {
        this.appId = appId;
    }

    public void setNBShare(String appId, String appKey, String channelName, String baseUrl, String bugUrl) {
        this.appId = appId;
        this.appKey = appKey;
        this.channelName = channelName;
        this.baseUrl = baseUrl;
        this.bugUrl = bugUrl;
    }

    public void share(int shareType, String imgPath, String imgUrl, final String title, final String contentTxt,
                      final String contentUrl, final NBResult result, final Activity activity) {
        NBUtils.log(TAG, "share:" + shareType + "," + title + "," + contentUrl);
        // The dialog is built on the given Activity, so share needs an Activity that is still
        // showing.
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(PLATS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            // The three parts are joined with newlines, so title "A", text "B" and
                            // link "C" give "A\nB\nC"; the image parameters are not part of the
                            // intent.
                            intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + contentTxt + "\n" + contentUrl);
                            // The chooser is titled with the picked label but still lists every
                            // app that accepts text/plain.
                            activity.startActivity(Intent.createChooser(intent, PLATS[which]));
                        } catch (Exception e) {
                            // Failure to start the chooser is only logged.
                            NBUtils.log(TAG, "share:" + e);
                        }
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("plat", PLATS[which]);
                        // 420 is reported after the attempt, even when starting the chooser threw.
                        result.onResult(420, map);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.onResult(421, NBResult.DEFAULT_RESULT);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissal by back press or touching outside reports the same 421 as the
                        // cancel button.
                        result.onResult(421, NBResult.DEFAULT_RESULT);
                    }
                })
                .show();
    }
}
