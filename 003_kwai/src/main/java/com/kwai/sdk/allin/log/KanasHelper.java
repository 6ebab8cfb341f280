/*
 * Reads kanas.properties from assets, builds a KanasConfig with defaults for every missing key,
 * and starts Kanas with the ConfigKanas agent. It then turns each LogData into a page, task,
 * element or launch event and turns throwables into single-line exception events. reportData reads
 * Kanas.get().getConfig() on its first call, so it expects init to have started Kanas already. The
 * only mutable state is the isFirst flag.
 */
package com.kwai.sdk.allin.log;

import android.app.Application;

import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.Task;
import com.kwai.opensdk.allin.client.enums.LogType;
import com.kwai.opensdk.allin.client.model.LogData;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.utils.AllInSdkUtil;
import com.kwai.opensdk.allin.internal.utils.NoneUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class KanasHelper {

    /**
     * Kanas 配置文件
     */
    private static final String PROPERTIES_FILENAME = "kanas.properties";

    /**
     * These are the keys looked up in the asset file; init reads each through Properties with a
     * default value.
     */
    private static final String KEY_PRODUCT = "key_product";
    private static final String KEY_PRODUCT_NAME = "key_product_name";
    private static final String KEY_HOSTS = "key_hosts";
    private static final String KEY_CLIENT_ID = "key_client_id";
    private static final String KEY_PLATFORM = "key_platform";
    private static final String KEY_CHANNEL = "key_channel";
    private static final String KEY_AGENT = "key_agent";
    private static final String KEY_DEBUG_MODE = "key_debug_mode";
    private static final String KEY_LOG_REPORT_INTERVAL_MS = "key_log_report_interval_ms";
    private static final String KEY_ENCRYPT_LOG = "key_encrypt_log";
    private static final String KEY_MAX_RETRY_COUNT = "key_max_retry_count";
    private static final String KEY_FAILED_LOG_RETENTION_TIME_MS = "key_failed_log_retention_time_ms";
    private static final String KEY_MONITOR_JAVA_CRASH = "key_monitor_java_crash";
    private static final String KEY_MONITOR_NATIVE_CRASH = "key_monitor_native_crash";
    private static final String KEY_API_SUCCESS_SAMPLE_RATIO = "key_api_success_sample_ratio";
    private static final String KEY_AUTO_LAUNCH_EVENT = "key_auto_launch_event";
    private static final String KEY_APP_DISK_USAGE_ADDITIONAL_DIRS = "key_app_disk_usage_additional_dirs";

    /**
     * 手动埋点时，页面配置
     * 关闭自动上报页面 请调用Kanas.disableAutoPageView()
     */
    public static void disableAutoPageView() {
        Kanas.get().disableAutoPageView();
    }

    public static void ApiTest() {
    }

    /**
     * Makes the device id get logged once, on the first reportData call.
     */
    private static boolean isFirst = true;

    /**
     * log入口
     */
    public static void reportData(LogData kanasData) {
        if (isFirst) {
            Flog.d("Kanas", "初始化完成：" + Kanas.get().getConfig().deviceId());
            isFirst = false;
        }
        // A type matching none of the four branches, including null, is dropped without any event.
        LogType type = kanasData.getKanasType();
        if (type == LogType.Element) {
            sendElement(kanasData);
        } else if (type == LogType.TASK) {
            sendTask(kanasData);
        } else if (type == LogType.PAGE) {
            sendPage(kanasData);
        } else if (type == LogType.LAUNCH) {
            sendLaunch(kanasData);
        }
    }

    private static void sendPage(LogData kanasData) {
        // Pages replace the current page rather than adding an event; createDuration is filled
        // from getCreateTime.
        Page.Builder build = Page.builder();
        build.actionType(kanasData.getActionType())
                .name(kanasData.getName())
                .status(kanasData.getStatus())
                .createDuration(kanasData.getCreateTime())
                .params(kanasData.getParams())
                .details(kanasData.getDetails());
        Kanas.get().setCurrentPage(build.build());
    }

    private static void sendTask(LogData kanasData) {
        Task.Builder build = Task.builder();
        build.action(kanasData.getAction())
                .details(kanasData.getDetails())
                .realtime(kanasData.isRealTime())
                .params(kanasData.getParams())
                .operationType(kanasData.getOperationType())
                .sessionId(kanasData.getSessionId())
                .status(kanasData.getStatus())
                .type(kanasData.getType());
        Kanas.get().addTaskEvent(build.build());
    }

    private static void sendElement(LogData kanasData) {
        Element.Builder build = Element.builder();
        build.action(kanasData.getAction())
                .details(kanasData.getDetails())
                .realtime(kanasData.isRealTime())
                .params(kanasData.getParams());
        Kanas.get().addElementShowEvent(build.build());
    }

    private static void sendLaunch(LogData kanasData) {
        // LaunchEvent is a nano protobuf, so its fields are set directly instead of through a
        // builder.
        ClientStat.LaunchEvent event = new ClientStat.LaunchEvent();
        event.detail = kanasData.getDetails();
        event.mode = kanasData.getMode();
        event.source = kanasData.getSource();
        Kanas.get().addAppLaunchEvent(event);
    }

    /**
     * 初始化入口
     */
    public static void init(Application application, String channel) {
        // The asset is read through GlobalData's context, not the application argument; a null map
        // becomes empty so every key falls back to its default.
        Map<String, String> map = AllInSdkUtil.getAssetConfigLines(GlobalData.getContext(), PROPERTIES_FILENAME);
        if (map == null) {
            map = new HashMap<>();
            Flog.d("klog", "未发现配置文件：" + PROPERTIES_FILENAME);
        }
        // The lines are copied into Properties so that getProperty(key, default) can supply
        // fallbacks.
        Properties pt = new Properties();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            pt.setProperty(entry.getKey(), entry.getValue());
        }
        String productName = pt.getProperty(KEY_PRODUCT_NAME, "");
        // An absent key gives the two built-in hosts; for example "a,b" gives ["a","b"].
        String[] hosts = createHost(pt.getProperty(KEY_HOSTS));
        String clientId = pt.getProperty(KEY_CLIENT_ID, "");
        // A non-numeric value throws NumberFormatException out of init; the -1 default means "not
        // configured".
        int platform = Integer.valueOf(pt.getProperty(KEY_PLATFORM, "-1"));
        // 未配置平台时，按设备类型判断（2 平板，1 手机）
        if (platform == -1) {
            platform = AllInSdkUtil.isPad(application) ? 2 : 1;
        }

        // The file's channel overrides the argument; for example, no key and a null argument give
        // "ks".
        channel = pt.getProperty(KEY_CHANNEL, channel);
        if (!NoneUtil.isValidString(channel)) {
            channel = "ks";
        }

        KanasConfig.Builder builder = KanasConfig.builder(application);
        // 第一优先级，用配置文件里面的productName
        if (NoneUtil.isValidString(productName)) {
            builder.productName(productName);
        }
        // 第二优先级，用配置文件里面的product数字id
        else {
            // Parsed only when no product name is configured; absent or "0" falls through to the
            // kwai_app_id manifest value.
            int product = Integer.valueOf(pt.getProperty(KEY_PRODUCT, "0"));
            if (product != 0) {
                builder.product(product);
            }
            // 第三优先级，用默认值，默认值从manifest里面取
            else {
                builder.productName(GlobalData.getPropertieByKey("kwai_app_id", ""));
            }
        }
        builder.hosts(Arrays.asList(hosts));
        if (NoneUtil.isValidString(clientId)) {
            builder.clientId(clientId);
        }
        if (-1 != platform) {
            builder.platform(platform);
        }
        if (NoneUtil.isValidString(channel)) {
            builder.channel(channel);
        }

        // Boolean.valueOf yields true only for "true" in any case, so "yes" or "1" means false.
        boolean debugMode = Boolean.valueOf(pt.getProperty(KEY_DEBUG_MODE, "false"));
        // 批量写入指标
        long logRepIntervalMs = Long.parseLong(pt.getProperty(KEY_LOG_REPORT_INTERVAL_MS, "120000"));
        // 指标加密/解密
        boolean encryptLog = Boolean.valueOf(pt.getProperty(KEY_ENCRYPT_LOG, "true"));
        // 失败日志的保留时间
        long failedLogRetentionTimeMs = Long.parseLong(pt.getProperty(KEY_FAILED_LOG_RETENTION_TIME_MS, "86400000"));
        // 最大重试次数
        int maxRetryCount = Integer.parseInt(pt.getProperty(KEY_MAX_RETRY_COUNT, "20"));
        boolean monitorJavaCrash = Boolean.valueOf(pt.getProperty(KEY_MONITOR_JAVA_CRASH, "true"));
        boolean monitorNativeCrash = Boolean.valueOf(pt.getProperty(KEY_MONITOR_NATIVE_CRASH, "true"));
        // API相关样本率
        float apiSuccessSampleRatio = Float.parseFloat(pt.getProperty(KEY_API_SUCCESS_SAMPLE_RATIO, "0.01F"));
        boolean autoLaunchEvent = Boolean.valueOf(pt.getProperty(KEY_AUTO_LAUNCH_EVENT, "true"));
        builder.debugMode(debugMode)
                .logReportIntervalMs(logRepIntervalMs)
                .encryptLog(encryptLog)
                .maxRetryCount(maxRetryCount)
                .failedLogRetentionTimeMs(failedLogRetentionTimeMs)
                .monitorJavaCrash(monitorJavaCrash)
                .monitorNativeCrash(monitorNativeCrash)
                .apiSuccessSampleRatio(apiSuccessSampleRatio)
                .autoLaunchEvent(autoLaunchEvent)
                .agent(ConfigKanas.getAgent());
        // Starts Kanas with the finished config; this is the call reportData relies on having
        // happened.
        Kanas.get().startWithConfig(application, builder.build());
    }

    private static String[] createHost(String property) {
        if (property != null) {
            // Values are split on commas without trimming, so "a, b" keeps the space in " b".
            return property.split(",");
        }
        return new String[]{"ulog-sdk.primary.example", "ulog-sdk.backup.example"};
    }

    public static void unCaughtException(Thread thread, Throwable exception) {
        // Only the throwable's trace is recorded; the thread argument is not passed on.
        Kanas.get().addExceptionEvent(getCrashDetails(exception), 1);
    }

    private static String getCrashDetails(Throwable e) {
        // A null throwable still produces an event, with empty details.
        if (e == null) {
            return "";
        }
        StringWriter stringWriter = null;
        try {
            stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            // Newlines and tabs become '#' so the trace fits on one line; for example "X\n\tat
            // a()" becomes "X##at a()".
            return stringWriter.toString().replace('\n', '#').replace('\t', '#');
        } finally {
            // The writer is closed in finally even when printing fails; an IOException from close
            // is only printed.
            if (stringWriter != null) {
                try {
                    stringWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
