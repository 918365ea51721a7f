// Stand-in for the game engine's settings: reads a key=value ini; "CheckNetwork" = "0" turns
// the network check off (default on).
package layaair.game.config;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class config {
    private static final config sInstance = new config();
    public boolean m_bCheckNetwork = true;
    private final Properties mProps = new Properties();

    public static config GetInstance() {
        return sInstance;
    }

    public void init(InputStream in) {
        try {
            mProps.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            in.close();
        } catch (Exception e) {
            Log.e("config", "init: " + e);
        }
        m_bCheckNetwork = !"0".equals(mProps.getProperty("CheckNetwork", "1"));
    }

    public String getProperty(String key, String def) {
        return mProps.getProperty(key, def);
    }
}
