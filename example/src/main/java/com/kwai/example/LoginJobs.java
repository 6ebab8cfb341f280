/*
 * Runs each login request against a loopback login server and prints what the shared listener
 * heard. Heard writes every answer into the static returned. await clears returned, makes the call
 * and idles the main looper until returned is set or a page is started on activity, so activity
 * must be built before the first await. The phone flow chains three steps: a token request that
 * opens a verify page, the page's final link that yields the accounts, and the choice of one.
 */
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
import java.util.*;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The game's part for the login requests (004_kwai), against a login server on loopback. */
class LoginJobs {
    /**
     * null means nothing heard yet, and an answer of null would look the same to await.
     */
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

    /**
     * One instance for all requests, so each answer overwrites the one before.
     */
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
        // Taken before succeed runs, so the print shows the intent the launch started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        OauthRequest.current.succeed("good-code");
        Host.print("login.oauth", "started " + started.getData() + " in " + started.getPackage() + ", then " + returned);

        Host.print("login.oauthLogin(\"\")", await(() -> new OauthLoginRequest(1, 3, "", HEARD).start()));
        // LoginServer reads code from the JSON body, so good-code yields user_id user-of-good-code
        // and refresh_token refresh-for-good-code.
        Host.print("login.oauthLogin(good-code)", await(() -> new OauthLoginRequest(2, 3, "good-code", HEARD).start()));
        // The server echoes user_id and appends +1 to the refresh_token it receives; if the token
        // from the last login is sent, the answer carries refresh-for-good-code+1.
        Host.print("login.refresh", await(() -> new RefreshTokenLoginRequest(3, HEARD).start()));
        Host.print("login.friends", await(() -> new UserFriendsRequest(HEARD).requestFriends()));
        Host.print("login.tourist", await(() -> new TouristLoginRequest(4, HEARD).start()));

        // A phone login the server wants verified first; the phone holds two accounts, the player picks one.
        await(() -> new GamePhoneTokenRequest("13800000002", "sms-token", HEARD, activity).requestToken());
        // getNextStartedActivity takes the page off the queue, so it does not end later awaits at
        // once.
        Intent page = shadowOf(activity).getNextStartedActivity();
        WebView view = Robolectric.buildActivity(KwaiWebViewActivity.class, page).setup().get().getWebContainer().getWebView();
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse("https://verify.example/done?data=d1&signature=s1"));
        // If data=d1 from the link reaches the server as verify_data, the answer is result 2 with
        // multi_user_token multi-d1 and the two users.
        Object accounts = await(() -> shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        Host.print("login.phone", "verify page " + page.getStringExtra("webview_url") + " -> " + accounts);
        // Picks index 0; the server answers code-for- followed by the user_id it receives.
        Host.print("login.selectUser(0)", await(() -> new MultiUserSelectRequest(activity, (MobileTokenBean) accounts, 0,
                HEARD).requestSelectedUser()));
        server.shutdown();
    }

    /** Makes the call, then runs the main looper until an answer arrives or a page opens. */
    static Object await(Call call) throws Exception {
        // Cleared first so an answer left over from the last call is not taken for this one.
        returned = null;
        call.run();
        // At most 500 rounds of 10 ms, about 5 s; on timeout, or when a page opens, returned may
        // still be null.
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
            // encodedPath leaves the query out, so the friends case reads game_id from the request
            // URL.
            switch (request.getRequestUrl().encodedPath()) {
                case "/account/oauth/ks/login":
                    String code = new Gson().fromJson(body, JsonObject.class).get("code").getAsString();
                    return answer(1, "user_id", "user-of-" + code, "refresh_token", "refresh-for-" + code);
                case "/account/token/refresh":
                    return answer(1, "user_id", form.queryParameter("user_id"), "refresh_token", form.queryParameter("refresh_token") + "+1");
                case "/account/tourist/login":
                    return answer(1, "user_id", "tourist");
                case "/account/phone/token/login":
                    if (form.queryParameter("verify_data") == null) {
                        return answer(400001, "url", "https://verify.example/page?phone=" + form.queryParameter("phone"));
                    }
                    return answer(2, "multi_user_token", "multi-" + form.queryParameter("verify_data"), "users",
                            List.of(Map.of("user_id", 5, "name", "Ann"), Map.of("user_id", 6, "name", "Bo")));
                case "/account/phone/multi_user/select":
                    return answer(1, "code", "code-for-" + form.queryParameter("user_id"));
                case "/account/friends":
                    return answer(1, "friends", List.of(Map.of("user_id", "friend-of-" + request.getRequestUrl()
                            .queryParameter("game_id"), "name", "Cy")));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        }

        /** A JSON answer: the result code, then names and values. */
        private static MockResponse answer(int result, Object... fields) {
            // LinkedHashMap keeps result first and the fields in the order given. Fields alternate
            // name and value, so an odd count throws. answer(1, "user_id", "tourist") gives
            // {"result":1,"user_id":"tourist"}.
            Map<Object, Object> answer = new LinkedHashMap<>();
            answer.put("result", result);
            for (int i = 0; i < fields.length; i += 2) {
                answer.put(fields[i], fields[i + 1]);
            }
            return new MockResponse().setBody(new Gson().toJson(answer));
        }
    }
}
