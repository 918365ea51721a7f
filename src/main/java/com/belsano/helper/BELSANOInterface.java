/*
 * Entry points the game calls: setup (registerListener, init, NBApplicationInit), account and
 * payment actions, server and role reporting, and Activity lifecycle and window callbacks that the
 * game forwards by hand. Only registerListener and init receive an NBResult, so most of the other
 * void methods can report back only through that callback.
 */
package com.belsano.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/**
 * SDK对游戏提供的接口
 */
public interface BELSANOInterface {

    void registerListener(Context context, NBResult nbResult);

    void init(Context context, NBResult nbResult);

    void NBApplicationInit(Context context);

    void login();

    /**
     * updateType names the step being reported, and roleInfo carries that step's server and role
     * details as plain strings.
     */
    void submitServerAndRole(NBServerRoleSubmitTypes updateType, Map<String, String> roleInfo);

    void pay(NBPayInfo payInfo);

    void logout();

    void switchAccount();

    void exit();

    void bindPhone();

    void onStart();

    void onRestart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void finish();

    void onNewIntent(Intent intent);

    void onAttachedToWindow();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus);

    void onSaveInstanceState(Bundle outState);

    /**
     * This is the only method here that gives the game a direct answer instead of relying on a
     * callback.
     */
    boolean isExitGame();
}
