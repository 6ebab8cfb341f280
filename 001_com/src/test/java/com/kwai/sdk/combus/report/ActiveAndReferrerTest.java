/*
 * Robolectric tests for the active report sent over HTTP to a MockWebServer and for referrer rows
 * read from a content provider. Tests build on ReportTestBase's settings, point server_url at the
 * mock server when needed, and check both the HTTP requests and the entries added to b_2.sent.
 * After each test the server is shut down and ReferrerProvider.rows is cleared, because those
 * static rows would otherwise reach the next test.
 */
package com.kwai.sdk.combus.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appstore.ReferrerProvider;
import com.kwai.component.kanas.b_2;
import com.kwai.sdk.combus.util.DeviceUtil;
import com.kwai.sdk.combus.util.SpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActiveAndReferrerTest extends ReportTestBase {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
        ReferrerProvider.rows.clear();
    }

    private void startWithServer() {
        // Must be set before start(), which hands settings to InitManager.init.
        settings.setProperty("server_url", server.url("/").toString());
        start();
    }

    @Test
    public void activeReportPostsOaidMd5AndStoresFlag() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1}"));
        startWithServer();
        // flush starts the active report. takeRequest blocks until the request arrives, and
        // awaitSent waits for the two entries that follow it.
        EventReporter.flush();
        RecordedRequest request = server.takeRequest();
        awaitSent(2);
        assertEquals("/report/active", request.getPath());
        // userId is empty, and oaid goes out as the MD5 digest of oaid-1, while the entry itself
        // carries the raw oaid.
        assertEquals("{\"userId\":\"\",\"oaid\":\"" + DeviceUtil.getMd5Digest("oaid-1") + "\"}",
                request.getBody().readUtf8());
        // names() appends each entry's result to its name, so this shows two entries, with results
        // 105 and 1.
        assertEquals("allin_sdk_deviceid105 allin_sdk_deviceid1", names());
        assertEquals("oaid-1", sent(0).getString("http_oaid"));
        // The stored flag stops later flushes, so the server still counts only one request.
        assertTrue(SpUtils.getBoolean(app, "ks_open_sdk_store", "pref_key_active_report", false));

        EventReporter.flush();
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void activeReportFailuresSendTheResult() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":5,\"error_msg\":\"bad\"}"));
        // The second response drops the connection, so the second flush fails before any body is
        // read.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        startWithServer();
        EventReporter.flush();
        awaitSent(2);
        EventReporter.flush();
        awaitSent(4);
        // Each attempt first sends 105, then its outcome: the server's result 5 with its
        // error_msg, or 101 with an empty error_msg for the dropped connection.
        assertEquals("allin_sdk_deviceid105 allin_sdk_deviceid5 allin_sdk_deviceid105 allin_sdk_deviceid101", names());
        assertEquals("bad", sent(1).getString("error_msg"));
        assertEquals("", sent(3).getString("error_msg"));
    }

    @Test
    public void activeReportNeedsPermissionNoFlagAndOaid() throws Exception {
        // Three flushes each miss one condition: active_report is false, then the stored flag is
        // already true, then oaid is absent. None of them sends a request or adds an entry.
        settings.setProperty("active_report", "false");
        startWithServer();
        EventReporter.flush();
        settings.setProperty("active_report", "true");
        SpUtils.putBoolean(app, "ks_open_sdk_store", "pref_key_active_report", true);
        EventReporter.flush();
        SpUtils.putBoolean(app, "ks_open_sdk_store", "pref_key_active_report", false);
        settings.remove("oaid");
        EventReporter.flush();
        assertEquals(0, server.getRequestCount());
        assertTrue(b_2.sent.isEmpty());
    }

    @Test
    public void romReferrerSendsOneEventPerRowAndKeepsLastInstallTime() {
        settings.setProperty("rom_referrer_authority", "com.appstore.referrer");
        start();
        // Before the provider is registered, and while it has no rows, reportRomReferrer sends
        // nothing.
        ReporterManager.getInstance().reportRomReferrer();
        Robolectric.setupContentProvider(ReferrerProvider.class, "com.appstore.referrer");
        ReporterManager.getInstance().reportRomReferrer();
        assertTrue(b_2.sent.isEmpty());

        // The other.app row is skipped, leaving two events; the first is built from the ad_1 row's
        // fields.
        ReferrerProvider.rows.add(row("com.kwai.sdk", "ad_1", "200"));
        ReferrerProvider.rows.add(row("other.app", "ad_2", "300"));
        ReferrerProvider.rows.add(row("com.kwai.sdk", "ad_3", "100"));
        ReporterManager.getInstance().reportRomReferrer();
        assertEquals("allin_sdk_third_rom_referrer allin_sdk_third_rom_referrer", names());
        assertEquals("ad_1 200 50 web", sent(0).getString("referrer") + " " + sent(0).getString("installTime")
                + " " + sent(0).getString("downloadStartTime") + " " + sent(0).getString("channel"));
        // The stored time is 100, the installTime of the last matching row, not the largest value,
        // 200.
        assertEquals(100L, app.getSharedPreferences("ks_open_sdk_store", 0).getLong("key_mi_last_finish_time", 0));
    }

    private static Map<String, String> row(String pkg, String referrer, String installTime) {
        Map<String, String> row = new HashMap<>();
        row.put("packageName", pkg);
        row.put("referrer", referrer);
        row.put("installTime", installTime);
        row.put("downloadStartTime", "50");
        row.put("channel", "web");
        return row;
    }
}
