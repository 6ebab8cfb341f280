/*
 * Keeps the latest login and pay trace ids in one process-wide instance, so that separate report
 * calls in one flow share an id. The generate methods build deviceId_millis strings, with pay ids
 * prefixed by PAY_, and overwrite the stored value. The getters return the stored value, or an
 * empty string if nothing was generated yet.
 */
package com.kwai.sdk.combus.report;

import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class TraceIdManager {
    private static TraceIdManager instance;

    /**
     * Holds at most two entries, under KEY_LOGIN and KEY_PAY.
     */
    private Map<String, String> traceIds = new HashMap<>();


    private TraceIdManager() {
    }

    public static TraceIdManager getInstance() {
        if (instance == null) {
            synchronized (TraceIdManager.class) {
                if (instance == null) {
                    instance = new TraceIdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 生成登录的 traceId
     */
    public String generateLoginTraceId() {
        // Example: device id abc at millisecond 1000 gives abc_1000, and generatePayTraceId would
        // give PAY_abc_1000.
        String traceId = DeviceUtil.getDeviceId(AppContext.getContext()) + "_" + System.currentTimeMillis();
        traceIds.put("KEY_LOGIN", traceId);
        return traceId;
    }

    public String getLoginTraceId() {
        if (traceIds.containsKey("KEY_LOGIN")) {
            return traceIds.get("KEY_LOGIN");
        }

        return "";
    }

    public String generatePayTraceId() {
        String traceId = "PAY_" + DeviceUtil.getDeviceId(AppContext.getContext()) + "_" + System.currentTimeMillis();
        traceIds.put("KEY_PAY", traceId);
        return traceId;
    }

    public String getPayTraceId() {
        if (traceIds.containsKey("KEY_PAY")) {
            return traceIds.get("KEY_PAY");
        }
        return "";
    }

    public String generateTraceId(){
        // Same format, but nothing is stored, so neither getter ever returns this id.
        return DeviceUtil.getDeviceId(AppContext.getContext()) + "_" + System.currentTimeMillis();
    }
}
