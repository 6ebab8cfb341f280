package com.kwai.example;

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
import com.kwai.opensdk.allin.internal.plugins.interfaces.IPay;
import com.kwai.opensdk.allin.internal.plugins.interfaces.ISdk;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUser;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IUserV2;
import com.kwai.opensdk.allin.internal.server.AllInServer;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.sdk.KwaiSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The all-in host's part for the channel plugin, first version: it loads the plugins by class name. */
class PluginJobs {
    private static String last = "(nothing)";
    private static Activity activity;

    static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        GlobalData.setContext(app);
        GlobalData.getProperties().setProperty("kwai_app_id", "example_app");
        GlobalData.getProperties().setProperty("kwai_tourist_allow", "true");
        AllInUser.getInstance().setListener(new AllInUserListener() {
            public void onLogin(String channel, String info, boolean switched, boolean refresh, boolean auto) {
                last = "checkUserInfo(" + channel + ", " + info + ", switch=" + switched + ")";
            }
            public void onLoginFail(boolean refresh, boolean auto, int code, String msg) {
                last = "onLoginFail(" + code + ", " + msg + ")";
            }
            public void onLogout() {
                last = "onLoginOut";
            }
            public void onError(int code, String msg) {
                last = "listener.onError(" + code + ", " + msg + ")";
            }
        });
        AllInServer.getInstance().setPayListener(new AllInPayListener() {
            public void onPayCheck(String channel, String info, PayResultModel result) {
                last = "checkPayInfo(" + channel + ", " + info + ")";
            }
            public void onPayFail(int code, String msg) {
                last = "onPayFail(" + code + ", " + msg + ")";
            }
        });
        ISdk sdk = (ISdk) Class.forName("com.kwai.sdk.KwaiSDK").getDeclaredConstructor().newInstance();
        IUser user = (IUser) Class.forName("com.kwai.sdk.KwaiUser").getDeclaredConstructor().newInstance();
        IPay pay = (IPay) Class.forName("com.kwai.sdk.KwaiPay").getDeclaredConstructor().newInstance();

        Host.print("getVersion before init", sdk.getVersion());
        sdk.initSDK(app);
        Host.print("getChannel", sdk.getChannel());
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        GlobalData.setMainActivity(activity);
        Host.print("init: appId / float on resume", KwaiAPIFactory.getAppId() + " / " + floatState());
        game.pause();
        Host.print("float on pause", floatState());
        game.resume();

        user.login();
        channelAnswers("game_1", 0);
        Host.print("login() success", last + " float " + floatState());
        user.login();
        channelAnswers("game_2", 0);
        Host.print("login() switch account", last + " report " + SDKReport.sent.get(SDKReport.sent.size() - 1));
        for (int code : new int[] {1001, 1002, 1003}) {
            user.login();
            channelAnswers(null, code);
            Host.print("login() channel fails " + code, last);
        }
        IUserV2 v2 = (IUserV2) user;
        Host.print("login(CHANNEL) no app", v2.login(null, UserType.Login.CHANNEL, false) + " started "
                + shadowOf(activity).getNextStartedActivity());
        ComponentName channelApp = new ComponentName("app.channel", "AuthActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(channelApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(channelApp, new IntentFilter(KwaiAPI.ACTION_AUTH));
        Host.print("login(CHANNEL) with app", v2.login(null, UserType.Login.CHANNEL, false) + " started "
                + shadowOf(activity).getNextStartedActivity().getAction());
        channelAnswers("game_2", 0);
        Host.print("login(VISITOR)", v2.login(null, UserType.Login.VISITOR, false));
        channelAnswers("game_2", 0);
        Host.print("login(VISITOR) answered", last);

        user.hideFloat(activity);
        Host.print("hideFloat", floatState());
        user.showFloat(activity);
        Host.print("showFloat", floatState());
        Host.print("bind", user.bind());
        channelAnswers("game_2", 0);
        Host.print("bind success", last);
        user.bind();
        channelAnswers(null, 7);
        Host.print("bind fails 7", last);

        String order = "{\"biz_content\":\"{\\\"out_order_no\\\":\\\"cp_9\\\"}\",\"merchant_id\":\"m_1\","
                + "\"timestamp\":\"1700000000\",\"sign\":\"sgn\",\"version\":\"1.0\",\"format\":\"json\"}";
        pay.pay(new PayModel(order));
        Host.print("pay (user did not pay)", last);
        ((KwaiAPI) KwaiAPIFactory.createKwaiAPI()).setPaid("signature_1", "order_1");
        pay.pay(new PayModel(order));
        Host.print("pay (user paid)", last);
        pay.pay(new PayModel("{\"merchant_id\":\"m_1\"}"));
        Host.print("pay (missing field)", last);

        ILiveListener live = new ILiveListener() {
            public void onSuccess(LiveInfo info) {
                last = "live onSuccess " + info.gameId;
            }
            public void onFail(int code, String msg) {
                last = "live onFail " + code + " " + msg;
            }
        };
        KwaiSDK.requestLive(activity, "game_2", "token_game_2", live);
        Host.print("requestLive with listener", last);
        KwaiSDK.requestLive(activity, "game_2", "stale", null);
        Host.print("requestLive without listener", last);
        Host.print("KwaiUser.isMethodSupport login-v2 / close_float / closeFloat", user.isMethodSupport("login-v2")
                + " / " + user.isMethodSupport("close_float") + " / " + user.isMethodSupport("closeFloat"));
        Host.print("KwaiPay.isMethodSupport pay / refund", pay.isMethodSupport("pay") + " / " + pay.isMethodSupport("refund"));

        user.logoff();
        for (int i = 0; i < 100 && !"onLoginOut".equals(last); i++) {
            Thread.sleep(20);
        }
        Host.print("logoff", last);
        Host.print("onExit", sdk.onExit(null));
        user.closeFloat();
        game.pause().resume();
        Host.print("closeFloat, then resume", floatState());

        activity.finish();
        GlobalData.setMainActivity(null);
        user.login();
        Host.print("login() no activity", last);
        v2.login(null, UserType.Login.PHONE, false);
        Host.print("login(PHONE) no activity", last);
        pay.pay(new PayModel(order));
        Host.print("pay no activity", last);
    }

    /** Plays the channel app answering on the route the channel SDK listens to. */
    private static void channelAnswers(String gameId, int errorCode) {
        Intent intent = new Intent();
        if (gameId != null) {
            intent.putExtra("game_id", gameId).putExtra("game_token", "token_" + gameId).putExtra("token_sign", "sign_" + gameId);
        } else {
            intent.putExtra("error_code", errorCode).putExtra("error_msg", "channel says no");
        }
        KwaiAPIFactory.createKwaiAPI().handleResponse(intent, activity);
    }

    private static String floatState() {
        View view = activity.findViewById(android.R.id.content).findViewWithTag(KwaiAPI.FLOAT_TAG);
        return view == null ? "none" : view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
