// Stand-in for the analytics SDK: its start configuration.
package com.kwai.kanas.interfaces;

import android.content.Context;
import android.provider.Settings;

import java.util.List;

public class KanasConfig {
    public String productName, clientId, channel, deviceId;
    public int product, platform, maxRetryCount;
    public List<String> hosts;
    public boolean debugMode, encryptLog, monitorJavaCrash, monitorNativeCrash, autoLaunchEvent;
    public long logReportIntervalMs, failedLogRetentionTimeMs;
    public float apiSuccessSampleRatio;
    public KanasAgent agent;

    public String deviceId() {
        return deviceId;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final KanasConfig config = new KanasConfig();

        Builder(Context context) {
            config.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        public Builder productName(String value) { config.productName = value; return this; }
        public Builder product(int value) { config.product = value; return this; }
        public Builder hosts(List<String> value) { config.hosts = value; return this; }
        public Builder clientId(String value) { config.clientId = value; return this; }
        public Builder platform(int value) { config.platform = value; return this; }
        public Builder channel(String value) { config.channel = value; return this; }
        public Builder debugMode(boolean value) { config.debugMode = value; return this; }
        public Builder logReportIntervalMs(long value) { config.logReportIntervalMs = value; return this; }
        public Builder encryptLog(boolean value) { config.encryptLog = value; return this; }
        public Builder maxRetryCount(int value) { config.maxRetryCount = value; return this; }
        public Builder failedLogRetentionTimeMs(long value) { config.failedLogRetentionTimeMs = value; return this; }
        public Builder monitorJavaCrash(boolean value) { config.monitorJavaCrash = value; return this; }
        public Builder monitorNativeCrash(boolean value) { config.monitorNativeCrash = value; return this; }
        public Builder apiSuccessSampleRatio(float value) { config.apiSuccessSampleRatio = value; return this; }
        public Builder autoLaunchEvent(boolean value) { config.autoLaunchEvent = value; return this; }
        public Builder agent(KanasAgent value) { config.agent = value; return this; }

        public KanasConfig build() {
            return config;
        }
    }
}
