// Stand-in for the game engine's APK update check: answers the callback (on the main looper)
// with sResult. 1: no update needed, go on; set by tests.
package layaair.autoupdateversion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

public class AutoUpdateAPK {
    public static int sResult = 1;

    public AutoUpdateAPK(Context context, final ValueCallback<Integer> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(sResult));
    }
}
