package com.kwai.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.sdk.UserFriendsRequestListener;
import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.subbus.account.login.auth.listener.MobileTokenListener;
import com.kwai.sdk.subbus.account.login.auth.listener.OauthListener;
import com.kwai.sdk.subbus.account.login.bean.*;
import com.kwai.sdk.subbus.account.login.listeners.LoginRequestListener;
import com.kwai.sdk.subbus.account.login.request.*;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Properties;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The game's part for the login requests (004_kwai), against a login server on loopback. */
class LoginJobs {
    static Object returned;
    static Activity activity;

    /** Hears each request's answer; held here, as some requests hold their listener only weakly. */
    static final class Heard implements LoginRequestListener, MobileTokenListener, OauthListener, UserFriendsRequestListener {
        public void onSuccess(long requestId, LoginResponse response) { returned = response; }
        public void onFailure(long requestId, int errorCode) { returned = "onFailure " + errorCode; }
        public void onSuccess(MobileTokenBean bean) { returned = bean; }
        public void onFailure() { returned = "onFailure"; }
        public void onSuccess(String code) { returned = "onSuccess " + code; }
        public void onFail(int code) { returned = "onFail " + code; }
        public void onSuccess(List<UserFriendsBean.Friend> friends) { returned = "onSuccess " + friends; }
    }

    static final Heard HEARD = new Heard();

    interface Call {
        void run() throws Exception;
    }

    static void run() throws Exception {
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

        // OAuth through the installed app, which answers with a code.
        PackageInfo kwaiApp = new PackageInfo();
        kwaiApp.packageName = "com.smile.gifmaker";
        shadowOf(app.getPackageManager()).installPackage(kwaiApp);
        new OauthRequest(HEARD, "example_key") {
            @Override
            protected Bundle buildExtras() {
                return new Bundle();
            }
        }.launch();
        Intent started = shadowOf(activity).getNextStartedActivity();
        OauthRequest.current.succeed("good-code");
        Host.print("login.oauth", "started " + started.getData() + " in " + started.getPackage() + ", then " + returned);

        Host.print("login.oauthLogin(\"\")", await(() -> new OauthLoginRequest(1, 3, "", HEARD).start()));
        Host.print("login.oauthLogin(good-code)", await(() -> new OauthLoginRequest(2, 3, "good-code", HEARD).start()));
        Host.print("login.refresh", await(() -> new RefreshTokenLoginRequest(3, HEARD).start()));
        Host.print("login.friends", await(() -> new UserFriendsRequest(HEARD).requestFriends()));
        Host.print("login.tourist", await(() -> new TouristLoginRequest(4, HEARD).start()));

        // A phone login the server wants verified first; the phone holds two accounts, the player picks one.
        await(() -> new GamePhoneTokenRequest("13800000002", "sms-token", HEARD, activity).requestToken());
        Intent page = shadowOf(activity).getNextStartedActivity();
        WebView view = Robolectric.buildActivity(KwaiWebViewActivity.class, page).setup().get().getWebContainer().getWebView();
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse("https://verify.example/done?data=d1&signature=s1"));
        Object accounts = await(() -> shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        Host.print("login.phone", "verify page " + page.getStringExtra("webview_url") + " -> " + accounts);
        Host.print("login.selectUser(0)", await(() -> new MultiUserSelectRequest(activity, (MobileTokenBean) accounts, 0,
                HEARD).requestSelectedUser()));
        server.shutdown();
    }

    /** Makes the call, then runs the main looper until an answer arrives or a page opens. */
    static Object await(Call call) throws Exception {
        returned = null;
        call.run();
        for (int i = 0; i < 500 && returned == null && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return returned;
    }

    /** The login server: answers each call from what it was sent. */
    static class LoginServer extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String body = request.getBody().readUtf8();
            HttpUrl form = HttpUrl.get("http://form/?" + body);
            JsonObject answer = new JsonObject();
            answer.addProperty("result", 1);
            switch (request.getRequestUrl().encodedPath()) {
                case "/account/oauth/ks/login":
                    String code = new Gson().fromJson(body, JsonObject.class).get("code").getAsString();
                    answer.addProperty("user_id", "user-of-" + code);
                    answer.addProperty("refresh_token", "refresh-for-" + code);
                    break;
                case "/account/token/refresh":
                    answer.addProperty("user_id", form.queryParameter("user_id"));
                    answer.addProperty("refresh_token", form.queryParameter("refresh_token") + "+1");
                    break;
                case "/account/tourist/login":
                    answer.addProperty("user_id", "tourist");
                    break;
                case "/account/phone/token/login":
                    if (form.queryParameter("verify_data") == null) {
                        answer.addProperty("result", 400001);
                        answer.addProperty("url", "https://verify.example/page?phone=" + form.queryParameter("phone"));
                    } else {
                        answer.addProperty("result", 2);
                        answer.addProperty("multi_user_token", "multi-" + form.queryParameter("verify_data"));
                        answer.add("users", new Gson().toJsonTree(new Object[]{user(5, "Ann"), user(6, "Bo")}));
                    }
                    break;
                case "/account/phone/multi_user/select":
                    answer.addProperty("code", "code-for-" + form.queryParameter("user_id"));
                    break;
                case "/account/friends":
                    answer.add("friends", new Gson().toJsonTree(new Object[]{user("friend-of-" + request.getRequestUrl()
                            .queryParameter("game_id"), "Cy")}));
                    break;
                default:
                    return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setBody(answer.toString());
        }

        private static JsonObject user(Object id, String name) {
            JsonObject user = new JsonObject();
            user.addProperty("user_id", String.valueOf(id));
            user.addProperty("name", name);
            return user;
        }
    }
}
