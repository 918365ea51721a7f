// Stand-in for the game engine's host proxy interface: what the engine asks of its host.
package layaair.game.IMarket;

import android.os.Bundle;

public interface IPluginRuntimeProxy {
    String laya_get_value(String key);

    void laya_set_value(String key, Object value);

    void laya_stop_game_engine();

    Object laya_invoke_Method(String method, Bundle param);
}
