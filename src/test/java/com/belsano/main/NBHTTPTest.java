/*
 * Checks NBHTTP in three ways. It confirms the settings file was read at application start. It
 * recomputes the request signature independently. It runs post and GET against a local HttpServer
 * whose response depends on the path. Each outcome, whether success, refusal, a special code, an
 * HTTP error, bad JSON, or no server at all, has to reach exactly one callback as a JSON envelope
 * with code and msg. The post helper turns the asynchronous callback into a return value plus the
 * succeeded flag.
 */
package com.belsano.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belsano.helper.NBHTTPResult;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class NBHTTPTest {

    @Test
    public void settingsFileIsReadWhole() {
        // DemoApplication has run NBApplicationInit: every key, up to the last ones, was read.
        assertTrue(ConstNB.IS_USE_INF_BELSANO);
        assertEquals("1001", ConstNB.GAME_ID);
        assertEquals("http://127.0.0.1:18080", ConstNB.API_HOST);
        assertEquals("http://127.0.0.1:18080", PassportConst.SDK_HOST);
        assertEquals("toutiao", ConstSDK.PF_KEY_TO_BELSANO);
        assertEquals(800000000, ConstSDK.NB_KEFU_QQ);
        assertTrue(ConstSDK.NB_SAVE_IMAGE && BELSANOApplicationMethods.IS_OPEN_NBLOG);
        assertEquals(0, ConstSDK.TEST_AMOUNT_CP);
    }

    @Test
    public void signSortsKeysSkipsNullsAndEncodes() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("b", "x y");
        params.put("n", null);
        params.put("a", "1");
        // The expected value is HMAC-MD5, keyed by GAME_KEY, over the keys sorted by name with the
        // null value left out. The space is form-encoded as +, giving a=1&b=x+y.
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(ConstNB.GAME_KEY.getBytes("UTF-8"), "HmacMD5"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal("a=1&b=x+y".getBytes("UTF-8"))) {
            // %02x keeps each byte's leading zero, so each byte gives exactly two lowercase hex
            // digits.
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), NBHTTP.getSign(params));
    }

    @Test
    public void postReducesEveryOutcomeToTheEnvelope() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /bad gives non-JSON and /arr gives array data; any other path such as /400 gives
            // that number as code, m plus the number as msg, and data {a:1}.
            String body = path.equals("/bad") ? "not json"
                    : path.equals("/arr") ? "{\"code\":200,\"msg\":\"ok\",\"data\":[1]}"
                    : "{\"code\":" + path.substring(1) + ",\"msg\":\"m" + path.substring(1) + "\",\"data\":{\"a\":1}}";
            byte[] bytes = body.getBytes("UTF-8");
            // Only /500 gets HTTP status 500; every other path gets 200.
            exchange.sendResponseHeaders(path.equals("/500") ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NBHTTP.getInstance().init(activity);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            JSONObject ok = post(base + "/200");
            // The callback and all fields are joined into one string, so a single assertion shows
            // every mismatch at once.
            assertEquals("true/200/m200/1", succeeded + "/" + ok.getInt("code") + "/" + ok.getString("msg") + "/" + ok.getJSONObject("data").getInt("a"));
            assertEquals(1, post(base + "/arr").getJSONArray("data").getInt(0));
            // Code 400 goes to onFailed, but the server's code and msg are kept.
            JSONObject refused = post(base + "/400");
            assertEquals("false/400/m400", succeeded + "/" + refused.getInt("code") + "/" + refused.getString("msg"));
            // Codes 888 and 889 also cause a side effect: a toast of msg, or an alert dialog.
            assertEquals(888, post(base + "/888").getInt("code"));
            assertEquals("m888", ShadowToast.getTextOfLatestToast());
            assertEquals(889, post(base + "/889").getInt("code"));
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
            // A non-200 HTTP status replaces msg with the status, whatever the body says.
            assertEquals("HTTP错误码:500", post(base + "/500").getString("msg"));
            JSONObject bad = post(base + "/bad");
            // An unparseable body gives code 999, with the raw body in msg.
            assertEquals(999, bad.getInt("code"));
            assertEquals("JSON解析错误：not json", bad.getString("msg"));
            // A GET whose success handler throws is not also reported as failed.
            final boolean[] failed = new boolean[1];
            NBHTTP.getInstance().getJsonRequest(base + "/200", new HashMap<String, String>(), new NBHTTPResult() {
                @Override
                public void onSuccess(JSONObject jResult) {
                    throw new IllegalStateException("handler");
                }

                @Override
                public void onFailed(JSONObject jResult) {
                    failed[0] = true;
                }
            });
            try {
                TestSupport.waitFor(() -> failed[0]);
            } catch (IllegalStateException e) {
                assertEquals("handler", e.getMessage());
            }
            assertFalse(failed[0]);
        } finally {
            server.stop(0);
        }
        // With the server stopped, the connection fails and the network-failure message comes
        // back.
        assertEquals("HTTP发送失败：请检查网络", post(base + "/200").getString("msg"));
    }

    /**
     * Set by the callbacks in post and read after its wait.
     */
    private boolean succeeded;

    /** Posts and returns the envelope; succeeded tells which callback got it. */
    private JSONObject post(String url) {
        // The one-element array lets the anonymous callbacks store the envelope; a non-null value
        // ends the wait.
        final JSONObject[] got = new JSONObject[1];
        NBHTTP.getInstance().post(url, new HashMap<String, String>(), new NBHTTPResult() {
            @Override
            public void onSuccess(JSONObject jResult) {
                got[0] = jResult;
                succeeded = true;
            }

            @Override
            public void onFailed(JSONObject jResult) {
                got[0] = jResult;
                succeeded = false;
            }
        });
        TestSupport.waitFor(() -> got[0] != null);
        return got[0];
    }
}
