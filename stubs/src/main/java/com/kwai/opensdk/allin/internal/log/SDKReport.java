// Stand-in for the all-in host: its event report; keeps what it is sent (in memory and the log).
package com.kwai.opensdk.allin.internal.log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDKReport {
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public static void report(String event, Map<String, String> params) {
        sent.add(event + " " + params);
        Flog.d("SDKReport", event + " " + params);
    }
}
