// Stand-in for the game engine's JS bridge: logs each script and keeps it in scripts (read by
// tests).
package layaair.game.browser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ConchJNI {
    public static List<String> scripts = new ArrayList<>();

    public static void RunJS(String script) {
        Log.d("ConchJNI", "RunJS: " + script);
        scripts.add(script);
    }
}
