/*
 * Robolectric tests for event reporting through EventReporter, LoginEventReporter,
 * PayEventReporter, ReporterManager and TraceIdManager. Each test begins from ReportTestBase's
 * reset state and usually calls start() to agree to privacy and initialise. The tests then read
 * the resulting entries in b_2.sent through names() and sent(i). The checks cover fields added to
 * reports, reports held until agreement and init, trace id generation, source handling and
 * dropping of empty custom reports.
 */
package com.kwai.sdk.combus.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.kwai.component.kanas.LogType;
import com.kwai.component.kanas.b_2;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.combus.util.DeviceUtil;
import com.kwai.sdk.subbus.account.AccountManager;
import com.kwai.sdk.subbus.account.login.AccountInfo;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventReportTest extends ReportTestBase {

    @Test
    public void eventReportsAreEnrichedAndSent() throws Exception {
        start();
        EventReporter.reportGamePay(new KwaiPayInfo("o1", "gem"), 2);
        LoginEventReporter.reportLoginFail(103, "oauth");
        PayEventReporter.reportPaySuccess("o1");

        assertEquals("game_call_allin_pay_func KWAI_SDK_COMMON_EVENT KWAI_SDK_COMMON_EVENT", names());
        Bundle pay = sent(0);
        // Pay fields come from the pay info and the type argument 2, while allin_sdk_version and
        // oaid echo settings.
        assertEquals("o1 gem 2 3.0 oaid-1", pay.getString("thirdPartyTradeNo") + " " + pay.getString("productId")
                + " " + pay.getString("type") + " " + pay.getString("allin_sdk_version") + " " + pay.getString("oaid"));
        assertEquals(DeviceUtil.getDeviceId(app), pay.getString("device_id"));
        // With these settings the bundle carries no distribution-channels key.
        assertFalse(pay.containsKey("distribution-channels"));
        // Common events carry their fields as a JSON string under "value".
        JSONObject fail = new JSONObject(sent(1).getString("value"));
        // The login failure yields code 103 with the message checked here, and refer_event is the
        // passed login type.
        assertEquals("login_fail oauth 103 未登录", fail.get("event") + " " + fail.get("refer_event") + " "
                + fail.get("code") + " " + fail.get("msg"));
        assertEquals("app_1 Game com.kwai.sdk 1.0.0", fail.get("app_id") + " " + fail.get("app_name") + " "
                + fail.get("app_pkg") + " " + fail.get("channel_sdk_version"));
        // The pay success entry has LogType.CUSTOM and code 1 in its JSON.
        assertEquals(LogType.CUSTOM, b_2.sent.get(2).f());
        assertEquals(1, new JSONObject(sent(2).getString("value")).getInt("code"));
    }

    @Test
    public void reportsWaitForPrivacyAndInitThenHeldOnesGoFirst() {
        // Event a is reported before agreement and event b after agreement but before init.
        // Neither is sent until init, and then both go out in call order.
        EventReporter.reportEvent("a");
        agreePrivacy();
        EventReporter.reportEvent("b");
        assertTrue(b_2.sent.isEmpty());
        InitManager.init(app, settings);
        assertEquals("a b", names());

        // With init done but agreement cleared, c is held. After agreement returns, the next
        // report sends the held c before d.
        app.getSharedPreferences("all_config_channel", 0).edit().clear().commit();
        EventReporter.reportEvent("c");
        agreePrivacy();
        EventReporter.reportEvent("d");
        assertEquals("a b c d", names());
    }

    @Test
    public void traceIdsAreEmptyUntilGenerated() {
        start();
        TraceIdManager ids = TraceIdManager.getInstance();
        // Both trace ids start empty, so their concatenation is empty.
        assertEquals("", ids.getLoginTraceId() + ids.getPayTraceId());
        String login = ids.generateLoginTraceId();
        String pay = ids.generatePayTraceId();
        String device = DeviceUtil.getDeviceId(app);
        // A login id is the device id, an underscore and digits; a pay id adds a PAY_ prefix to
        // the same form.
        assertTrue(login.matches(device + "_\\d+"));
        assertTrue(pay.matches("PAY_" + device + "_\\d+"));
        assertEquals(login + pay, ids.getLoginTraceId() + ids.getPayTraceId());
        EventReporter.reportPayStart(3);
        // reportPayStart attaches the current pay trace id.
        assertEquals(pay, sent(0).getString("traceId"));
    }

    @Test
    public void reportWithSourceFillsMissingTraceIdsAndAttachesSource() {
        start();
        Map<String, String> given = new HashMap<>();
        given.put("traceId", "t1");
        Map<String, String> empty = new HashMap<>();
        empty.put("traceId", "");
        Map<String, String> nullId = new HashMap<>();
        nullId.put("traceId", null);
        ReporterManager manager = ReporterManager.getInstance();
        // A given id is kept. An empty, null or missing id, or a null map, gets a generated id
        // that starts with the device id and an underscore.
        manager.reportWithSource("e", given, "shop");
        manager.reportWithSource("e", empty, "");
        manager.reportWithSource("e", nullId, null);
        manager.reportWithSource("e", null, null);

        assertEquals("t1", sent(0).getString("traceId"));
        assertEquals("shop", b_2.sent.get(0).source());
        // An empty source is stored as null, just like a null one.
        assertEquals(null, b_2.sent.get(1).source());
        String device = DeviceUtil.getDeviceId(app);
        for (int i = 1; i < 4; i++) {
            assertTrue(sent(i).getString("traceId").startsWith(device + "_"));
        }
    }

    @Test
    public void customReportsDropEmptyNameOrMapAndMergeAccount() throws Exception {
        start();
        // An empty name, an empty map or a null map each sends nothing.
        ReporterManager.getInstance().reportCustom("", Collections.singletonMap("k", "v"));
        ReporterManager.getInstance().reportCustom("x", new HashMap<>());
        ReporterManager.getInstance().reportCustom("x", null);
        assertTrue(b_2.sent.isEmpty());

        // settings is the same Properties object passed to init, so a global_id set after start()
        // still appears as gid, while guid comes from the current account.
        settings.setProperty("global_id", "g9");
        AccountManager.getInstance().setCurrentAccount(new AccountInfo("u1", "r1", 1, "guid-1"));
        EventReporter.reportCommonEvent(Collections.singletonMap("event", "x"));
        // Clears the account so it does not carry into later tests in the same sandbox.
        AccountManager.getInstance().setCurrentAccount(null);
        JSONObject json = new JSONObject(sent(0).getString("value"));
        assertEquals("x g9 guid-1", json.get("event") + " " + json.get("gid") + " " + json.get("guid"));
        assertNotEquals("", json.getString("device_id"));
    }
}
