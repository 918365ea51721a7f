package com.belsano.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belsano.helper.NBLoading;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBResult;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import demo.MainActivity;
import platformserver.PlatformServer;

/** Starts the platform stand-in once, starts the program, and records what the game is told. */
public class TestSupport {

    public static final PlatformServer SERVER = startServer();

    private static PlatformServer startServer() {
        try {
            return PlatformServer.start(18080);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Codes and maps the game received, in order. */
    public static final List<Object[]> results = new ArrayList<Object[]>();

    /** Starts MainActivity from scratch and waits for init to finish; game results are recorded. */
    public static MainActivity start() {
        for (Class<?> c : new Class<?>[]{BELSANO.class, NB.class, Passport.class, NBHTTP.class, NBShare.class,
                PassportQiYu.class, NBLoading.class}) {
            setStatic(c, "sInstance", null);
        }
        results.clear();
        SERVER.refuse = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final NBResult game = (NBResult) getStatic(BELSANO.class, "sGameNBResult");
        setStatic(BELSANO.class, "sGameNBResult", new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                results.add(new Object[]{code, map});
                game.onResult(code, map);
            }
        });
        waitFor(() -> NB.getInstance().isInited() || SERVER.refuse);
        return activity;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the game has been told this code, and returns its map. */
    public static Map<String, String> waitResult(int code) {
        waitFor(() -> lastResult(code) != null);
        return lastResult(code);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> lastResult(int code) {
        for (int i = results.size() - 1; i >= 0; i--) {
            if ((Integer) results.get(i)[0] == code) {
                return (Map<String, String>) results.get(i)[1];
            }
        }
        return null;
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(NBResFinder.getId(dialog.getContext(), "id", id));
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static void click(Dialog dialog, String id) {
        assertTrue(id, view(dialog, id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Object getStatic(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
