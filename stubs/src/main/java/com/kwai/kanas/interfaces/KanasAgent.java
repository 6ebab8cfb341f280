// Stand-in for the analytics SDK: what the app supplies on each report.
package com.kwai.kanas.interfaces;

import com.kwai.kanas.location.Location;

import java.util.Map;

public interface KanasAgent {
    String token();

    String userId();

    String sid();

    Location location();

    Map<String, String> abTestConfig();
}
