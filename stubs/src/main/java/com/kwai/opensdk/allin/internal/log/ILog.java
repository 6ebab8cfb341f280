// Stand-in for the all-in host: the log plugin interface the host loads.
package com.kwai.opensdk.allin.internal.log;

import android.app.Application;

import com.kwai.opensdk.allin.client.face.IReportData;

import java.util.Map;

public interface ILog {
    int getMinSupport();

    void onAppCreate(Application application, String channel);

    void logCustom(String eventName, Map<String, String> params);

    void logPay(String orderId, Map<String, String> params);

    void logLogin(String userId, Map<String, String> params);

    void logException(Thread thread, Throwable exception);

    void report(IReportData data);
}
