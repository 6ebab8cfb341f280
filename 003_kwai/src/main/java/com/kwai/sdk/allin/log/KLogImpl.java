/*
 * Adapts the ILog plugin interface to KanasHelper. App creation starts Kanas, uncaught exceptions
 * become Kanas exception events, and report dispatches LogData by its type. The custom, pay and
 * login calls do nothing here.
 */
package com.kwai.sdk.allin.log;

import android.app.Application;

import com.kwai.opensdk.allin.client.face.IReportData;
import com.kwai.opensdk.allin.client.model.LogData;
import com.kwai.opensdk.allin.internal.log.ILog;

import java.util.Map;

/**
 * Kanas log 日志系统接入
 */
public class KLogImpl implements ILog {
    @Override
    public int getMinSupport() {
        return 16;
    }

    @Override
    public void onAppCreate(Application application, String channel) {
        KanasHelper.init(application, channel);
    }

    @Override
    public void logCustom(String eventName, Map<String, String> params) {

    }

    @Override
    public void logPay(String orderId, Map<String, String> params) {

    }

    @Override
    public void logLogin(String userId, Map<String, String> params) {

    }

    @Override
    public void logException(Thread thread, Throwable exception) {
        KanasHelper.unCaughtException(thread, exception);
    }

    @Override
    public void report(IReportData kanasData) {
        // Only LogData can be mapped to Kanas events; any other IReportData, including null,
        // throws IllegalArgumentException to the caller.
        if (kanasData instanceof LogData) {
            KanasHelper.reportData((LogData) kanasData);
        } else {
            throw new IllegalArgumentException("report data should be LogData");
        }
    }
}
