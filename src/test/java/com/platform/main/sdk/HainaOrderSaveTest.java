/*
 * Runs tracking, DJ order and saved key-value messages, sending the network traffic to a loopback
 * HTTP server on port 18089 that serves stubs/server/www, in both activity flows. Each test drives
 * the code through AndroidNDKHelper.RecieveCppMessage, then polls server.received for the posts it
 * expects, because the sends do not finish on the test thread. Saved orders are counted in the
 * dj_order table to see which ones remain after each round of sends.
 */
package com.platform.main.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;

import com.platform.main.sdk.base.DefaultActivity;
import com.platform.main.sdk.db.DBOrderDao;
import com.platform.main.sdk.save.BTUserDefault;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import loopback.LoopbackServer;
import newsdk.base.DefaultSdk;
import newsdk.base.SdkActivity;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HainaOrderSaveTest {
    private LoopbackServer server;

    @Before
    public void startServer() throws Exception {
        // The port matches the order URL given to setRequestDJOrderInfo below.
        server = new LoopbackServer(18089, new File("stubs/server/www"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void call(String name, String json) {
        AndroidNDKHelper.RecieveCppMessage(name, json);
        // Void handlers run on the UI thread, so the main looper is drained before the caller
        // checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the posts to path whose field (or "" for any) holds text, until there are n. */
    private List<Map<String, String>> posts(String path, String field, String text, int n)
        throws Exception {
        List<Map<String, String>> out = new ArrayList<>();
        // Polls up to 100 times, 100 ms apart (about 10 s), rebuilding out from scratch each round
        // so nothing is counted twice. It stops once there are at least n, then requires exactly
        // n, so overshooting also fails.
        for (int i = 0; i < 100 && out.size() < n; i++) {
            Thread.sleep(100);
            out.clear();
            // The list is read under its own lock while the server may still be adding to it.
            synchronized (server.received) {
                for (Map<String, String> r : server.received) {
                    if (path.equals(r.get("_path")) && (field.isEmpty()
                        || String.valueOf(r.get(field)).contains(text))) {
                        out.add(r);
                    }
                }
            }
        }
        assertEquals(n, out.size());
        return out;
    }

    @Test
    public void newFlowLaunchTrackingAndRetention() throws Exception {
        Robolectric.buildActivity(SdkActivity.class).setup();
        Map<String, String> launch = posts("/haina", "content", "|StartUp|", 1).get(0);
        // The launch post is the one whose content holds |StartUp|. Its content starts with a
        // TakeSample entry, and it carries the appid and secret used in this setup.
        assertTrue(launch.get("content").startsWith("[\"TakeSample|"));
        assertEquals("local-app", launch.get("appid"));
        assertEquals("local-secret", launch.get("secret"));
        call("retention", "{\"content\":\"level5\"}");
        posts("/haina", "content", "level5", 1);
    }

    @Test
    public void oldFlowLaunchTrackingAndRetentionHHW() throws Exception {
        Robolectric.buildActivity(DefaultActivity.class).setup();
        // The old flow's launch post is marked |afterLoadLib| instead of |StartUp|.
        Map<String, String> launch = posts("/haina", "content", "|afterLoadLib|", 1).get(0);
        assertEquals("local-app", launch.get("appid"));
        call("retentionHHW", "{\"content\":\"hhw1\"}");
        posts("/haina", "content", "hhw1", 1);
    }

    @Test
    public void djOrdersRefusedOrUnreachedStay() throws Exception {
        Activity activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        DBOrderDao db = new DBOrderDao(activity);
        call("setRequestDJOrderInfo", "{\"url\":\"http://127.0.0.1:18089/order\",\"gn\":\"g1\"}");
        call("saveDJOrder", "{\"orderId\":\"a\",\"amount\":\"6\"}");
        call("saveDJOrder", "{\"orderId\":\"b\",\"amount\":\"30\"}");
        // While the server answers 500, both saved orders are posted, and half a second later both
        // rows are still in the table.
        server.answer("/order", 500);
        call("issueDJOrders", "{}");
        posts("/order", "", "", 2);
        Thread.sleep(500);
        assertEquals(2, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "dj_order"));

        // After the server switches to 200, the next issue posts b again as its second match,
        // carrying gn g1 from setRequestDJOrderInfo and its own amount. It also posts c, and the
        // table is polled for up to 5 s until it is empty.
        server.answer("/order", 200);
        call("saveDJOrder", "{\"orderId\":\"c\",\"amount\":\"1\"}");
        call("issueDJOrders", "{}");
        Map<String, String> b = posts("/order", "orderId", "b", 2).get(1);
        assertEquals("g1", b.get("gn"));
        assertEquals("30", b.get("amount"));
        posts("/order", "orderId", "c", 1);
        for (int i = 0; i < 50
            && DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "dj_order") > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "dj_order"));

        // With the server stopped no post can succeed, so both new rows must still be there a
        // second later.
        server.stop();
        call("saveDJOrder", "{\"orderId\":\"d\"}");
        call("saveDJOrder", "{\"orderId\":\"e\"}");
        call("issueDJOrders", "{}");
        Thread.sleep(1000);
        assertEquals(2, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "dj_order"));
    }

    @Test
    public void savedKeyValues() throws Exception {
        String key = "{\"key\":\"best\"}";
        // Before any activity exists, a bare DefaultSdk answers "" for a key that was never set.
        assertEquals("", new DefaultSdk().getStringForKey(new JSONObject(key)));
        Activity activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        assertEquals("", AndroidNDKHelper.RecieveCppMessage("getStringForKey", key));
        call("setStringForKey", "{\"key\":\"best\",\"value\":\"42\"}");
        assertEquals("42", AndroidNDKHelper.RecieveCppMessage("getStringForKey", key));
        // A new BTUserDefault still reads "" after the set, and "42" only after flush. The value
        // lives in the running sdk until flush stores it.
        assertEquals("", new BTUserDefault(activity).getStringForKey("best"));
        call("flush", "{}");
        assertEquals("42", new BTUserDefault(activity).getStringForKey("best"));
    }
}
