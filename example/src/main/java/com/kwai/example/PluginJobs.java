/*
 * Loads the channel plugin's SDK and user classes by name and drives them as the all-in host
 * would. It runs init, sign-in through a channel app and HandlerRouteActivity, refresh and auto
 * login, a route that carries no answer, and real-name registration. It then checks the JS
 * bridge's title bar, the HTTP proxy and the supported methods. The host's user listener writes
 * every callback into the static last, which answer returns after playing the channel app. The
 * lifecycle callbacks, the context and the app id are set before the plugin classes are made.
 */
package com.kwai.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.view.View;
import android.webkit.WebView;

import com.kwai.opensdk.*;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.internal.plugins.AllInUser;
import com.kwai.opensdk.allin.internal.plugins.interfaces.*;
import com.kwai.opensdk.common.globalconfig.*;

import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The all-in host's part for the channel plugin, second version (002_kwai): it loads it by class name. */
class PluginJobs {
    /**
     * Starts as (nothing) and is overwritten by each callback, so a print shows only the latest
     * one.
     */
    private static String last = "(nothing)";
    /**
     * Set when the bridge sets the right button; the click later throws if jsParser never did.
     */
    private static View.OnClickListener rightButton;

    /** The game's API server on loopback: echoes the request it was sent. */
    static class EchoServer extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            return new MockResponse().setBody(request.getMethod() + " " + request.getPath() + " X-Game="
                    + request.getHeader("X-Game") + " body=" + request.getBody().readUtf8());
        }
    }

    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before any activity is built, so the manager sees the game and route
        // activities.
        app.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        GlobalData.setContext(app);
        GlobalData.getProperties().setProperty("kwai_app_id", "example_app");
        AllInUser.getInstance().setListener(new AllInUserListener() {
            public void onLogin(String channel, String info, boolean switched, boolean refresh, boolean auto) {
                last = "checkUserInfo(" + channel + ", refresh=" + refresh + ", auto=" + auto + ", " + info + ")";
            }
            public void onLoginFail(boolean refresh, boolean auto, int code, String msg) {
                last = "onLoginFail(refresh=" + refresh + ", auto=" + auto + ", " + code + ", " + msg + ")";
            }
            public void onLogout() { last = "onLoginOut"; }
            public void onError(int code, String msg) { last = "listener.onError(" + code + ", " + msg + ")"; }
        });
        ISdk sdk = (ISdk) Class.forName("com.kwai.sdk.KwaiSDK").getDeclaredConstructor().newInstance();
        IUser user = (IUser) Class.forName("com.kwai.sdk.KwaiUser").getDeclaredConstructor().newInstance();
        // Cast for refreshToken, autoLogin and realNameRegister; throws if the loaded user class
        // does not implement IUserV2.
        IUserV2 v2 = (IUserV2) user;

        sdk.onSetAppId();
        sdk.onInit();
        GlobalConfigListener config = KwaiAPIFactory.getConfigListener();
        Host.print("channel.init", "appId=" + KwaiAPIFactory.getAppId() + " channel=" + sdk.getChannel() + " version="
                + sdk.getVersion() + " deviceId set=" + !config.getDeviceId().isEmpty());

        // The channel app signs in and answers through HandlerRouteActivity.
        ComponentName channelApp = new ComponentName("app.channel", "AuthActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(channelApp);
        // The filter makes the ACTION_AUTH intent from login resolve to this activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(channelApp, new IntentFilter(KwaiAPI.ACTION_AUTH));
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = game.get();
        user.login();
        // String concatenation runs left to right, so the started intent is taken before answer
        // plays the reply.
        Host.print("channel.login", "started " + shadowOf(activity).getNextStartedActivity().getAction() + ", " + answer(game));
        // refreshToken(null) returns before answer runs, so the print shows its result and then
        // what the listener heard.
        Host.print("channel.refreshToken", v2.refreshToken(null) + ", " + answer(game));
        Host.print("channel.autoLogin", v2.autoLogin(null) + ", " + answer(game));
        ActivityController<HandlerRouteActivity> route = Robolectric.buildActivity(HandlerRouteActivity.class,
                new Intent("no.answer")).setup();
        Host.print("channel.HandlerRouteActivity(unreadable)", "finishing=" + route.get().isFinishing() + " result="
                + shadowOf(route.get()).getResultCode());
        route.pause().stop().destroy();
        v2.realNameRegister();
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("KwaiUser");
        // Throws if nothing was logged under this tag.
        Host.print("channel.realNameRegister logged", logged.get(logged.size() - 1).msg);

        JSBridgeProxy bridge = config.getJsBridgeProxy();
        WebView page = new WebView(activity);
        page.loadUrl("http://pages.example/help");
        WebViewTitleBarListener titleBar = new WebViewTitleBarListener() {
            public void setRightBtnText(String text, View.OnClickListener clickListener) {
                rightButton = clickListener;
                last = "title bar: right button " + text;
            }
            public void setRightRedDotVisible(boolean show) { last = "title bar: red dot " + show; }
        };
        Host.print("channel.web jsParser setRightBtn", bridge.jsParser(page, titleBar, activity,
                "setRightBtn", "{\"text\":\"Help\",\"callback\":\"openHelp\"}") + " " + last);
        rightButton.onClick(null);
        // The script the click evaluated on the page, read after jsParser set the callback
        // openHelp.
        Host.print("channel.web right button click", shadowOf(page).getLastEvaluatedJavascript());

        // try-with-resources closes the server at the end of the block, which shuts it down.
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new EchoServer());
            String url = server.url("/api").toString();
            HttpProxy http = config.getHttpProxy();
            Host.print("channel.http get", http.get(url, Collections.singletonMap("id", "1"), Collections.singletonMap("X-Game", "g")));
            // No headers are passed, so the echo shows X-Game=null, since getHeader gives null for
            // a missing header.
            Host.print("channel.http postFrom", http.postFrom(url, null, Collections.singletonMap("score", "42")));
        }

        Host.print("channel.isMethodSupport REFRESH_TOKEN / AUTO_LOGIN / bind", user.isMethodSupport("REFRESH_TOKEN")
                + " / " + user.isMethodSupport("AUTO_LOGIN") + " / " + user.isMethodSupport("bind"));
    }

    /** Plays the channel app answering the pending sign-in (the game paused under the route activity meanwhile); gives what the host heard. */
    private static String answer(ActivityController<Activity> game) {
        Intent answer = new Intent().putExtra("game_id", "game_1").putExtra("game_token", "token_1")
                .putExtra("token_sign", "sign_1").putExtra("open_id", "open_1");
        // last is read only after the route activity is destroyed and the game resumed, so any
        // callback fired during that lifecycle is included.
        game.pause();
        Robolectric.buildActivity(HandlerRouteActivity.class, answer).setup().pause().stop().destroy();
        game.resume();
        return "answered " + last;
    }
}
