package com.belsano.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belsano.helper.NBLoading;
import com.belsano.helper.NBResFinder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import demo.JSBridge;
import demo.MainActivity;
import platformserver.PlatformServer;

/** Starts the platform stand-in once, starts the program, and records what the game is told. */
public class TestSupport {

    public static final PlatformServer SERVER = startServer();

    private static PlatformServer startServer() {
        try {
            // A failure here fails class loading, so every test using TestSupport errors.
            return PlatformServer.start(18080);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** What the game printed since the last start (MainActivity logs every result it gets). */
    public static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Starts MainActivity from scratch; what the game is told is read from its log. */
    public static MainActivity start() {
        // The Application set up the BELSANO dropped here: the fresh one keeps its GDT switch.
        boolean gdt = (Boolean) field(BELSANO.getInstance(), "isOpenGDT", null);
        // Clearing the singletons makes getInstance build fresh ones; otherwise logins and state
        // from the previous start would carry over.
        for (Class<?> c : new Class<?>[]{BELSANO.class, NB.class, Passport.class, NBHTTP.class, NBShare.class,
                PassportQiYu.class, NBLoading.class}) {
            setStatic(c, "sInstance", null);
        }
        field(BELSANO.getInstance(), "isOpenGDT", gdt);
        // Cleared so log() and waitLog see only what this start prints.
        out.reset();
        try {
            // Autoflush makes printed lines reach out at once; the charset matches the UTF-8
            // decoding in log().
            System.setOut(new PrintStream(new TeeStream(), true, "UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the program and waits for its init (100). */
    public static MainActivity init() {
        MainActivity a = start();
        waitLog("初始化成功");
        return a;
    }

    /** The game opens the login view: returns the PassportLogin dialog once it shows. */
    public static Dialog loginView() {
        JSBridge.showLoginView();
        waitFor(() -> dialog() instanceof PassportLogin && dialog().isShowing());
        return dialog();
    }

    /** Registers a fresh account (password pass123) through the shown login view; returns its name. */
    public static String register() {
        click(dialog(), "loginReg");
        Dialog d = dialog();
        // Up to ten digits of nanoTime, e.g. 123456789012345 gives u6789012345, so a name is new
        // on the shared server.
        String u = "u" + System.nanoTime() % 10000000000L;
        type(d, "regAccount", u);
        type(d, "regPwd", "pass123");
        click(d, "regBtn");
        waitLog("登录成功");
        return u;
    }

    /** A fresh 11-digit mobile. */
    public static String mobile() {
        // "139" plus eight zero-padded digits always gives 11 digits, e.g. 4567 gives 13900004567.
        return String.format("139%08d", System.nanoTime() % 100000000);
    }

    /** Posts a form to the stand-in; returns the answer's data. */
    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.base() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // Gives null when the answer has no "data" object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).optJSONObject("data");
    }

    /**
     * Captured when the class loads, before start() swaps System.out, so the tee writes to the
     * real console and not back into itself.
     */
    private static final PrintStream CONSOLE = System.out;

    private static class TeeStream extends java.io.OutputStream {
        @Override
        public void write(int b) {
            out.write(b);
            CONSOLE.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            out.write(b, off, len);
            CONSOLE.write(b, off, len);
        }
    }

    /** Waits until the game has logged this text. */
    public static void waitLog(String text) {
        waitFor(() -> log().contains(text));
    }

    public static String log() {
        try {
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all; the main looper is drained between checks and once more after
        // success, so work posted by the last result has also run.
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

    public static void idleFor(long millis) {
        // A duration of 0 runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static View view(Dialog dialog, String id) {
        // Ids are looked up by name at runtime through NBResFinder.
        return dialog.findViewById(NBResFinder.getId(dialog.getContext(), "id", id));
    }

    public static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static void click(Dialog dialog, String id) {
        // performClick returns false when the view has no listener; the message names the id.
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

    /** Reads an instance field, or sets it when value is not null. */
    static Object field(Object o, String name, Object value) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            if (value != null) {
                f.set(o, value);
            }
            return f.get(o);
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
