/*
 * Stateless singleton that sends one "login_cost" event per call through EventReporter, with the
 * step name under "type".
 */
package com.kwai.sdk.subbus.account.login;

import com.kwai.sdk.combus.report.EventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how long a login step took, from its begin time to now.
 */
public class LoginCostReporter {
    private static final LoginCostReporter INSTANCE = new LoginCostReporter();

    public static LoginCostReporter getInstance() {
        return INSTANCE;
    }

    public void report(long beginTime, String event) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "login_cost");
        map.put("type", event);
        // Cost is in milliseconds, so beginTime must come from System.currentTimeMillis: a begin
        // taken 1500 ms ago reports 1500.
        map.put("cost", System.currentTimeMillis() - beginTime);
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
    }
}
