/*
 * Builds parameter maps for login and payment analytics events and hands them to ReporterManager
 * under fixed event names. Login and pay events carry a traceId from TraceIdManager.
 * reportClickLogin starts a new login trace and reportGamePay starts a new pay trace. The other
 * login and pay reporters read back whichever id was generated last, or an empty string if none
 * was. Methods that take a caller map write traceId, and sometimes type, into that same map, not
 * into a copy.
 */
package com.kwai.sdk.combus.report;

import android.text.TextUtils;

import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {


    public static void reportPay(Map<String, String> params, int type) {

        // A null map is replaced so type can be written. The pay traceId added below is the one
        // from the last reportGamePay, or empty if there was none.
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("type", String.valueOf(type));

        if (params == null || params.size() <= 0) {

            params = new HashMap<>();

            params.put("traceId", TraceIdManager.getInstance().getPayTraceId());

        } else {

            params.put("traceId", TraceIdManager.getInstance().getPayTraceId());

        }
        ReporterManager.getInstance().report("allin_sdk_pay", params);
    }

    public static void reportLogin(Map<String, String> params) {
        // A null or empty map is replaced by a new one; a non-empty caller map gets traceId
        // written into it in place.
        if (params == null || params.size() <= 0) {
            params = new HashMap<>();
            params.put("traceId", TraceIdManager.getInstance().getLoginTraceId());
        } else {
            params.put("traceId", TraceIdManager.getInstance().getLoginTraceId());
        }

        ReporterManager.getInstance().report("allin_sdk_login", params);
    }

    /**
     * 点击了登录
     */
    public static void reportClickLogin() {
        Map<String, String> params = new HashMap<>(2);
        // Each login click starts a new trace; later login reports reuse this id until the next
        // click.
        params.put("traceId", TraceIdManager.getInstance().generateLoginTraceId());
        // The no-argument form always reports loginType 0.
        params.put("loginType", "0");
        ReporterManager.getInstance().report("allin_sdk_click_login", params);
    }

    /**
     * 点击了登录
     */
    public static void reportClickLogin(int loginType) {
        Map<String, String> params = new HashMap<>(2);
        params.put("traceId", TraceIdManager.getInstance().generateLoginTraceId());
        params.put("loginType", String.valueOf(loginType));
        ReporterManager.getInstance().report("allin_sdk_click_login", params);
    }



    /**
     * 游戏调支付
     */
    public static void reportGamePay(KwaiPayInfo payInfo, int type) {
        Map<String, String> params = new HashMap<>();
        // Starts a new pay trace that reportPay, reportPayStart, reportPreparePayResult and
        // reportPayEvent read afterwards.
        params.put("traceId", TraceIdManager.getInstance().generatePayTraceId());
        // Without payInfo only traceId is sent, and type is skipped as well.
        if (payInfo != null) {
            // A null or empty order or product id is sent as an empty string.
            params.put("thirdPartyTradeNo", TextUtils.isEmpty(payInfo.orderId) ? "" : payInfo.orderId);
            params.put("productId", TextUtils.isEmpty(payInfo.productId) ? "" : payInfo.productId);
            params.put("type", String.valueOf(type));
        }
        ReporterManager.getInstance().report("game_call_allin_pay_func", params);
    }

    /**
     * 允许外部传入 Map 直接上报
     */
    public static void reportEventNoTrace(String eventName, Map<String, String> params) {
        // No traceId is added here; a null map is sent as an empty map.
        if (params == null) {
            params = new HashMap<>();
        }
        ReporterManager.getInstance().report(eventName, params);
    }


    /**
     * 支付启动事件
     */
    public static void reportPayStart(int payType) {
        Map<String, String> params = new HashMap<>();
        params.put("pay_model", "client");
        params.put("type", String.valueOf(payType));
        params.put("traceId", TraceIdManager.getInstance().getPayTraceId());
        ReporterManager.getInstance().report("allin_sdk_pay_start", params);
    }

    /**
     * prepare 支付结果
     */
    public static void reportPreparePayResult(int result, String errorMsg, String outTradeNo, int payType) {
        Map<String, String> params = new HashMap<>();
        params.put("result", result + "");
        // Example: result NETWORK_ERROR with an empty errorMsg sends "network error".
        params.put("errorMsg", getErrorMessage(result, errorMsg));
        // A null outTradeNo becomes the text "null" through string concatenation.
        params.put("outTradeNo", outTradeNo + "");
        params.put("type", String.valueOf(payType));
        params.put("traceId", TraceIdManager.getInstance().getPayTraceId());
        ReporterManager.getInstance().report("allin_sdk_prepare_pay_result", params);
    }

    /**
     * Supplies a default text only for NETWORK_ERROR, SDK_ERROR and NOT_LOGIN, and only when the
     * given message is null or empty. Otherwise the message is returned unchanged, which is null
     * for any other code given a null message.
     */
    private static String getErrorMessage(int result, String errorMessage) {
        if (result == KwaiErrorCode.NETWORK_ERROR) {
            if (TextUtils.isEmpty(errorMessage)) {
                return "network error";
            }
        }
        if (result == KwaiErrorCode.SDK_ERROR) {
            if (TextUtils.isEmpty(errorMessage)) {
                return "sdk 内部错误";
            }
        }
        if (result == KwaiErrorCode.NOT_LOGIN) {
            if (TextUtils.isEmpty(errorMessage)) {
                return "未登录";
            }
        }
        return errorMessage;
    }


    /**
     * 登录事件
     */
    public static void reportLoginEvent(String eventName, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();

        }
        params.put("traceId", TraceIdManager.getInstance().getLoginTraceId());
        ReporterManager.getInstance().report(eventName, params);
    }

    /**
     * 支付事件
     */
    public static void reportPayEvent(String eventName, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();

        }
        params.put("traceId", TraceIdManager.getInstance().getPayTraceId());
        ReporterManager.getInstance().report(eventName, params);
    }

    /**
     * 只上报事件名
     */
    public static void reportEvent(String eventName) {
        // Passes a null map straight through, unlike reportEventNoTrace, which substitutes an
        // empty one.
        ReporterManager.getInstance().report(eventName, null);
    }

    public static void reportObjectEvent(String eventName ,Map<String , Object > map){
        // Object-valued maps go through reportCustom rather than report, and get no traceId.
        ReporterManager.getInstance().reportCustom(eventName , map);
    }

    public static void reportCommonEvent(Map<String , Object > map){
        reportObjectEvent("KWAI_SDK_COMMON_EVENT" , map);
    }

    public static void flush() {
        // Only delegates to reportActive; stored trace ids are left as they are.
        ReporterManager.getInstance().reportActive();
    }


}
