/*
 * Drives the common base against a loopback report server. It runs init with settings, then event
 * reports before and after the privacy flag is stored, then trace ids, the active report, the
 * referrer report and an RxBus round trip. The list b_2.sent is static and read by index, so run
 * clears it first. The indices 0, 2 and 4 passed to sent mark where each step's entries begin, so
 * each step must add its entries before the next one reads from its index.
 */
package com.kwai.example;

import android.app.Application;

import com.appstore.ReferrerProvider;
import com.kwai.component.kanas.b_2;
import com.kwai.component.kanas.d;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.combus.report.*;
import com.kwai.sdk.combus.rx.RxBus;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import java.util.*;

import okhttp3.mockwebserver.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The game and the all-in host on the common base (001_com): reports, trace ids, the active and referrer reports, RxBus. */
class BaseJobs {
    /** The report server on loopback: an active report counts when it names a device (an OAID digest). */
    static class ReportServer extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            // The body is read from a clone so it is still unread when run calls takeRequest. The
            // raw setting example-oaid-0001 has hyphens and 17 characters, so it never matches;
            // only a 32-character lowercase hex value under oaid gets result 1.
            boolean known = request.getPath().equals("/report/active")
                    && request.getBody().clone().readUtf8().matches(".*\"oaid\":\"[0-9a-f]{32}\".*");
            return new MockResponse().setBody(known ? "{\"result\":1}" : "{\"result\":2,\"error_msg\":\"no device\"}");
        }
    }

    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        b_2.sent.clear();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new ReportServer());
        server.start();
        Properties settings = new Properties();
        settings.setProperty("app_id", "example_app");
        settings.setProperty("oaid", "example-oaid-0001");
        settings.setProperty("active_report", "true");
        // The loopback root, so request paths such as /report/active reach ReportServer.
        settings.setProperty("server_url", server.url("/").toString());
        settings.setProperty("rom_referrer_authority", "com.appstore.referrer");
        InitManager.init(app, settings);

        // Event reports: held until privacy is agreed, then the held one goes first.
        EventReporter.reportClickLogin(1);
        Host.print("report.beforePrivacy", "sent=" + b_2.sent.size());
        SpUtils.putString(app, "all_config_channel", "all_in_privacy_agree", "true");
        EventReporter.reportGamePay(new KwaiPayInfo("order_1", "gem_pack"), 1);
        Host.print("report.sent", sent(0));
        EventReporter.reportObjectEvent("", Collections.singletonMap("level", 7));
        Host.print("report(no event name)", "sent=" + b_2.sent.size());
        Host.print("traceId", "login=" + TraceIdManager.getInstance().getLoginTraceId() + " pay="
                + TraceIdManager.getInstance().getPayTraceId());

        EventReporter.flush();
        Host.print("active.request", server.takeRequest().getBody().clone().readUtf8());
        // Waits at most 500 rounds of 10 ms, about 5 s, idling the main looper each round until
        // b_2.sent holds 4 entries; on timeout it goes on and sent(2) prints whatever is there.
        for (int i = 0; i < 500 && b_2.sent.size() < 4; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Host.print("active.reports", sent(2));
        server.shutdown();

        Map<String, String> row = new HashMap<>();
        row.put("packageName", app.getPackageName());
        row.put("referrer", "utm_source=store_banner");
        row.put("installTime", "1700000000000");
        // 60000 ms before installTime.
        row.put("downloadStartTime", "1699999940000");
        ReferrerProvider.rows.add(row);
        // The authority is the one given as rom_referrer_authority at init, so the provider
        // registered here is the one that setting names.
        Robolectric.setupContentProvider(ReferrerProvider.class, "com.appstore.referrer");
        ReporterManager.getInstance().reportRomReferrer();
        Host.print("referrer.reports", sent(4));

        List<String> seen = new ArrayList<>();
        RxBus.INSTANCE.toObservable(String.class, 0).subscribe(e -> seen.add("got " + e));
        RxBus.INSTANCE.post("level_up");
        // Idled before printing so anything the post left on the main looper runs first.
        ShadowLooper.idleMainLooper();
        Host.print("rxbus.post", seen);
    }

    /** Name and data of each report sent from index from on. */
    private static List<String> sent(int from) {
        // from must not exceed the list size or subList throws. The nested getString calls pass
        // the traceId lookup as the default for referrer, and that as the default for result.
        List<String> out = new ArrayList<>();
        for (d report : b_2.sent.subList(from, b_2.sent.size())) {
            out.add(report.b() + " " + report.j().getString("result", report.j().getString("referrer",
                    report.j().getString("traceId"))));
        }
        return out;
    }
}
