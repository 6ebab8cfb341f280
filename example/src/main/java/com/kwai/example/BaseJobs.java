package com.kwai.example;

import android.app.Application;

import com.appstore.ReferrerProvider;
import com.kwai.component.kanas.b_2;
import com.kwai.component.kanas.d;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.combus.report.EventReporter;
import com.kwai.sdk.combus.report.LoginEventReporter;
import com.kwai.sdk.combus.report.PayEventReporter;
import com.kwai.sdk.combus.report.ReporterManager;
import com.kwai.sdk.combus.report.TraceIdManager;
import com.kwai.sdk.combus.rx.RxBus;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The game and the all-in host on the common base (001_com): reports, trace ids, the active and referrer reports, RxBus. */
class BaseJobs {
    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reports the jobs run before this one sent are not this job's.
        b_2.sent.clear();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"result\":1}"));
        server.start();
        Properties settings = new Properties();
        settings.setProperty("app_id", "example_app");
        settings.setProperty("app_name", "Example Game");
        settings.setProperty("oaid", "example-oaid-0001");
        settings.setProperty("allin_sdk_version", "3.2.0");
        settings.setProperty("distribution_channel", "example_store");
        settings.setProperty("active_report", "true");
        settings.setProperty("server_url", server.url("/").toString());
        settings.setProperty("rom_referrer_authority", "com.appstore.referrer");

        // 1. Event reports: held until privacy is agreed and init is done; then the held ones go first.
        InitManager.init(app, settings);
        EventReporter.reportClickLogin(1);
        Host.print("report.beforePrivacy", "sent=" + b_2.sent.size());
        SpUtils.putString(app, "all_config_channel", "all_in_privacy_agree", "true");
        EventReporter.reportGamePay(new KwaiPayInfo("order_1", "gem_pack"), 1);
        LoginEventReporter.reportLoginSuccess("oauth");
        PayEventReporter.reportPayCall(2, 7);
        for (d report : b_2.sent) {
            Host.print("report.sent", describe(report));
        }

        // 2. Trace ids.
        TraceIdManager ids = TraceIdManager.getInstance();
        Host.print("traceId.login", ids.getLoginTraceId());
        Host.print("traceId.pay", ids.getPayTraceId());

        // 3. Active report to the loopback server.
        int before = b_2.sent.size();
        EventReporter.flush();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        Host.print("active.request", request.getMethod() + " " + request.getPath() + " " + request.getBody().readUtf8());
        awaitSent(before + 2);
        for (d report : b_2.sent.subList(before, b_2.sent.size())) {
            Host.print("active.event", report.b() + " result=" + report.j().getString("result"));
        }
        EventReporter.flush();
        Host.print("active.again", "requests=" + server.getRequestCount());
        server.shutdown();

        // 4. ROM referrer report from the app store's provider.
        ReferrerProvider.rows.add(row(app.getPackageName(), "utm_source=store_banner", "1700000000000"));
        ReferrerProvider.rows.add(row(app.getPackageName(), "utm_source=search", "1700000500000"));
        Robolectric.setupContentProvider(ReferrerProvider.class, "com.appstore.referrer");
        before = b_2.sent.size();
        ReporterManager.getInstance().reportRomReferrer();
        for (d report : b_2.sent.subList(before, b_2.sent.size())) {
            Host.print("referrer.event", describe(report));
        }
        Host.print("referrer.lastInstallTime",
                app.getSharedPreferences("ks_open_sdk_store", 0).getLong("key_mi_last_finish_time", 0));

        // 5. RxBus.
        List<String> seen = new ArrayList<>();
        CompositeDisposable subscriptions = new CompositeDisposable();
        subscriptions.add(RxBus.INSTANCE.toObservable(String.class, 0).subscribe(e -> seen.add("key0:" + e)));
        subscriptions.add(RxBus.INSTANCE.toObservableForKey(String.class, 0, 9).subscribe(e -> seen.add("key9:" + e)));
        subscriptions.add(RxBus.INSTANCE.toObservableSticky(String.class, 2, true, 4).subscribe(e -> seen.add("sticky4(main):" + e)));
        subscriptions.add(RxBus.INSTANCE.toObservable(Integer.class, 0).subscribe(e -> seen.add("int:" + e)));
        RxBus.INSTANCE.post("level_up");
        ShadowLooper.idleMainLooper();
        Host.print("rxbus.post", seen);
        subscriptions.add(Observable.fromCallable(() -> Thread.currentThread().getName())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(name -> seen.add("work on " + name + ", answer on " + Thread.currentThread().getName())));
        for (int i = 0; i < 200 && seen.size() < 4; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Host.print("rx.applySchedulers", seen.get(seen.size() - 1));
        List<String> threads = new CopyOnWriteArrayList<>();
        for (int thread = 1; thread <= 4; thread++) {
            String label = "thread" + thread;
            subscriptions.add(RxBus.INSTANCE.toObservableForKey(Long.class, thread, 20 + thread)
                    .subscribe(e -> threads.add(label + " on " + Thread.currentThread().getName())));
        }
        RxBus.INSTANCE.post(7L);
        for (int i = 0; i < 200 && threads.size() < 4; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Collections.sort(threads);
        Host.print("rxbus.threads", threads);
        subscriptions.dispose();
    }

    private static String describe(d report) {
        return report.b() + " " + (report.j().containsKey("value") ? report.j().getString("value") : report.j());
    }

    private static Map<String, String> row(String pkg, String referrer, String installTime) {
        Map<String, String> row = new HashMap<>();
        row.put("packageName", pkg);
        row.put("referrer", referrer);
        row.put("installTime", installTime);
        row.put("downloadStartTime", String.valueOf(Long.parseLong(installTime) - 60000));
        return row;
    }

    private static void awaitSent(int n) throws InterruptedException {
        for (int i = 0; i < 500 && b_2.sent.size() < n; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
