// Stand-in for the channel SDK: the settings and services the host gives it at init.
package com.kwai.opensdk.common.globalconfig;

import java.util.Collection;
import java.util.Map;

public interface GlobalConfigListener {
    boolean isUE4Engine();

    boolean isCertForce();

    boolean isCertRequired();

    boolean needFollowing();

    Collection<String> getTempScope();

    boolean needAntiAddiction();

    String getAllInSDKVersion();

    void onGetAdultResult(int result);

    boolean isTestEnv();

    String getDeviceId();

    void onStatistics(String event, Map<String, String> map);

    JSBridgeProxy getJsBridgeProxy();

    HttpProxy getHttpProxy();
}
