package demo;

import android.app.Application;

import com.belsano.main.BELSANO;

/**
 * Sets up the SDK once per process, before any activity.
 */
public class DemoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so the SDK is initialised before the game
        // needs it.
        BELSANO.getInstance().NBApplicationInit(this);
    }
}
