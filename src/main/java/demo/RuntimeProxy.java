/*
 * Answers the game engine's runtime calls on behalf of one activity. Only the CacheDir key gets a
 * value: the activity's cache directory path. Value writes and method invocations are only logged,
 * and a stop request finishes the activity.
 */
package demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * The host side the game engine talks to. Stopping the engine finishes the activity.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {
    private static final String TAG = "RuntimeProxy";
    private final Activity mActivity;

    public RuntimeProxy(Activity activity) {
        mActivity = activity;
    }

    // Unknown keys give null.
    @Override
    public String laya_get_value(String key) {
        if ("CacheDir".equals(key)) {
            return mActivity.getCacheDir().getAbsolutePath();
        }
        return null;
    }

    @Override
    public void laya_set_value(String key, Object value) {
        Log.d(TAG, "laya_set_value: " + key + "=" + value);
    }

    @Override
    public void laya_stop_game_engine() {
        mActivity.finish();
    }

    @Override
    public Object laya_invoke_Method(String method, Bundle param) {
        Log.d(TAG, "laya_invoke_Method: " + method);
        // Every invoked method gets null back, whatever its name or parameters.
        return null;
    }
}
