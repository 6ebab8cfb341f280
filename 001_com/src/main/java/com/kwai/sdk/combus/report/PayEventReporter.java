/*
 * Builds one map per payment-flow event and sends each one through reportEvent to
 * EventReporter.reportObjectEvent under KWAI_SDK_COMMON_EVENT. The methods are static and
 * stateless. The "event" entry names the step, and the other keys carry codes, order ids or
 * channel data. Only reportStepToPaySdk parses its input, pulling payVersion and providerCode out
 * of a JSON string.
 */
package com.kwai.sdk.combus.report;

import android.text.TextUtils;

import com.kwai.sdk.combus.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayEventReporter {

    /**
     * This is the shared sending path. It is public, so callers can also pass a map they built
     * themselves.
     */
    public static void reportEvent(Map<String, Object> map) {
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
    }

    public static void reportPayCall(int payVersion, int payChannel) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "pay_call");
        map.put("payVersion", payVersion);
        map.put("providerCode", payChannel);
        reportEvent(map);
    }

    public static void reportPayOrder(int errCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "pay_order");
        map.put("code", errCode);
        reportEvent(map);
    }

    public static void reportPayFail(int errCode, String errMsg, String orderNo) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "pay_fail");
        map.put("code", errCode);
        map.put("msg", errMsg);
        map.put("orderId", orderNo);
        reportEvent(map);
    }

    /**
     * 支付识别成功
     */
    public static void reportPaySuccess(String orderNo) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "pay_success");
        // The success event always carries the fixed code 1.
        map.put("code", 1);
        map.put("orderId", orderNo);
        reportEvent(map);
    }

    public static void reportPayCheckLimit(int errCode, boolean showDialog) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "pay_check_limit");
        // "type" is "alert" when a dialog was shown, otherwise an empty string rather than a
        // missing key.
        map.put("type", showDialog ? "alert" : "");
        map.put("code", errCode);
        reportEvent(map);
    }

    public static void reportPayChildForbid(int buttonType) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "pay_child_forbid");
        // buttonType 0 maps to "show"; any other value, for example 1 or 2, maps to "click".
        map.put("type", buttonType == 0 ? "show" : "click");
        reportEvent(map);
    }

    public static void reportCancelPay(int payType) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "click_cancel_pay");
        map.put("type", payType);
        reportEvent(map);
    }

    public static void reportClickPay(String payMode, String couponId) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "click_pay");
        map.put("pay_mode", payMode);
        map.put("couponId", couponId);
        reportEvent(map);
    }

    public static void reportStepToPaySdk(String channelPayParam) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "step_to_pay_sdk");
        // A null or empty parameter sends nothing at all, not even the bare event.
        if (!TextUtils.isEmpty(channelPayParam)) {
            try {
                JSONObject jsonObject = new JSONObject(channelPayParam);
                // JSONObject.get throws JSONException when a key is missing. If payVersion is
                // present but providerCode is absent, the map keeps payVersion alone.
                map.put("payVersion", jsonObject.get("payVersion"));
                map.put("providerCode", jsonObject.get("providerCode"));
            } catch (JSONException e) {
                Logger.error("NeoStatics", "parse channelPayParam failed : " + e.getMessage());
            } finally {
                // The finally block sends whatever the map holds, so a string that is not valid
                // JSON still yields an event with only "event" in it.
                reportEvent(map);
            }
        }
    }
    
}
