/*
 * Builds one map per login-flow event and sends it through EventReporter.reportObjectEvent under
 * the single name KWAI_SDK_COMMON_EVENT. The map's "event" entry is what tells the events apart.
 * Every method is static and keeps no state, so calls can come in any order. The timed events
 * (refresh, oauth, phone, tourist) first send their map and then hand the caller's beginTime and
 * the event name to LoginCostReporter.
 */
package com.kwai.sdk.combus.report;

import android.text.TextUtils;

import com.kwai.sdk.base.KwaiErrorCode;
import com.kwai.sdk.subbus.account.login.LoginCostReporter;
import com.kwai.sdk.subbus.account.login.LoginHelper;

import java.util.HashMap;
import java.util.Map;

public final class LoginEventReporter {

    public static void reportLoginFail(int errCode, String referEvent) {
        Map<String, Object > map = new HashMap<>();
        map.put("event", "login_fail");
        map.put("refer_event", referEvent);
        map.put("code", errCode);
        // The message text is looked up from the same code through KwaiErrorCode, with an empty
        // string as the second argument, so the event carries text beside the numeric code.
        map.put("msg", KwaiErrorCode.getErrorMsg(errCode, ""));
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
    }

    public static void reportLoginSuccess(String referEvent) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "login_succ");
        // The success event stores the caller's value under "type", while the fail event stores it
        // under "refer_event", so readers must use different keys for the same kind of value.
        map.put("type", referEvent);
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
    }

    public static void reportLoginCall(boolean isH5) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "login_call");
        // The flag is sent as the string "1" or "0", not as a boolean.
        map.put("type", isH5 ? "1" : "0");
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
    }

    public static void reportLoginRefresh(long beginTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "login_refresh");
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
        // The common event is sent before the cost report, and both use the same event name.
        LoginCostReporter.getInstance().report(beginTime, "login_refresh");
    }

    public static void reportLoginOauth(long beginTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "login_oauth");
        // Concatenating with "" turns the oauth mode into its string form before it is stored
        // under "ext".
        map.put("ext", LoginHelper.getOauthMode() + "");
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
        LoginCostReporter.getInstance().report(beginTime, "login_oauth");
    }

    public static void reportLoginPhone(long beginTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "login_phone");
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
        LoginCostReporter.getInstance().report(beginTime, "login_phone");
    }

    public static void reportLoginTourist(long beginTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "login_tourist");
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
        LoginCostReporter.getInstance().report(beginTime, "login_tourist");
    }

    public static void reportLoginOauthRequest(boolean isInstalled, String deviceId) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "login_oauth_req");
        map.put("type", isInstalled ? "app" : "h5");
        // A null or empty device id leaves the "ext" key out entirely rather than storing an empty
        // value.
        if (!TextUtils.isEmpty(deviceId)) {
            map.put("ext", deviceId);
        }
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
    }

    public static void reportLoginOauthResult(boolean isInstalled, int errType, String deviceId) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "login_oauth_ret");
        map.put("type", isInstalled ? "app" : "h5");
        // The error type is stored under "code" as an int, the same key the fail event uses for
        // error codes.
        map.put("code", errType);
        if (!TextUtils.isEmpty(deviceId)) {
            map.put("ext", deviceId);
        }
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
    }

    public static void reportLoginViewOnly(String type) {
        // Passes a null ext, which the emptiness check in reportLoginView drops, so only "event"
        // and "type" are sent.
        reportLoginView(type, null);
    }

    public static void reportLoginView(String type, String ext) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "login_view");
        map.put("type", type);
        if (!TextUtils.isEmpty(ext)) {
            map.put("ext", ext);
        }
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
    }

    public static void reportLoginRetCheck(String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "login_ret_check");
        map.put("type", type);
        EventReporter.reportObjectEvent("KWAI_SDK_COMMON_EVENT", map);
    }
}
