package com.kwai.example;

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
import com.kwai.opensdk.allin.internal.plugins.interfaces.ISdk;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUser;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUserV2;
import com.kwai.opensdk.allin.internal.utils.Constant;
import com.kwai.opensdk.common.globalconfig.GlobalConfigListener;
import com.kwai.opensdk.common.globalconfig.HttpProxy;
import com.kwai.opensdk.common.globalconfig.JSBridgeProxy;
import com.kwai.opensdk.common.globalconfig.WebViewTitleBarListener;

import java.util.Collections;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The all-in host's part for the channel plugin, second version (002_kwai): it loads it by class name. */
class PluginJobs {
    private static String last = "(nothing)";
    private static View.OnClickListener rightButton;

    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        GlobalData.setContext(app);
        GlobalData.getProperties().setProperty("kwai_app_id", "example_app");
        GlobalData.getProperties().setProperty("allin_cert_required", "true");
        GlobalData.getProperties().setProperty("allin_temp_scope", "user_info,relation");
        Constant.isUserTest = true;
        AllInUser.getInstance().setListener(new AllInUserListener() {
            public void onLogin(String channel, String info, boolean switched, boolean refresh, boolean auto) {
                last = "checkUserInfo(" + channel + ", refresh=" + refresh + ", auto=" + auto + ", " + info + ")";
            }
            public void onLoginFail(boolean refresh, boolean auto, int code, String msg) {
                last = "onLoginFail(refresh=" + refresh + ", auto=" + auto + ", " + code + ", " + msg + ")";
            }
            public void onLogout() {
                last = "onLoginOut";
            }
            public void onError(int code, String msg) {
                last = "listener.onError(" + code + ", " + msg + ")";
            }
        });
        ISdk sdk = (ISdk) Class.forName("com.kwai.sdk.KwaiSDK").getDeclaredConstructor().newInstance();
        IUser user = (IUser) Class.forName("com.kwai.sdk.KwaiUser").getDeclaredConstructor().newInstance();
        IUserV2 v2 = (IUserV2) user;

        v2.refreshToken(null);
        Host.print("channel.refreshToken before the API exists", last);
        Host.print("channel.getVersion before init", sdk.getVersion());
        sdk.onSetAppId();
        Host.print("channel.onSetAppId", KwaiAPIFactory.getAppId());
        sdk.onInit();
        GlobalConfigListener config = KwaiAPIFactory.getConfigListener();
        Host.print("channel.onInit config", "ue4=" + config.isUE4Engine() + " certForce=" + config.isCertForce()
                + " certRequired=" + config.isCertRequired() + " antiAddiction=" + config.needAntiAddiction()
                + " scope=" + config.getTempScope() + " following=" + config.needFollowing() + " testEnv="
                + config.isTestEnv() + " version=" + config.getAllInSDKVersion() + " deviceId set="
                + !config.getDeviceId().isEmpty());
        Host.print("channel.getChannel", sdk.getChannel());
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = game.get();

        user.login();
        channelAnswers(activity, "game_1", 0);
        Host.print("channel.login()", last);
        Host.print("channel.login(CHANNEL) no app", v2.login(null, UserLoginType.CHANNEL, false));
        channelAnswers(activity, "game_1", 0);
        Host.print("channel.login(CHANNEL) answered as H5", last);
        ComponentName channelApp = new ComponentName("app.channel", "AuthActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(channelApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(channelApp, new IntentFilter(KwaiAPI.ACTION_AUTH));
        v2.login(null, UserLoginType.CHANNEL, false);
        Host.print("channel.login(CHANNEL) with app started", shadowOf(activity).getNextStartedActivity().getAction());
        Intent appAnswer = new Intent().putExtra("game_id", "game_1").putExtra("game_token", "token_2")
                .putExtra("token_sign", "sign_2").putExtra("open_id", "open_1");
        Robolectric.buildActivity(HandlerRouteActivity.class, appAnswer).setup().pause().stop().destroy();
        Host.print("channel.HandlerRouteActivity(answer)", last);
        ActivityController<HandlerRouteActivity> route = Robolectric.buildActivity(HandlerRouteActivity.class,
                new Intent("junk")).setup();
        Host.print("channel.HandlerRouteActivity(unreadable)", "finishing=" + route.get().isFinishing() + " result="
                + shadowOf(route.get()).getResultCode());
        route.pause().stop().destroy();
        game.pause().resume();
        for (int code : new int[] {1001, 1014, 4242}) {
            v2.login(null, UserLoginType.PHONE, false);
            channelAnswers(activity, null, code);
            Host.print("channel.login(PHONE) channel fails " + code, last);
        }
        Host.print("channel.isSupportLoginWithoutUi PHONE / CHANNEL", v2.isSupportLoginWithoutUi(UserLoginType.PHONE)
                + " / " + v2.isSupportLoginWithoutUi(UserLoginType.CHANNEL));
        v2.realNameRegister();
        Host.print("channel.realNameRegister", "logged: not supported");

        Host.print("channel.refreshToken", v2.refreshToken(null));
        channelAnswers(activity, "game_1", 0);
        Host.print("channel.refreshToken answered", last);
        Host.print("channel.autoLogin", v2.autoLogin(null));
        channelAnswers(activity, "game_1", 0);
        Host.print("channel.autoLogin answered", last);
        Host.print("channel.report", SDKReport.sent.get(SDKReport.sent.size() - 1));

        JSBridgeProxy bridge = config.getJsBridgeProxy();
        WebView page = new WebView(activity);
        page.loadUrl("http://pages.example/help");
        Host.print("channel.web jsParser setRightBtn", bridge.jsParser(page, titleBar("page 1"), activity,
                "setRightBtn", "{\"text\":\"Help\",\"callback\":\"openHelp\"}") + " " + last);
        rightButton.onClick(null);
        Host.print("channel.web right button click", shadowOf(page).getLastEvaluatedJavascript());
        bridge.onPageLoaded(page, titleBar("page 2"));
        Host.print("channel.web onPageLoaded", last + ", cookies " + CookieManager.getInstance().getCookie("http://pages.example/help"));
        bridge.jsParser(page, titleBar("page 3"), activity, "showRedDot", "{\"show\":true}");
        Host.print("channel.web jsParser showRedDot", last);
        Host.print("channel.web jsParser unknown", bridge.jsParser(page, titleBar("page 3"), activity, "nope", "{}"));
        bridge.onActivityResult(page, activity, 7, Activity.RESULT_OK, null);
        Host.print("channel.web onActivityResult", shadowOf(page).getLastEvaluatedJavascript());
        bridge.onRequestPermissionsResult(page, activity, 8, new String[] {"android.permission.CAMERA"}, new int[] {-1});
        Host.print("channel.web onRequestPermissionsResult", shadowOf(page).getLastEvaluatedJavascript());
        page.loadUrl("http://pages.example/help/faq");
        bridge.onBackPressed(page, activity);
        Host.print("channel.web onBackPressed", page.getUrl() + " activity finishing=" + activity.isFinishing());
        bridge.syncCookie("http://pages.example/other");
        Host.print("channel.web syncCookie", CookieManager.getInstance().getCookie("http://pages.example/other"));
        bridge.onDestory("http://pages.example/help");

        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setBody(request.getMethod() + " " + request.getPath() + " h="
                            + request.getHeader("X-Game") + " body=" + request.getBody().readUtf8());
                }
            });
            String url = server.url("/api").toString();
            HttpProxy http = config.getHttpProxy();
            Host.print("channel.http get", http.get(url, Collections.singletonMap("id", "1"), Collections.singletonMap("X-Game", "g")));
            Host.print("channel.http postData", http.postData(url, null, "{\"X-Game\":\"g\"}", Collections.singletonMap("a", "1")));
            Host.print("channel.http postFrom", http.postFrom(url, null, Collections.singletonMap("a", "1")));
            Host.print("channel.http postFormJSON", http.postFormJSON(url, null, Collections.singletonMap("a", "1")));
        }

        Host.print("channel.isMethodSupport REFRESH_TOKEN / AUTO_LOGIN / login-v2 / bind", user.isMethodSupport("REFRESH_TOKEN")
                + " / " + user.isMethodSupport("AUTO_LOGIN") + " / " + user.isMethodSupport("login-v2") + " / "
                + user.isMethodSupport("bind"));

        GlobalData.getProperties().setProperty("allin_disable_mobile_login", "true");
        shadowOf(app.getPackageManager()).removeActivity(channelApp);
        v2.login(null, UserLoginType.CHANNEL, false);
        Host.print("channel.login(CHANNEL) no app, mobile login disabled", last);
        activity.finish();
        user.login();
        Host.print("channel.login() no activity", last);
        v2.refreshToken(null);
        Host.print("channel.refreshToken no activity", last);
        user.logoff();
        for (int i = 0; i < 100 && !"onLoginOut".equals(last); i++) {
            Thread.sleep(20);
        }
        Host.print("channel.logoff", last);
    }

    /** Plays the channel app or page answering through the channel SDK. */
    private static void channelAnswers(Activity activity, String gameId, int errorCode) {
        Intent intent = new Intent();
        if (gameId != null) {
            intent.putExtra("game_id", gameId).putExtra("game_token", "token_1").putExtra("token_sign", "sign_1")
                    .putExtra("open_id", "open_1");
        } else {
            intent.putExtra("error_code", errorCode).putExtra("error_msg", "channel says no");
        }
        KwaiAPIFactory.createKwaiAPI().handleResponse(intent, activity);
    }

    private static WebViewTitleBarListener titleBar(String page) {
        return new WebViewTitleBarListener() {
            public void setRightBtnText(String text, View.OnClickListener clickListener) {
                rightButton = clickListener;
                last = page + " title bar: right button " + text;
            }
            public void setRightRedDotVisible(boolean show) {
                last = page + " title bar: red dot " + show;
            }
        };
    }
}
