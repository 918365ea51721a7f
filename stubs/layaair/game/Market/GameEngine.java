// Stand-in for the game engine: logs what it is given; its view is a text saying the game runs.
package layaair.game.Market;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private static final String TAG = "GameEngine";
    private final TextView mView;
    private IPluginRuntimeProxy mProxy;

    public GameEngine(Context context) {
        mView = new TextView(context);
        mView.setGravity(Gravity.CENTER);
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        Log.d(TAG, "option " + key + "=" + value);
    }

    /**
     * This only sets the view's text, whereas the real engine starts its runtime and the game
     * here.
     */
    @Override
    public void game_plugin_init(int threadMode) {
        Log.d(TAG, "init " + threadMode);
        mView.setText("游戏运行中");
    }

    @Override
    public View game_plugin_get_view() {
        return mView;
    }

    @Override
    public void game_plugin_onPause() {
        Log.d(TAG, "onPause");
    }

    @Override
    public void game_plugin_onResume() {
        Log.d(TAG, "onResume");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.d(TAG, "onDestory");
    }
}
