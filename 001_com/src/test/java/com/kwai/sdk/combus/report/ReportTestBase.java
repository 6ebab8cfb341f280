/*
 * Shared setup for report tests. reset uses reflection to put InitManager back to uninitialised
 * and drop the TraceIdManager instance, empties ReporterManager's pendingReports and b_2.sent,
 * then refills settings with the values tests compare against. Subclasses call start(), or
 * agreePrivacy() and InitManager.init themselves, and then inspect b_2.sent through sent(i) and
 * names().
 */
package com.kwai.sdk.combus.report;

import android.app.Application;
import android.os.Bundle;

import com.kwai.component.kanas.b_2;
import com.kwai.component.kanas.d;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.combus.util.SpUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Static state lives on between tests in one sandbox: each test starts from no init and no reports. */
public abstract class ReportTestBase {
    Application app;
    /**
     * Passed to InitManager.init and edited by tests afterwards. JUnit makes a new instance for
     * each test, so removed keys do not carry over.
     */
    Properties settings = new Properties();

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        set(InitManager.class, null, "initSuccess", false);
        set(TraceIdManager.class, null, "instance", null);
        // The field is private, so it is reached by reflection. Clearing it drops reports held
        // over from an earlier test that never agreed or initialised.
        Field pending = ReporterManager.class.getDeclaredField("pendingReports");
        pending.setAccessible(true);
        ((List<?>) pending.get(ReporterManager.getInstance())).clear();
        b_2.sent.clear();
        settings.setProperty("app_id", "app_1");
        settings.setProperty("app_name", "Game");
        settings.setProperty("oaid", "oaid-1");
        settings.setProperty("allin_sdk_version", "3.0");
        settings.setProperty("active_report", "true");
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    void agreePrivacy() {
        SpUtils.putString(app, "all_config_channel", "all_in_privacy_agree", "true");
    }

    void start() {
        // Agreement is written first, so init already sees privacy as agreed.
        agreePrivacy();
        InitManager.init(app, settings);
    }

    static Bundle sent(int i) {
        return b_2.sent.get(i).j();
    }

    static String names() {
        StringBuilder names = new StringBuilder();
        for (d report : b_2.sent) {
            // Appends b() and the "result" string from j(), or nothing when there is no result;
            // for example, allin_sdk_deviceid105.
            names.append(report.b()).append(report.j().getString("result", "")).append(' ');
        }
        return names.toString().trim();
    }

    /** Runs the main looper until n reports were sent or 5 s passed. */
    static void awaitSent(int n) throws InterruptedException {
        // Makes up to 500 rounds of 10 ms, idling the main looper each time so posted callbacks
        // can add entries. On timeout it returns without failing and leaves the caller's asserts
        // to fail.
        for (int i = 0; i < 500 && b_2.sent.size() < n; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
