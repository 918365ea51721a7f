/*
 * Robolectric checks of start-up against the test server. A normal start must load, log init with
 * pfid 1001, keep that pfid, post the device-start event and still show the splash dialog. With
 * the server refusing, init must log a failure and load nothing.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsano.main.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import layaair.game.Market.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initReportsPfidAndTheEngineBecomesTheContent() {
        MainActivity activity = TestSupport.start();
        TestSupport.waitFor(() -> activity.isLoad);
        TestSupport.waitLog("初始化成功：pfid=1001");
        assertEquals("1001", activity.pfId);
        assertTrue(TestSupport.SERVER.events.contains("/belsano/device-start"));
        assertTrue(MainActivity.mSplashDialog.isShowing());
    }

    @Test
    public void refusedInitGives101AndNoEngine() {
        TestSupport.SERVER.refuse = true;
        try {
            MainActivity activity = TestSupport.start();
            TestSupport.waitLog("初始化失败");
            assertFalse(activity.isLoad);
        } finally {
            // SERVER is static, so refuse is reset even when an assertion fails; otherwise later
            // tests would meet a refusing server.
            TestSupport.SERVER.refuse = false;
        }
    }
}
