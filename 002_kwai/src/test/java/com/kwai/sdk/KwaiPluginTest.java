/*
 * Tests the Kwai channel plugin under Robolectric: KwaiSDK start-up, KwaiUser login flows, the
 * config listener given to KwaiAPIFactory, its JS bridge and HTTP proxy, and HandlerRouteActivity.
 * setUp resets the shared GlobalData properties to one app id, registers the lifecycle manager so
 * the plugin can find the current activity, and installs a user listener that turns each login,
 * failure and logout into a string in seen. Tests then fake the channel's reply with answer() and
 * read the newest string. Since GlobalData, AllInUser and KwaiAPIFactory are shared, setUp sets
 * the properties and listener before calling onSetAppId and onInit.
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
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.kwai.opensdk.HandlerRouteActivity;
import com.kwai.opensdk.KwaiAPI;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.enums.UserLoginType;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.SDKReport;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.internal.plugins.AllInUser;
import com.kwai.opensdk.allin.internal.utils.Constant;
import com.kwai.opensdk.allin.internal.utils.DataUtil;
import com.kwai.opensdk.common.globalconfig.GlobalConfigListener;
import com.kwai.opensdk.common.globalconfig.HttpProxy;
import com.kwai.opensdk.common.globalconfig.JSBridgeProxy;
import com.kwai.opensdk.common.globalconfig.WebViewTitleBarListener;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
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
     * Logout is reported off the test thread, as the polling loop shows, so the list has to be
     * safe to append from another thread.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final KwaiSDK sdk = new KwaiSDK();
    private Activity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering the lifecycle manager lets it track the activity built below; finishing that
        // activity later makes logins fail with "activity is null".
        app.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        GlobalData.setContext(app);
        // The main activity is cleared so that the activity can only come from lifecycle tracking.
        GlobalData.setMainActivity(null);
        GlobalData.getProperties().clear();
        GlobalData.getProperties().setProperty("kwai_app_id", "app2");
        AllInUser.getInstance().setListener(new AllInUserListener() {
            public void onLogin(String channel, String info, boolean switched, boolean refresh, boolean auto) {
                seen.add(refresh + " " + auto + " " + info);
            }
            public void onLoginFail(boolean refresh, boolean auto, int code, String msg) {
                seen.add("fail " + refresh + " " + auto + " " + code + " " + msg);
            }
            public void onLogout() {
                seen.add("logout");
            }
            public void onError(int code, String msg) {
            }
        });
        sdk.onSetAppId();
        sdk.onInit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the intent a channel app would return, with the tokens when gameId is given and the
     * error code and message otherwise, and passes it to the API with an activity that was created
     * but never started.
     */
    private void answer(String gameId, int errorCode) {
        Intent intent = new Intent();
        if (gameId != null) {
            intent.putExtra("game_id", gameId).putExtra("game_token", "t").putExtra("token_sign", "s").putExtra("open_id", "o");
        } else {
            intent.putExtra("error_code", errorCode).putExtra("error_msg", "x");
        }
        KwaiAPIFactory.createKwaiAPI().handleResponse(intent, Robolectric.buildActivity(Activity.class).get());
    }

    /**
     * Throws if nothing has been recorded yet.
     */
    private String last() {
        return seen.get(seen.size() - 1);
    }

    /**
     * Adds an activity that answers KwaiAPI.ACTION_AUTH, so a CHANNEL login finds an app to hand
     * the request to.
     */
    private void installChannelApp() {
        ComponentName app = new ComponentName("app.channel", "Auth");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, new IntentFilter(KwaiAPI.ACTION_AUTH));
    }

    @Test
    public void initHandsTheHostConfigToTheFacade() {
        GlobalData.getProperties().setProperty("allin_ue4_engine", "true");
        GlobalData.getProperties().setProperty("allin_temp_scope", "a,b");
        GlobalData.getProperties().setProperty("allin_cert_required", "true");
        Constant.isUserTest = true;
        GlobalConfigListener config = KwaiAPIFactory.getConfigListener();
        assertEquals("app2", KwaiAPIFactory.getAppId());
        // The certificate check is required but not forced, because only allin_cert_required is
        // set.
        assertTrue(config.isUE4Engine());
        assertFalse(config.isCertForce());
        assertTrue(config.isCertRequired());
        assertFalse(config.needAntiAddiction());
        // The listener reads properties when asked: setting anti-addiction after the listener was
        // obtained still flips its answer.
        GlobalData.getProperties().setProperty("allin_anti_addiction", "true");
        assertTrue(config.needAntiAddiction());
        assertFalse(config.needFollowing());
        assertEquals(Arrays.asList("a", "b"), config.getTempScope());
        // The test environment follows the static Constant.isUserTest, and statistics reach
        // SDKReport as "name map".
        assertTrue(config.isTestEnv());
        assertEquals(DataUtil.getDeviceId(), config.getDeviceId());
        config.onStatistics("ev", Collections.singletonMap("k", "v"));
        assertTrue(SDKReport.sent.contains("ev {k=v}"));
        assertEquals("1.0.0", sdk.getVersion());
        assertEquals("ks", sdk.getChannel());
    }

    @Test
    public void loginReportsTheTokenAndMapsFailures() throws Exception {
        new KwaiUser().login();
        answer("g1", 0);
        // A successful login is reported as "refresh auto json"; removing "false false " leaves
        // the JSON, with result 1, loginType 0 for the default login, and the tokens and open id
        // from the reply.
        JSONObject json = new JSONObject(last().substring("false false ".length()));
        assertFalse(json.getBoolean("loginByRefreshToken"));
        assertEquals("g1", json.getString("game_id"));
        assertEquals("t", json.getString("game_token"));
        assertEquals("s", json.getString("token_sign"));
        assertEquals(1, json.getInt("result"));
        assertEquals(0, json.getInt("loginType"));
        assertEquals("o", json.getString("open_id"));
        installChannelApp();
        // With the channel app present, CHANNEL login returns true and the reply is reported with
        // loginType 1.
        assertTrue(new KwaiUser().login(null, UserLoginType.CHANNEL, false));
        answer("g1", 0);
        assertTrue(last().contains("\"loginType\":1"));
        new KwaiUser().login(null, UserLoginType.PHONE, false);
        // A channel error of 1014 comes out as -1008 with the channel's own message.
        answer(null, 1014);
        assertEquals("fail false false -1008 x", last());
    }

    @Test
    public void channelFallsBackToH5OrFailsAndActivityIsChecked() {
        // Without a channel app, CHANNEL login starts no activity from the test activity, and the
        // reply is reported with loginType 0.
        new KwaiUser().login(null, UserLoginType.CHANNEL, false);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        answer("g1", 0);
        assertTrue(last().contains("\"loginType\":0"));
        // Once mobile login is disabled, the same request fails at once with -1007 instead.
        GlobalData.getProperties().setProperty("allin_disable_mobile_login", "true");
        new KwaiUser().login(null, UserLoginType.CHANNEL, false);
        assertEquals("fail false false -1007 kwai app not install", last());
        // A null login type is refused with false, and unattended login is supported for PHONE but
        // not for a null type.
        assertFalse(new KwaiUser().login(null, (UserLoginType) null, false));
        assertTrue(new KwaiUser().isSupportLoginWithoutUi(UserLoginType.PHONE));
        assertFalse(new KwaiUser().isSupportLoginWithoutUi(null));
        // After the tracked activity finishes, both PHONE and default logins fail with -1002
        // before any request is made.
        activity.finish();
        new KwaiUser().login(null, UserLoginType.PHONE, false);
        assertEquals("fail false false -1002 activity is null", last());
        new KwaiUser().login();
        assertEquals("fail false false -1002 activity is null", last());
    }

    @Test
    public void refreshAutoLoginAndLogoff() throws Exception {
        // A refresh is reported with the refresh flag true and a JSON that starts with
        // loginByRefreshToken true.
        assertTrue(new KwaiUser().refreshToken(null));
        answer("g1", 0);
        assertTrue(last().startsWith("true false {\"loginByRefreshToken\":true"));
        new KwaiUser().autoLogin(null);
        // autoLogin failures carry the auto flag; the channel's 1001 comes out as -1002 with the
        // channel's message.
        answer(null, 1001);
        assertEquals("fail false true -1002 x", last());
        activity.finish();
        new KwaiUser().autoLogin(null);
        assertEquals("fail false true -1002 activity is null", last());
        // Clearing the static sApi by reflection stands for a failed init: refreshToken then
        // reports -1001, and the message's leading space gives the double space.
        Field api = KwaiSDK.class.getDeclaredField("sApi");
        api.setAccessible(true);
        api.set(null, null);
        new KwaiUser().refreshToken(null);
        assertEquals("fail true false -1001  kwai api init fail", last());
        // onInit restores the API; logout is reported asynchronously, so the loop waits up to 100
        // × 20 ms, two seconds.
        sdk.onInit();
        new KwaiUser().logoff();
        for (int i = 0; i < 100 && !seen.contains("logout"); i++) {
            Thread.sleep(20);
        }
        assertEquals("logout", last());
    }

    @Test
    public void webBridgeReachesTheHostAndTheLatestTitleBar() {
        JSBridgeProxy bridge = KwaiAPIFactory.getConfigListener().getJsBridgeProxy();
        WebView web = new WebView(activity);
        View.OnClickListener[] click = new View.OnClickListener[1];
        // Both title bars write into the same one-slot array, so click[0] holds the listener from
        // the most recent setRightBtnText call.
        WebViewTitleBarListener first = bar("first", click), second = bar("second", click);
        // setRightBtn reads text and callback from the JSON; clicking the stored listener
        // evaluates the callback name plus "()", so "cb" runs as "cb()".
        assertTrue(bridge.jsParser(web, first, activity, "setRightBtn", "{\"text\":\"Help\",\"callback\":\"cb\"}"));
        assertEquals("first Help", last());
        click[0].onClick(null);
        assertEquals("cb()", shadowOf(web).getLastEvaluatedJavascript());
        // Method names the bridge does not know return false.
        assertFalse(bridge.jsParser(web, first, activity, "unknown", "{}"));
        web.loadUrl("http://pages.example/page");
        // onPageLoaded resets the red dot of the bar it is given, and a later showRedDot call acts
        // on the bar passed with that call.
        bridge.onPageLoaded(web, second);
        assertEquals("second dot false", last());
        bridge.jsParser(web, first, activity, "showRedDot", "{\"show\":true}");
        assertEquals("first dot true", last());
        // The bridge writes allin_app_id for the loaded page's URL, and syncCookie writes it for
        // any URL it is given.
        assertTrue(CookieManager.getInstance().getCookie("http://pages.example/page").contains("allin_app_id=app2"));
        bridge.syncCookie("http://other.example/page");
        assertTrue(CookieManager.getInstance().getCookie("http://other.example/page").contains("allin_app_id=app2"));
        // Results are passed to the page as script: RESULT_OK appears as -1, and permission grant
        // code 0 becomes true in the name-to-result map.
        bridge.onActivityResult(web, activity, 3, Activity.RESULT_OK, null);
        assertEquals("onActivityResult(3,-1)", shadowOf(web).getLastEvaluatedJavascript());
        bridge.onRequestPermissionsResult(web, activity, 4, new String[] {"p"}, new int[] {0});
        assertEquals("onPermissionsResult(4,{\"p\":true})", shadowOf(web).getLastEvaluatedJavascript());
        bridge.onBackPressed(web, activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Records which bar received each call and keeps the right-button listener so the test can
     * click it.
     */
    private WebViewTitleBarListener bar(String name, View.OnClickListener[] click) {
        return new WebViewTitleBarListener() {
            public void setRightBtnText(String text, View.OnClickListener listener) {
                click[0] = listener;
                seen.add(name + " " + text);
            }
            public void setRightRedDotVisible(boolean show) {
                seen.add(name + " dot " + show);
            }
        };
    }

    @Test
    public void httpProxyMakesTheRequest() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // MockWebServer answers in queue order, so the four enqueued responses match the four
            // requests below one for one.
            server.enqueue(new MockResponse().setBody("got"));
            server.enqueue(new MockResponse().setBody("posted"));
            server.enqueue(new MockResponse());
            server.enqueue(new MockResponse());
            String url = server.url("/api").toString();
            HttpProxy http = KwaiAPIFactory.getConfigListener().getHttpProxy();
            // The query map is appended URL-encoded, so "1 2" becomes "1+2", and the header map is
            // sent as request headers.
            assertEquals("got", http.get(url, Collections.singletonMap("q", "1 2"), Collections.singletonMap("H", "v")));
            RecordedRequest get = server.takeRequest();
            assertEquals("/api?q=1+2", get.getPath());
            assertEquals("v", get.getHeader("H"));
            // postData's third argument is a JSON string whose entries become headers; the map is
            // sent form-encoded as "a=b".
            assertEquals("posted", http.postData(url, null, "{\"H\":\"w\"}", Collections.singletonMap("a", "b")));
            RecordedRequest post = server.takeRequest();
            assertEquals("a=b", post.getBody().readUtf8());
            assertEquals("w", post.getHeader("H"));
            http.postFrom(url, null, Collections.singletonMap("a", "b"));
            assertEquals("a=b", server.takeRequest().getBody().readUtf8());
            // postFrom sends the map form-encoded, while postFormJSON sends it as a JSON body.
            http.postFormJSON(url, null, Collections.singletonMap("a", "b"));
            assertEquals("{\"a\":\"b\"}", server.takeRequest().getBody().readUtf8());
        }
    }

    @Test
    public void routeActivityHandsTheAnswerOnOrCancels() {
        // A login must be pending for the route activity's reply to reach the listener; the
        // activity passes on the intent it starts with and any new intent, then finishes.
        new KwaiUser().login();
        Intent answer = new Intent().putExtra("game_id", "g9").putExtra("game_token", "t");
        ActivityController<HandlerRouteActivity> handled = Robolectric.buildActivity(HandlerRouteActivity.class, answer).setup();
        assertTrue(last().contains("\"game_id\":\"g9\""));
        assertTrue(handled.get().isFinishing());
        handled.newIntent(new Intent().putExtra("game_id", "g8").putExtra("game_token", "t"));
        assertTrue(last().contains("\"game_id\":\"g8\""));
        // An intent with no reply makes the route activity finish with RESULT_CANCELED.
        HandlerRouteActivity route = Robolectric.buildActivity(HandlerRouteActivity.class, new Intent()).setup().get();
        assertTrue(route.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(route).getResultCode());
    }

    @Test
    public void errorMapAndMethodList() {
        // Mapped channel codes change (1001 to -1002, -1001 to -1000) while unmapped ones such as
        // 7 pass through unchanged; only the listed method names are supported.
        assertEquals(-1002, ErrorCodeUtils.toAllInErrorCode(1001));
        assertEquals(-1000, ErrorCodeUtils.toAllInErrorCode(-1001));
        assertEquals(7, ErrorCodeUtils.toAllInErrorCode(7));
        assertTrue(new KwaiUser().isMethodSupport("REFRESH_TOKEN"));
        assertTrue(new KwaiUser().isMethodSupport("AUTO_LOGIN"));
        assertFalse(new KwaiUser().isMethodSupport("bind"));
    }
}
