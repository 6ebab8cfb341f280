package com.kwai.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.sdk.UserFriendsRequestListener;
import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.subbus.account.AccountManager;
import com.kwai.sdk.subbus.account.login.auth.listener.MobileTokenListener;
import com.kwai.sdk.subbus.account.login.auth.listener.OauthListener;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.bean.MobileTokenBean;
import com.kwai.sdk.subbus.account.login.bean.UserFriendsBean;
import com.kwai.sdk.subbus.account.login.listeners.LoginRequestListener;
import com.kwai.sdk.subbus.account.login.request.BaseLoginRequest;
import com.kwai.sdk.subbus.account.login.request.GamePhoneTokenRequest;
import com.kwai.sdk.subbus.account.login.request.MultiUserSelectRequest;
import com.kwai.sdk.subbus.account.login.request.OauthLoginRequest;
import com.kwai.sdk.subbus.account.login.request.OauthRequest;
import com.kwai.sdk.subbus.account.login.request.RefreshTokenLoginRequest;
import com.kwai.sdk.subbus.account.login.request.TouristLoginRequest;
import com.kwai.sdk.subbus.account.login.request.UserFriendsRequest;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Properties;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The game's part for the login requests (004_kwai), against a login server on loopback. */
class LoginJobs {
    static Object returned;
    static Activity activity;

    static void run() throws Exception {
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new LoginServer());
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        Properties settings = new Properties();
        settings.setProperty("server_url", server.url("/").toString());
        settings.setProperty("app_id", "example_game");
        settings.setProperty("oauth_scheme", "example-oauth://authorize");
        InitManager.init(app, settings);
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        // 1. OAuth authorization through the installed app
        Host.print("login.oauth (no app)", authorize(null));
        install(app, "com.smile.gifmaker");
        Host.print("login.oauth (first app)", authorize("good-code"));
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("example-oauth://authorize")).setPackage("com.kuaishou.nebula"), new ResolveInfo());
        install(app, "com.kuaishou.nebula");
        Host.print("login.oauth (first not startable)", authorize("good-code"));
        shadowOf(app).checkActivities(false);

        // 2-4. code login, refresh and tourist
        Host.print("login.refresh (no account)", login(new RefreshTokenLoginRequest(1, LISTENER)));
        Host.print("login.oauthLogin(good-code)", login(new OauthLoginRequest(2, 3, "good-code", LISTENER)));
        Host.print("login.account", account());
        Host.print("login.oauthLogin(\"\")", login(new OauthLoginRequest(3, 3, "", LISTENER)));
        Host.print("login.oauthLogin(bad-code)", login(new OauthLoginRequest(4, 3, "bad-code", LISTENER)));
        Host.print("login.refresh", login(new RefreshTokenLoginRequest(5, LISTENER)));
        Host.print("login.account", account());
        Host.print("login.tourist", login(new TouristLoginRequest(6, LISTENER)));
        Host.print("login.refresh (tourist has no refresh token)", login(new RefreshTokenLoginRequest(7, LISTENER)));

        // 5. phone token login, with the verify page when the server asks for it
        Host.print("login.phone(13800000001)", phone("13800000001", null));
        Host.print("login.phone(13800000002)", phone("13800000002", null));
        Host.print("login.phone(13800000003, page answers)", phone("13800000003", "https://verify.example/done?data=d1&signature=s1"));
        Host.print("login.phone(13800000003, page closed)", phone("13800000003", ""));
        Host.print("login.phone(13800000009)", phone("13800000009", null));

        // 6. choosing one account of a multi-user phone
        MobileTokenBean multi = (MobileTokenBean) phone("13800000002", null);
        Host.print("login.selectUser(5)", select(multi, 5, null));
        Host.print("login.selectUser(0)", select(multi, 0, null));
        Host.print("login.selectUser(1, page answers)", select(multi, 1, "https://verify.example/done?data=d2&signature=s2"));

        // 7. friends of the signed-in account (the tourist, then the OAuth user)
        Host.print("login.friends(" + AccountManager.getInstance().getCurrentAccount().getUserId() + ")", friends());
        login(new OauthLoginRequest(11, 3, "good-code", LISTENER));
        Host.print("login.friends(user-oauth)", friends());

        server.shutdown();
        Host.print("login.oauthLogin (server down)", login(new OauthLoginRequest(8, 3, "good-code", LISTENER)));
        Host.print("login.refresh (server down)", login(new RefreshTokenLoginRequest(9, LISTENER)));
        Host.print("login.tourist (server down)", login(new TouristLoginRequest(10, LISTENER)));
        Host.print("login.friends (server down)", friends());
    }

    static final LoginRequestListener LISTENER = new LoginRequestListener() {
        @Override
        public void onSuccess(long requestId, LoginResponse response) {
            returned = response;
        }

        @Override
        public void onFailure(long requestId, int errorCode) {
            returned = "failure " + errorCode;
        }
    };

    static final MobileTokenListener TOKEN = new MobileTokenListener() {
        @Override
        public void onSuccess(MobileTokenBean tokenBean) {
            returned = tokenBean;
        }

        @Override
        public void onFailure() {
            returned = "onFailure";
        }
    };

    static String account() {
        return "userId=" + AccountManager.getInstance().getCurrentAccount().getUserId() + " loginType="
                + AccountManager.getInstance().getCurrentAccount().getLoginType();
    }

    static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Launches OAuth; the app that was started answers with the code. */
    /** Held here: OauthRequest keeps its listener only weakly. */
    static final OauthListener OAUTH = new OauthListener() {
        @Override
        public void onSuccess(String answer) {
            returned = "onSuccess " + answer;
        }

        @Override
        public void onFail(int errorCode) {
            returned = "onFail " + errorCode;
        }
    };

    static Object authorize(String code) {
        returned = null;
        OauthRequest request = new OauthRequest(OAUTH, "example_key") {
            @Override
            protected Bundle buildExtras() {
                return new Bundle();
            }
        };
        request.launch();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return returned;
        }
        String launched = "started " + started.getData() + " in " + started.getPackage();
        OauthRequest.current.succeed(code);
        return launched + ", then " + returned + ", current=" + OauthRequest.current;
    }

    static Object login(BaseLoginRequest request) throws Exception {
        returned = null;
        request.start();
        return await();
    }

    static Object await() throws Exception {
        for (int i = 0; i < 500 && returned == null && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return returned;
    }

    /** The verify page (if one opens) opens the answer link, or is closed when the answer is "". */
    static Object verify(String answer) throws Exception {
        Intent page = shadowOf(activity).getNextStartedActivity();
        if (returned != null || page == null) {
            return returned;
        }
        ActivityController<KwaiWebViewActivity> controller = Robolectric.buildActivity(KwaiWebViewActivity.class, page).setup();
        String shown = "page " + page.getStringExtra("webview_url") + " -> ";
        if (answer.isEmpty()) {
            controller.pause().stop().destroy();
        } else {
            WebView view = controller.get().getWebContainer().getWebView();
            WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(answer));
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        }
        return shown + await();
    }

    static Object phone(String phone, String answer) throws Exception {
        returned = null;
        new GamePhoneTokenRequest(phone, "sms-token", TOKEN, activity).requestToken();
        await();
        return verify(answer);
    }

    static Object select(MobileTokenBean bean, int index, String answer) throws Exception {
        returned = null;
        new MultiUserSelectRequest(activity, bean, index, TOKEN).requestSelectedUser();
        await();
        return verify(answer);
    }

    static Object friends() throws Exception {
        returned = null;
        UserFriendsRequestListener listener = new UserFriendsRequestListener() {
            @Override
            public void onSuccess(List<UserFriendsBean.Friend> friends) {
                returned = "onSuccess " + friends;
            }

            @Override
            public void onFail(int result) {
                returned = "onFail " + result;
            }
        };
        new UserFriendsRequest(listener).requestFriends();
        Object answer = await();
        java.lang.ref.Reference.reachabilityFence(listener); // the request holds it only weakly
        return answer;
    }

    /** The login server: answers each call from what it was sent. */
    static class LoginServer extends Dispatcher {
        private String refreshToken;
        private int issued;

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String body = request.getBody().readUtf8();
            HttpUrl url = request.getRequestUrl();
            HttpUrl form = HttpUrl.get("http://form/?" + body);
            JsonObject answer = new JsonObject();
            int result = 1;
            switch (url.encodedPath()) {
                case "/account/oauth/ks/login":
                    if ("good-code".equals(new Gson().fromJson(body, JsonObject.class).get("code").getAsString())) {
                        signIn(answer, "user-oauth");
                    } else {
                        result = 20;
                    }
                    break;
                case "/account/token/refresh":
                    if (refreshToken != null && refreshToken.equals(form.queryParameter("refresh_token"))) {
                        signIn(answer, form.queryParameter("user_id"));
                    } else {
                        result = 30;
                    }
                    break;
                case "/account/tourist/login":
                    answer.addProperty("user_id", "tourist-" + (++issued));
                    break;
                case "/account/phone/token/login":
                    String phone = form.queryParameter("phone");
                    if (phone.endsWith("2")) {
                        result = 2;
                        answer.addProperty("phone", phone);
                        answer.addProperty("multi_user_token", "multi-" + (++issued));
                        answer.add("users", new Gson().toJsonTree(new Object[]{user(5, "Ann"), user(6, "Bo")}));
                    } else if (phone.endsWith("9")) {
                        result = 3;
                    } else if (phone.endsWith("3")) {
                        result = verified(form, answer, 400001, "phone-code-" + phone);
                    } else {
                        answer.addProperty("code", "phone-code-" + phone);
                    }
                    break;
                case "/account/phone/multi_user/select":
                    String user = form.queryParameter("user_id");
                    if ("6".equals(user)) {
                        result = verified(form, answer, 400002, "user-code-" + user);
                    } else {
                        answer.addProperty("code", "user-code-" + user);
                    }
                    break;
                case "/account/friends":
                    String game = String.valueOf(url.queryParameter("game_id"));
                    if ("user-oauth".equals(game)) {
                        answer.add("friends", new Gson().toJsonTree(new Object[]{user("f1", "Cy"), user("f2", "Di")}));
                    } else if (!game.startsWith("tourist-")) {
                        result = 50;
                    }
                    break;
                default:
                    return new MockResponse().setResponseCode(404);
            }
            answer.addProperty("result", result);
            return new MockResponse().setBody(answer.toString());
        }

        private void signIn(JsonObject answer, String userId) {
            refreshToken = "refresh-" + (++issued);
            answer.addProperty("user_id", userId);
            answer.addProperty("refresh_token", refreshToken);
        }

        /** Phones ending in 3 and user 6 need the verify page's data first. */
        private int verified(HttpUrl form, JsonObject answer, int verifyResult, String code) {
            if (form.queryParameter("verify_data") == null) {
                answer.addProperty("url", "https://verify.example/page?step=" + verifyResult);
                return verifyResult;
            }
            answer.addProperty("code", code);
            return 1;
        }

        private static JsonObject user(Object id, String name) {
            JsonObject user = new JsonObject();
            user.addProperty("user_id", String.valueOf(id));
            user.addProperty("name", name);
            return user;
        }
    }
}
