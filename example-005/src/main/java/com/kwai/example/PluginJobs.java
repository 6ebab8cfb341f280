/*
 * Drives the channel plugin end to end as an all-in host would. run sets the context, app id and
 * listeners, loads the three plugin classes by name and starts a game activity. It then works
 * through init, login, float control, bind, pay, live, method checks, logoff, exit and closeFloat,
 * printing each outcome with Host.print. Listeners write their text into the static last, and each
 * step prints it right after its call, so the output relies on callbacks arriving before the call
 * returns. The exception is logoff, which is polled. channelAnswers plays the channel app's reply
 * between the game's pause and resume.
 */
package com.kwai.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.kwai.opensdk.*;
import com.kwai.opensdk.allin.client.listener.AllInPayListener;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.model.PayModel;
import com.kwai.opensdk.allin.client.model.PayResultModel;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.internal.plugins.AllInUser;
import com.kwai.opensdk.allin.internal.plugins.interfaces.*;
import com.kwai.opensdk.allin.internal.server.AllInServer;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.sdk.KwaiSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The all-in host's part for the channel plugin, first version: it loads the plugins by class name. */
class PluginJobs {
    /**
     * Holds the text of the newest callback; a step whose callback never fires prints the previous
     * step's text.
     */
    private static String last = "(nothing)";
    private static Activity activity;
    private static ActivityController<Activity> game;

    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        GlobalData.setContext(app);
        GlobalData.getProperties().setProperty("kwai_app_id", "example_app");
        AllInUser.getInstance().setListener(new AllInUserListener() {
            public void onLogin(String channel, String info, boolean switched, boolean refresh, boolean auto) {
                last = "checkUserInfo(" + channel + ", " + info + ", switch=" + switched + ")";
            }
            public void onLoginFail(boolean refresh, boolean auto, int code, String msg) {
                last = "onLoginFail(" + code + ", " + msg + ")";
            }
            public void onLogout() { last = "onLoginOut"; }
            public void onError(int code, String msg) { last = "onError(" + code + ", " + msg + ")"; }
        });
        AllInServer.getInstance().setPayListener(new AllInPayListener() {
            public void onPayCheck(String channel, String info, PayResultModel result) {
                last = "checkPayInfo(" + channel + ", " + info + ")";
            }
            public void onPayFail(int code, String msg) { last = "onPayFail(" + code + ", " + msg + ")"; }
        });
        // Loaded by class name through no-argument constructors and used only through ISdk, IUser
        // and IPay; only requestLive is called on KwaiSDK directly.
        ISdk sdk = (ISdk) Class.forName("com.kwai.sdk.KwaiSDK").getDeclaredConstructor().newInstance();
        IUser user = (IUser) Class.forName("com.kwai.sdk.KwaiUser").getDeclaredConstructor().newInstance();
        IPay pay = (IPay) Class.forName("com.kwai.sdk.KwaiPay").getDeclaredConstructor().newInstance();

        // init runs before the game activity exists; setting that activity as main afterwards
        // gives login an activity to fall back to.
        sdk.initSDK(app);
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        GlobalData.setMainActivity(activity);
        Host.print("init", "appId=" + KwaiAPIFactory.getAppId() + " channel=" + sdk.getChannel() + " version="
                + sdk.getVersion() + " float on resume " + floatState());

        user.login();
        // Login only starts the channel; the onLogin text appears once channelAnswers has
        // delivered the reply.
        channelAnswers("game_1");
        Host.print("login", last + " float " + floatState());
        user.hideFloat(activity);
        String hidden = floatState();
        user.showFloat(activity);
        Host.print("hideFloat, showFloat", hidden + ", " + floatState());
        Host.print("bind", user.bind());
        channelAnswers("game_1");
        Host.print("bind answered", last);

        // biz_content is a JSON string inside the order, hence the doubled escaping. setPaid is
        // never called, so this valid order is reported as unpaid.
        String order = "{\"biz_content\":\"{\\\"out_order_no\\\":\\\"cp_9\\\"}\",\"merchant_id\":\"m_1\","
                + "\"timestamp\":\"1700000000\",\"sign\":\"sgn\",\"version\":\"1.0\",\"format\":\"json\"}";
        pay.pay(new PayModel(order));
        Host.print("pay (the player did not pay)", last);
        pay.pay(new PayModel("{\"merchant_id\":\"m_1\"}"));
        Host.print("pay (order without its fields)", last);

        // The token matches the one channelAnswers gave game_1, so the request can succeed.
        KwaiSDK.requestLive(activity, "game_1", "token_game_1", new ILiveListener() {
            public void onSuccess(LiveInfo info) { last = "live onSuccess " + info.gameId; }
            public void onFail(int code, String msg) { last = "live onFail " + code + " " + msg; }
        });
        Host.print("requestLive", last);
        Host.print("isMethodSupport KwaiUser bind / KwaiPay pay / refund", user.isMethodSupport("bind") + " / "
                + pay.isMethodSupport("pay") + " / " + pay.isMethodSupport("refund"));

        user.logoff();
        // Logout arrives asynchronously; this polls up to 100 times 20 ms.
        for (int i = 0; i < 100 && !"onLoginOut".equals(last); i++) {
            Thread.sleep(20);
        }
        Host.print("logoff", last);
        Host.print("onExit", sdk.onExit(null));
        user.closeFloat();
        // After closeFloat, a pause and resume must leave the float hidden.
        game.pause().resume();
        Host.print("closeFloat, then resume", floatState());
    }

    /** Plays the channel app answering on its own page: the game is paused under it meanwhile. */
    private static void channelAnswers(String gameId) {
        Intent intent = new Intent().putExtra("game_id", gameId).putExtra("game_token", "token_" + gameId)
                .putExtra("token_sign", "sign_" + gameId);
        // The game is paused while the reply page is up and resumed after the page is destroyed,
        // so the plugin sees the lifecycle order that a real channel page on top would cause.
        game.pause();
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        KwaiAPIFactory.createKwaiAPI().handleResponse(intent, page.get());
        page.pause().stop().destroy();
        game.resume();
    }

    private static String floatState() {
        View view = activity.findViewById(android.R.id.content).findViewWithTag(KwaiAPI.FLOAT_TAG);
        // Reports "none" when no view carries the float tag, otherwise shown or hidden by its
        // visibility.
        return view == null ? "none" : view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
