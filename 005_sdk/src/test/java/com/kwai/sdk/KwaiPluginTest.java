/*
 * Tests the channel plugin (KwaiSDK, KwaiUser, KwaiPay) as the all-in host sees it. setUp
 * registers the lifecycle manager, sets the global context and app id, and installs user and pay
 * listeners that append lines to seen before initSDK runs. It then resets the API's login and
 * live-listener state and starts a resumed activity that carries the floating view. answer plays
 * the channel app returning an intent to handleResponse, and the assertions read the newest line
 * of seen or the float's visibility. Static flags such as isFloatClosed outlive a test, so setUp
 * resets them through reflection.
 */
package com.kwai.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.kwai.opensdk.ILiveListener;
import com.kwai.opensdk.KwaiAPI;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.enums.UserType;
import com.kwai.opensdk.allin.client.listener.AllInPayListener;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.model.PayModel;
import com.kwai.opensdk.allin.client.model.PayResultModel;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.SDKReport;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.internal.plugins.AllInUser;
import com.kwai.opensdk.allin.internal.server.AllInServer;
import com.kwai.opensdk.live.LiveInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KwaiPluginTest {
    /**
     * biz_content is itself a JSON string inside the order; the other fields are the ones pay
     * checks for.
     */
    private static final String ORDER = "{\"biz_content\":\"{}\",\"merchant_id\":\"m1\",\"timestamp\":\"12345\","
            + "\"sign\":\"s\",\"version\":\"1\",\"format\":\"json\"}";
    /**
     * The logout callback can arrive while the test thread is polling, so the list tolerates
     * concurrent adds and reads.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private KwaiAPI api;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Activity pause and resume reach the plugin only through this registration, which is what
        // makes the float follow the lifecycle.
        app.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        GlobalData.setContext(app);
        // Cleared so the fallback test starts with no main activity.
        GlobalData.setMainActivity(null);
        GlobalData.getProperties().setProperty("kwai_app_id", "app1");
        // closeFloat sets this static flag; without the reset, one test's close would keep the
        // float hidden in every later test.
        Field close = KwaiSDK.class.getDeclaredField("isFloatClosed");
        close.setAccessible(true);
        close.set(null, false);
        AllInUser.getInstance().setListener(new AllInUserListener() {
            public void onLogin(String channel, String info, boolean switched, boolean refresh, boolean auto) {
                seen.add("login " + channel + " " + info + " " + switched);
            }
            public void onLoginFail(boolean refresh, boolean auto, int code, String msg) {
                seen.add("fail " + code + " " + msg);
            }
            public void onLogout() {
                seen.add("logout");
            }
            public void onError(int code, String msg) {
                seen.add("error " + code + " " + msg);
            }
        });
        AllInServer.getInstance().setPayListener(new AllInPayListener() {
            public void onPayCheck(String channel, String info, PayResultModel result) {
                seen.add("check " + channel + " " + info);
            }
            public void onPayFail(int code, String msg) {
                seen.add("payFail " + code + " " + msg);
            }
        });
        new KwaiSDK().initSDK(app);
        api = (KwaiAPI) KwaiAPIFactory.createKwaiAPI();
        // logoff and a null live listener clear the login and live state a previous test left on
        // the shared API object.
        api.logoff();
        api.registerLiveListener(null);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /**
     * With a game id the intent carries a token and signature as a success; otherwise it carries
     * the error code with message "x". The receiving activity is only built, never set up.
     */
    private void answer(String gameId, int errorCode) {
        Intent intent = new Intent();
        if (gameId != null) {
            intent.putExtra("game_id", gameId).putExtra("game_token", "t-" + gameId).putExtra("token_sign", "sig");
        } else {
            intent.putExtra("error_code", errorCode).putExtra("error_msg", "x");
        }
        api.handleResponse(intent, Robolectric.buildActivity(Activity.class).get());
    }

    private int floatVisibility() {
        // Finds the floating view by tag under the content view; this throws if the view was never
        // added.
        return activity.findViewById(android.R.id.content).findViewWithTag(KwaiAPI.FLOAT_TAG).getVisibility();
    }

    private String last() {
        // Throws on an empty list, so use it only after a callback is known to have fired.
        return seen.get(seen.size() - 1);
    }

    @Test
    public void initReadsPropertiesAndFloatFollowsLifecycleUntilClosed() throws Exception {
        // Clears the static sApi so this test starts without the API created in setUp. A visitor
        // login is then refused with -2.
        Field api = KwaiSDK.class.getDeclaredField("sApi");
        api.setAccessible(true);
        api.set(null, null);
        assertEquals("1.0.0", new KwaiSDK().getVersion());
        assertEquals("ks", new KwaiSDK().getChannel());
        assertEquals("app1", KwaiAPIFactory.getAppId());
        new KwaiUser().login(null, UserType.Login.VISITOR, false);
        assertEquals("fail -2 visitor login not allowed", last());
        // The float appears with setup's resume, hides on pause and returns on resume. hideFloat
        // hides it, and after closeFloat a lifecycle resume no longer brings it back.
        assertEquals(View.VISIBLE, floatVisibility());
        controller.pause();
        assertEquals(View.GONE, floatVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, floatVisibility());
        new KwaiUser().hideFloat(activity);
        assertEquals(View.GONE, floatVisibility());
        new KwaiUser().showFloat(activity);
        new KwaiUser().closeFloat();
        assertEquals(View.GONE, floatVisibility());
        controller.pause().resume();
        assertEquals(View.GONE, floatVisibility());
    }

    @Test
    public void loginReachesServerThenSwitchAndFailureAreMapped() {
        // A successful login shows the float again even after hideFloat.
        new KwaiUser().hideFloat(activity);
        new KwaiUser().login();
        answer("g1", 0);
        // The info is the answer's three values plus result 1; switched is false for the first
        // login.
        assertEquals("login ks {\"game_id\":\"g1\",\"game_token\":\"t-g1\",\"token_sign\":\"sig\",\"result\":1} false", last());
        assertEquals(View.VISIBLE, floatVisibility());
        new KwaiUser().login();
        // A login with a different game id counts as a switch and sends a switchaccount report.
        answer("g2", 0);
        assertTrue(last().endsWith("\"result\":1} true"));
        assertTrue(SDKReport.sent.contains("allin_sdk_switchaccount {result=1}"));
        new KwaiUser().login();
        // Channel error 1001 reaches the host as 1005 with the channel's message.
        answer(null, 1001);
        assertEquals("fail 1005 x", last());
    }

    @Test
    public void loginNeedsAValidActivityAndFallsBackToTheMainOne() {
        // A finished activity makes login fail with 1005. Once a main activity is set, login falls
        // back to it and succeeds.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.finish();
        new KwaiUser().login();
        assertEquals("fail 1005 activity is null", last());
        GlobalData.setMainActivity(main);
        new KwaiUser().login();
        answer("g1", 0);
        assertTrue(last().startsWith("login ks"));
    }

    @Test
    public void loginV2ChannelUsesTheAppOnlyWhenItCanTakeIt() {
        // A CHANNEL login returns true but starts nothing until an activity handles ACTION_AUTH;
        // then it starts an intent with that action. PHONE starts nothing, and none of these calls
        // report to the listener.
        assertTrue(new KwaiUser().login(null, UserType.Login.CHANNEL, false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("app.channel", "Auth"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("app.channel", "Auth"),
                new IntentFilter(KwaiAPI.ACTION_AUTH));
        new KwaiUser().login(null, UserType.Login.CHANNEL, false);
        assertEquals(KwaiAPI.ACTION_AUTH, shadowOf(activity).getNextStartedActivity().getAction());
        new KwaiUser().login(null, UserType.Login.PHONE, false);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(seen.isEmpty());
        // A null login type returns false; a finished activity sends the VISITOR failure through
        // onError, not onLoginFail.
        assertFalse(new KwaiUser().login(null, (UserType.Login) null, false));
        activity.finish();
        new KwaiUser().login(null, UserType.Login.VISITOR, false);
        assertEquals("error 1005 activity is null", last());
    }

    @Test
    public void logoffExitAndBind() throws Exception {
        new KwaiUser().logoff();
        // Logout is reported asynchronously, so this polls up to 100 times 20 ms.
        for (int i = 0; i < 100 && !seen.contains("logout"); i++) {
            Thread.sleep(20);
        }
        assertTrue(seen.contains("logout"));
        answer("g1", 0);
        assertFalse(new KwaiSDK().onExit(null));
        // An answer arriving after onExit still reaches onLogin, and it is not reported as a
        // switch.
        answer("g2", 0);
        assertTrue(last().endsWith("} false"));
        // A bind success reports onLogin with null info. A bind error 5 becomes 2012 with the code
        // joined to the message, and a bind report carries the code and message.
        assertTrue(new KwaiUser().bind());
        answer("g1", 0);
        assertEquals("login ks null false", last());
        new KwaiUser().bind();
        answer(null, 5);
        assertEquals("fail 2012 5x", last());
        assertTrue(SDKReport.sent.contains("allin_sdk_bind {result=5, error_msg=x}"));
    }

    @Test
    public void payIsUnpaidUntilSetPaidAndBadInfoIsRejected() {
        // Before setPaid, a valid order fails with 3002. After setPaid, the check info carries
        // setPaid's two arguments, not the order's merchant_id.
        new KwaiPay().pay(new PayModel(ORDER));
        assertEquals("payFail 3002 not paid", last());
        api.setPaid("sigA", "o1");
        new KwaiPay().pay(new PayModel(ORDER));
        assertEquals("check ks {\"provider\":\"sigA\",\"merchant_id\":\"o1\"}", last());
        // An order missing its fields, or text that is not JSON, fails with 3013 and echoes the
        // order text. A finished activity gives 1005.
        new KwaiPay().pay(new PayModel("{\"biz_content\":\"{}\"}"));
        assertEquals("payFail 3013 orderInfo:{\"biz_content\":\"{}\"}", last());
        new KwaiPay().pay(new PayModel("not json"));
        assertEquals("payFail 3013 orderInfo:not json", last());
        activity.finish();
        new KwaiPay().pay(new PayModel(ORDER));
        assertEquals("payFail 1005 activity error", last());
    }

    @Test
    public void requestLiveWithAndWithoutListener() {
        // With a null listener and no login nothing is recorded. After the g1 login with the
        // matching token the listener gets success. The later call with a null listener and a
        // stale token still reports to that earlier listener, which is why setUp clears it.
        KwaiSDK.requestLive(activity, "g1", "t-g1", null);
        new KwaiUser().login();
        answer("g1", 0);
        KwaiSDK.requestLive(activity, "g1", "t-g1", new ILiveListener() {
            public void onSuccess(LiveInfo info) {
                seen.add("live " + info.gameId);
            }
            public void onFail(int code, String msg) {
                seen.add("liveFail " + code);
            }
        });
        assertEquals("live g1", last());
        KwaiSDK.requestLive(activity, "g1", "old", null);
        assertEquals("liveFail -1", last());
    }

    @Test
    public void errorMapsAndMethodLists() {
        // Codes with no pay mapping, such as 1003, pass through unchanged. Pay names are matched
        // by case, so "cancel" falls to 3002 rather than 3003. Method names use underscores, as in
        // close_float.
        assertEquals(2004, ErrorCodeUtils.toAllInErrorCode(1002));
        assertEquals(1003, ErrorCodeUtils.toAllInErrorCode(1003));
        assertEquals(3003, ErrorCodeUtils.toAllInPayErrorCode("CANCEL"));
        assertEquals(3019, ErrorCodeUtils.toAllInPayErrorCode("MERCHANT_STATUS_ILLEGAL"));
        assertEquals(3002, ErrorCodeUtils.toAllInPayErrorCode("cancel"));
        assertTrue(new KwaiUser().isMethodSupport("close_float"));
        assertFalse(new KwaiUser().isMethodSupport("closeFloat"));
        assertTrue(new KwaiPay().isMethodSupport("pay"));
        assertFalse(new KwaiPay().isMethodSupport("refund"));
    }
}
