/*
 * Acts as the central gate for analytics reports. reportWithSource and reportCustom turn an event
 * name plus a map into a report object. reportLog then either sends it through the ReportSink at
 * once or parks it in pendingReports until privacy consent and init success both hold. Before each
 * live send, the queue is drained, so older queued reports reach the sink first. DefaultSink adds
 * device, version and app fields at send time, writing them into either the report's Bundle or a
 * custom report's JSON string. reportRomReferrer and reportActive are separate flows that emit
 * events and keep their progress in SpUtils.
 */
package com.kwai.sdk.combus.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.component.kanas.LogType;
import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.PermissionManager;
import com.kwai.sdk.combus.ReportApi;
import com.kwai.sdk.combus.bean.ReportResponse;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.combus.init.PrivacyManager;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.net.KwaiHttp;
import com.kwai.sdk.combus.rx.RxSchedulers;
import com.kwai.sdk.combus.util.DeviceUtil;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.combus.util.ThreadUtils;
import com.kwai.sdk.rom.referrer.ReferrerBean;
import com.kwai.sdk.rom.referrer.RomReferrerQuery;
import com.kwai.sdk.subbus.account.AccountManager;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ReporterManager {

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ReporterManager sInstance;
    /**
     * This field is always a DefaultSink, and both live sends and flushed ones go through it.
     */
    private final ReportSink sink = new DefaultSink();
    /**
     * A copy-on-write list lets reportLog add from any thread while flushPrivacyCache copies it.
     * The shown code puts no cap on its size while consent or init is missing.
     */
    private final List<com.kwai.component.kanas.d> pendingReports = new CopyOnWriteArrayList<>();

    private ReporterManager() {

    }

    public static ReporterManager getInstance() {
        if (sInstance == null) {
            synchronized (ReporterManager.class) {
                // The second null check, inside the lock, stops two threads that both saw null
                // from building two instances.
                if (sInstance == null) {
                    sInstance = new ReporterManager();
                }
            }
        }
        return sInstance;
    }

    public void report(String eventName, Map<String, String> dataMap) {
        // Same as reportWithSource with no source, so the source setter is skipped.
        reportWithSource(eventName, dataMap, null);
    }

    public void reportWithSource(String eventName,
            Map<String, String> dataMap, String source) {
        com.kwai.component.kanas.d.d_2 builder = com.kwai.component.kanas.d.a();
        Bundle bundle = new Bundle();
        // For a null or empty map, the Bundle holds only a freshly generated traceId.
        if (dataMap == null || dataMap.size() <= 0) {
            bundle.putString("traceId", TraceIdManager.getInstance().generateTraceId());
        } else {
            Set<Map.Entry<String, String>> entrySet = dataMap.entrySet();
            String key;
            String value;
            for (Map.Entry<String, String> entry : entrySet) {
                // String.valueOf turns a null key or value into the text "null", so every entry
                // lands in the Bundle as a non-null string.
                key = String.valueOf(entry.getKey());
                value = String.valueOf(entry.getValue());
                // An empty traceId is replaced inside the loop. For example, {"traceId": ""} ends
                // up with a generated id.
                if ("traceId".equals(key) && TextUtils.isEmpty(value)) {
                    value = TraceIdManager.getInstance().generateTraceId();
                }
                bundle.putString(key, value);
            }
            // A null traceId value was written as "null" by the loop; this line overwrites it. It
            // also adds a traceId when the key is absent, so {"a": "1"} ends with a=1 plus a
            // generated traceId.
            if (dataMap.get("traceId") == null) {
                bundle.putString("traceId",
                        TraceIdManager.getInstance().generateTraceId());
            }
        }

        builder.a(eventName)
                .b(bundle)
                .a(true)
                .c("sessionId" + System.currentTimeMillis())
                .b(7)
                .a(1)
                .c(1);
        // Both null and empty sources leave the source unset.
        if (!TextUtils.isEmpty(source)) {
            builder.b(source);
        }

        // The built report goes through the same privacy gate as every other report.
        reportLog(builder.a());
    }


    public void reportCustom(String eventName, Map<String, Object> map) {
        // An empty event name, or a null or empty map, returns without reporting anything.
        if (TextUtils.isEmpty(eventName) || map == null || map.isEmpty()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            Set<Map.Entry<String, Object>> entrySet = map.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                // Values go in as given. A HashMap has no fixed iteration order, so key order in
                // the JSON is not stable.
                jsonObject.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (Exception e) {
            Logger.error("ReporterManager", "reportCustom:" + Log.getStackTraceString(e));
        }
        // The whole map travels as one JSON string rather than as Bundle entries.
        reportLog(com.kwai.component.kanas.d.a(eventName, jsonObject.toString()).a());
    }

    public void reportLog(com.kwai.component.kanas.d report) {
        if (report == null) {
            return;
        }

        // Both privacy consent and init success are needed to send live. Flushing first keeps
        // order: three reports queued before consent go out before this one.
        if (PrivacyManager.isAgreed() && InitManager.isInitSuccess()) {
            flushPrivacyCache();
            sink.send(report);
        } else {
            Logger.info("ReporterManager", "add privacy cache:" + report.b());
            // Queued reports are not enriched yet. DefaultSink adds device fields only when they
            // are finally sent, using the values current at that moment.
            pendingReports.add(report);
        }
    }

    public synchronized void flushPrivacyCache() {
        // Checks only privacy, not init success. Works on a snapshot copy so sending does not
        // iterate the live list, and removes only what it copied, so a report added meanwhile stays.
        if (PrivacyManager.isAgreed() && !pendingReports.isEmpty()) {
            List<com.kwai.component.kanas.d> cache = new ArrayList<>(pendingReports);
            pendingReports.removeAll(cache);
            for (com.kwai.component.kanas.d report : cache) {
                sink.send(report);
                Logger.info("ReporterManager", "report privacy cache:" + report.b());
            }
        }
    }

    /**
     * Sends one event per referrer the query returns, then stores the install time of the last
     * one.
     */
    public void reportRomReferrer() {
        Logger.info("MiReferrerQuery", " reportRomReferrer :");
        RomReferrerQuery referrerQuery = RomReferrerQuery.Companion
                .getInstance();
        // Without a query instance, nothing is sent and no time is saved.
        if (referrerQuery == null) {
            Logger.info("MiReferrerQuery", " iReferrerQuery null");
            return;
        }
        List<ReferrerBean> referrerBeans = referrerQuery.queryReferrers();
        // A null or empty list logs an error and leaves the stored time unchanged.
        if (referrerBeans == null || referrerBeans.size() == 0) {
            Logger.error("MiReferrerQuery", " referrerBeans == null || referrerBeans.size ==0 ");
            return;
        }

        Map<String, String> dataMap;
        ReferrerBean referrerBean;
        for (int i = 0; i < referrerBeans.size(); i++) {
            referrerBean = referrerBeans.get(i);
            Logger.info("ReporterManager", " referrerBean :" + referrerBean);
            // The four fields are added into the map returned by getExtraParams, overwriting any
            // extra params with the same names.
            dataMap = referrerBean.getExtraParams();
            dataMap.put("packageName", referrerBean.getPackageName());
            dataMap.put("referrer", referrerBean.getReferrer());
            dataMap.put("installTime", referrerBean.getInstallTime());
            dataMap.put("downloadStartTime", referrerBean.getDownloadStartTime());
            // Each bean goes through report, so each gets its own traceId handling and the privacy
            // gate.
            report("allin_sdk_third_rom_referrer", dataMap);
        }

        // This takes the last bean in list order, not the one with the latest time.
        referrerBean = referrerBeans.get(referrerBeans.size() - 1);
        try {
            // Long.parseLong throws on null or non-numeric text such as "abc". The catch below
            // only logs, so the stored time is not updated.
            long lastFinishTime = Long.parseLong(referrerBean.getInstallTime());
            SpUtils.putLong(AppContext.getContext(),
                    "ks_open_sdk_store", "key_mi_last_finish_time", lastFinishTime);
            Logger.info("MiReferrerQuery",
                    " save last finish time : " + lastFinishTime);
        } catch (Exception e) {
            Logger.info("MiReferrerQuery", " save last finish time : " + e.getMessage(), e);
        }
        Logger.info("MiReferrerQuery", " referrerBean report :");
    }

    /**
     * Runs a one-time activation request guarded by config permission, a stored done-flag and the
     * presence of an oaid, checked in that order. It also emits device-id events around the
     * request.
     */
    public void reportActive() {
        Logger.info("ReporterManager", "report active");
        if (!PermissionManager.isActiveReportAllowed()) {
            Logger.info("ReporterManager", "config not allow");
            return;
        }
        // The flag is written only after a successful server response, so a failed attempt leaves
        // it false and a later call tries again.
        if (SpUtils
                .getBoolean(AppContext.getContext(), "ks_open_sdk_store", "pref_key_active_report",
                        false)) {
            Logger.info("ReporterManager", "is already report");
            return;
        }

        // Without an oaid, nothing is sent and no flag is written.
        if (TextUtils.isEmpty(DeviceUtil.getOAID())) {
            Logger.info("ReporterManager", "DeviceUtil.getOAID() : " + DeviceUtil.getOAID() + " return");
            return;
        } else {
            Logger.info("ReporterManager", "DeviceUtil.getOAID() : " + DeviceUtil.getOAID());
        }

        boolean reportOpenEvent = false;
        String oaidMd5 = "";
        if (!TextUtils.isEmpty(DeviceUtil.getOAID())) {
            // A start event goes out before the request, so each attempt logs that event followed
            // by one outcome event.
            reportDeviceIdOnly();
            reportOpenEvent = true;
            // The server receives only the MD5 digest of the oaid, with an empty user id.
            oaidMd5 = DeviceUtil.getMd5Digest(DeviceUtil.getOAID());
        }

        final boolean reportResult = reportOpenEvent;

        KwaiHttp.ins()
                .getService(ReportApi.class)
                .reportActive(new ActiveReportRequest("", oaidMd5))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Consumer<ReportResponse>() {
                    @Override
                    public void accept(ReportResponse response) {
                        if (response.isSuccessful()) {
                            // Setting this flag makes future calls stop at the done-flag check.
                            SpUtils.putBoolean(AppContext.getContext(), "ks_open_sdk_store",
                                    "pref_key_active_report", true);
                            if (reportResult) {
                                reportDeviceIdSuccess();
                            }
                            Logger.info("ReporterManager", "reportActive result success");
                        } else {
                            if (reportResult) {
                                // For a non-successful response, the server's result and error
                                // text are passed on.
                                reportDeviceIdResponse(response);
                            }
                            Logger.info("ReporterManager", "reportActive result fail");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (reportResult) {
                            // On a network or other error there is no response, so the event gets
                            // the fixed code and an empty error_msg.
                            reportDeviceIdResponse(null);
                        }
                        Logger.info("ReporterManager",
                                "reportActive fail, exception=" + throwable);
                    }
                });
    }

    /**
     * Uses a fixed result code and takes both device-id fields from the same getDeviceId call.
     */
    private void reportDeviceIdOnly() {
        Map<String, String> map = new HashMap<>();
        map.put("result", "105");
        map.put("http_deviceid", DeviceUtil.getDeviceId(AppContext.getContext()));
        map.put("http_oaid", DeviceUtil.getOAID());
        map.put("system_deviceid", DeviceUtil.getDeviceId(AppContext.getContext()));
        EventReporter.reportEventNoTrace("allin_sdk_deviceid", map);
    }

    private void reportDeviceIdResponse(ReportResponse response) {
        Map<String, String> map = new HashMap<>();
        // A null response means the request failed before any response arrived.
        if (response == null) {
            map.put("result", "101");
        } else {
            map.put("result", String.valueOf(response.getResult()));
        }
        map.put("http_deviceid", DeviceUtil.getDeviceId(AppContext.getContext()));
        map.put("http_oaid", DeviceUtil.getOAID());
        map.put("system_deviceid", DeviceUtil.getDeviceId(AppContext.getContext()));
        // error_msg is never null: it is empty when there is no response or the response has no
        // message.
        map.put("error_msg",
                response != null && response.getErrorMsg() != null ? response.getErrorMsg() : "");
        EventReporter.reportEventNoTrace("allin_sdk_deviceid", map);
    }

    /**
     * Uses the fixed result "1" with the same device fields as the other two device-id events.
     */
    private void reportDeviceIdSuccess() {
        Map<String, String> map = new HashMap<>();
        map.put("result", "1");
        map.put("http_deviceid", DeviceUtil.getDeviceId(AppContext.getContext()));
        map.put("http_oaid", DeviceUtil.getOAID());
        map.put("system_deviceid", DeviceUtil.getDeviceId(AppContext.getContext()));
        EventReporter.reportEventNoTrace("allin_sdk_deviceid", map);
    }

    /**
     * A single-method seam. ReporterManager passes every report through it but only ever assigns
     * DefaultSink.
     */
    public interface ReportSink {

        void send(com.kwai.component.kanas.d report);
    }

    private static class DefaultSink implements ReportSink {

        @Override
        public void send(com.kwai.component.kanas.d report) {
            // Reports whose f() equals LogType.CUSTOM get the common fields merged into their JSON
            // string; all others get them as Bundle entries.
            if (report.f() == LogType.CUSTOM) {
                enrichCustomReport(report);
            } else {
                // Entries go into the report's own Bundle, so the report itself is changed before
                // b_2.a receives it.
                Bundle bundle = report.j();
                // The two versions are always added; each remaining field is added only when
                // non-empty.
                bundle.putString("allin_sdk_version", DeviceUtil.getAllinSDKVersion());
                bundle.putString("channel_sdk_version", DeviceUtil.getSDKVersion());
                if (!TextUtils.isEmpty(ThreadUtils.getDistributionChannel())) {
                    bundle.putString("distribution-channels", ThreadUtils.getDistributionChannel());
                }
                if (!TextUtils.isEmpty(DeviceUtil.getKwaiShowDeviceId())) {
                    bundle.putString("kwai_device_id", DeviceUtil.getKwaiShowDeviceId());
                }
                if (!TextUtils.isEmpty(DeviceUtil.getDeviceId(AppContext.getContext()))) {
                    bundle.putString("device_id", DeviceUtil.getDeviceId(AppContext.getContext()));
                }
                if (!TextUtils.isEmpty(DeviceUtil.getOAID())) {
                    bundle.putString("oaid", DeviceUtil.getOAID());
                }
                if (!TextUtils.isEmpty(DeviceUtil.getMonitorOAID())) {
                    bundle.putString("monitor_oaid", DeviceUtil.getMonitorOAID());
                }
                com.kwai.component.kanas.b_2.a(report);
            }
        }

        public void enrichCustomReport(com.kwai.component.kanas.d report) {
            try {
                Bundle bundle = report.j();
                Set<String> keys = bundle.keySet();
                // A null or empty key set returns before b_2.a, so such a report is dropped, not
                // sent.
                if (keys == null) {
                    return;
                }
                if (keys.isEmpty()) {
                    return;
                }
                String key = null;
                JSONObject jsondata = null;

                // the first string value holds the custom event's json payload
                for (String next : keys) {
                    // key ends on the last key visited, but it is only used when jsondata was set
                    // in the same pass.
                    key = next;
                    Object o = bundle.get(key);
                    if (o instanceof String) {
                        // The first String value must parse as JSON. If it does not, JSONException
                        // reaches the catch and the report is dropped.
                        jsondata = new JSONObject((String) o);
                        break;
                    }
                }
                // If no String value exists, nothing is rewritten, yet the report is still sent
                // unchanged below.
                if (jsondata != null) {
                    jsondata.put("allin_sdk_version", DeviceUtil.getAllinSDKVersion());
                    jsondata.put("channel_sdk_version", DeviceUtil.getSDKVersion());
                    if (!TextUtils.isEmpty(ThreadUtils.getDistributionChannel())) {
                        jsondata.put("distribution-channels", ThreadUtils.getDistributionChannel());
                    }
                    if (!TextUtils.isEmpty(DeviceUtil.getKwaiShowDeviceId())) {
                        jsondata.put("kwai_device_id", DeviceUtil.getKwaiShowDeviceId());
                    }

                    if (!TextUtils.isEmpty(DeviceUtil.getDeviceId(AppContext.getContext()))) {
                        jsondata.put("device_id", DeviceUtil.getDeviceId(AppContext.getContext()));
                    }
                    if (!TextUtils.isEmpty(DeviceUtil.getOAID())) {
                        jsondata.put("oaid", DeviceUtil.getOAID());
                    }
                    if (!TextUtils.isEmpty(DeviceUtil.getMonitorOAID())) {
                        jsondata.put("monitor_oaid", DeviceUtil.getMonitorOAID());
                    }
                    // Only the custom path adds gid, guid and app identity; the Bundle path does
                    // not.
                    if (!TextUtils.isEmpty(DeviceUtil.getGlobalId())) {
                        jsondata.put("gid", DeviceUtil.getGlobalId());
                    }
                    if (!TextUtils.isEmpty(AccountManager.getInstance().getGuid())) {
                        jsondata.put("guid", AccountManager.getInstance().getGuid());
                    }
                    jsondata.put("app_id", AppContext.getAppId());
                    jsondata.put("app_name", AppContext.getAppName());
                    if (AppContext.getContext() != null && !TextUtils
                            .isEmpty(AppContext.getContext().getPackageName())) {
                        jsondata.put("app_pkg", AppContext.getContext().getPackageName());
                    }
                    // The enriched JSON replaces the original string under the same key.
                    bundle.putString(key, jsondata.toString());
                }
            } catch (Exception e) {
                Logger.error("ReporterManager", "reportCustom drop:" + Log.getStackTraceString(e));
                // Any exception drops the report, because this return skips the send.
                return;
            }
            com.kwai.component.kanas.b_2.a(report);
        }
    }
}
