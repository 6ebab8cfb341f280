/*
 * Tests phone-token login, the verify-page detour, multi-user selection, the friends list and
 * OAuth launch against the mock server and Robolectric shadows imported from LoginRequestsTest.
 * Every listener writes into the static result, and each helper clears it, starts a request and
 * waits until a callback sets it. In the verify flow the token answer starts KwaiWebViewActivity
 * instead of calling back. nextPage caches that intent in pending, openPage builds the page from
 * it, and pageOpens feeds the page a link that makes the request repeat the login. setUp must
 * clear pending, because it is static and would otherwise carry an intent into the next test.
 */
package com.kwai.sdk.subbus.account.login.request;

import static com.kwai.sdk.subbus.account.login.request.LoginRequestsTest.answer;
import static com.kwai.sdk.subbus.account.login.request.LoginRequestsTest.app;
import static com.kwai.sdk.subbus.account.login.request.LoginRequestsTest.liveActivity;
import static com.kwai.sdk.subbus.account.login.request.LoginRequestsTest.await;
import static com.kwai.sdk.subbus.account.login.request.LoginRequestsTest.drop;
import static com.kwai.sdk.subbus.account.login.request.LoginRequestsTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.kwai.sdk.UserFriendsRequestListener;
import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.subbus.account.login.auth.listener.MobileTokenListener;
import com.kwai.sdk.subbus.account.login.auth.listener.OauthListener;
import com.kwai.sdk.subbus.account.login.bean.MobileTokenBean;
import com.kwai.sdk.subbus.account.login.bean.UserFriendsBean;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Phone token login, multi-user selection with verification, friends and OAuth launch. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndOauthTest {
    @Before
    public void setUp() throws Exception {
        // Runs LoginRequestsTest's setup, whose static server, app and helpers this class imports,
        // so both classes work on the same state.
        new LoginRequestsTest().setUp();
        pending = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Holds the last callback's value: a MobileTokenBean, a friend list, an int code, an OAuth
     * code or "failure". Null means nothing has arrived yet, which is what the awaits test for, so
     * every request must be preceded by resetting it.
     */
    static Object result;

    /**
     * onFailure stores a non-null marker so a failed request can be told apart from one that is
     * still running or that opened the verify page.
     */
    static final MobileTokenListener TOKEN = new MobileTokenListener() {
        @Override
        public void onSuccess(MobileTokenBean tokenBean) {
            result = tokenBean;
        }

        @Override
        public void onFailure() {
            result = "failure";
        }
    };

    static Object phone(Activity activity) throws Exception {
        result = null;
        new GamePhoneTokenRequest("13800000000", "tk", TOKEN, activity).requestToken();
        // Because && binds tighter than ||, this waits for a callback or for the server to have
        // been hit and a page to have started. In the verify case result stays null and phone
        // returns null. Calling nextPage here also caches the started intent for openPage.
        await(() -> result != null || server.getRequestCount() > 0 && nextPage(activity) != null);
        return result;
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so it is kept here to be
     * read more than once.
     */
    static Intent pending;

    static Intent nextPage(Activity activity) {
        if (pending == null) {
            pending = shadowOf(activity).getNextStartedActivity();
        }
        return pending;
    }

    /** The verify page opens a link, as the page's script would. */
    static void pageOpens(Activity page, String link) {
        WebView view = ((KwaiWebViewActivity) page).getWebContainer().getWebView();
        // WebResourceRequest is an interface; the proxy answers every method with the parsed link,
        // which gives getUrl() the link to open.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(link));
        // Calls the client installed on the view directly, the same hook a navigation inside the
        // page would reach.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request);
    }

    static ActivityController<KwaiWebViewActivity> openPage(Activity activity) {
        // setup() drives the page through create, start and resume. Clearing pending afterwards
        // makes the next nextPage read a fresh intent instead of this consumed one.
        ActivityController<KwaiWebViewActivity> page = Robolectric.buildActivity(KwaiWebViewActivity.class, nextPage(activity)).setup();
        pending = null;
        return page;
    }

    @Test
    public void phoneTokenSuccessAndMultiUser() throws Exception {
        // Result 1 calls back a success bean, result 2 with users a multi-user bean, and any other
        // result such as 3 calls onFailure.
        answer("{\"result\":1,\"code\":\"c1\"}");
        assertTrue(((MobileTokenBean) phone(liveActivity())).isSuccess());
        answer("{\"result\":2,\"phone\":\"138\",\"multi_user_token\":\"m\",\"users\":[{\"user_id\":5}]}");
        assertTrue(((MobileTokenBean) phone(liveActivity())).isMultiUser());
        answer("{\"result\":3}");
        assertEquals("failure", phone(liveActivity()));
    }

    @Test
    public void verifyAnswerRepeatsLoginWithDataAndSignature() throws Exception {
        Activity activity = liveActivity();
        // Result 400001 with a url gives no callback; it opens the verify page instead, so phone
        // returns null.
        answer("{\"result\":400001,\"url\":\"https://verify.test/page\"}");
        assertNull(phone(activity));
        ActivityController<KwaiWebViewActivity> page = openPage(activity);
        // The answer for the repeated login is queued before the page hands over its link, because
        // the link triggers that request at once.
        answer("{\"result\":1,\"code\":\"c2\"}");
        pageOpens(page.get(), "https://verify.test/done?data=d1&signature=s1");
        await(() -> result != null);
        assertTrue(((MobileTokenBean) result).isSuccess());
        // The first request taken is the original token call; the second is the repeat, whose body
        // must carry the link's data and signature as verify_data and verify_signature.
        server.takeRequest();
        assertTrue(server.takeRequest().getBody().readUtf8().contains("verify_data=d1&verify_signature=s1"));
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void verifyRangeAndClosedPage() throws Exception {
        Activity activity = liveActivity();
        // 410999 still opens the page; destroying the page without a link reports failure. 411000
        // with a url and 400001 without one both fail directly.
        answer("{\"result\":410999,\"url\":\"https://verify.test/page\"}");
        assertNull(phone(activity));
        openPage(activity).pause().stop().destroy();
        assertEquals("failure", result);
        answer("{\"result\":411000,\"url\":\"https://verify.test/page\"}");
        assertEquals("failure", phone(activity));
        answer("{\"result\":400001}");
        assertEquals("failure", phone(activity));
    }

    @Test
    public void multiUserSelection() throws Exception {
        // Two users, so index 2 is out of range and fails at once without a server call (hence no
        // await), while index 1 selects the second user, id 6.
        MobileTokenBean bean = new Gson().fromJson(
                "{\"result\":2,\"phone\":\"138\",\"multi_user_token\":\"m\",\"users\":[{\"user_id\":5},{\"user_id\":6}]}",
                MobileTokenBean.class);
        result = null;
        new MultiUserSelectRequest(liveActivity(), bean, 2, TOKEN).requestSelectedUser();
        assertEquals("failure", result);
        answer("{\"result\":1,\"code\":\"c3\"}");
        result = null;
        new MultiUserSelectRequest(liveActivity(), bean, 1, TOKEN).requestSelectedUser();
        await(() -> result != null);
        assertTrue(((MobileTokenBean) result).isSuccess());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("multi_user_token=m&user_id=6"));
    }

    static Object friends() throws Exception {
        result = null;
        UserFriendsRequestListener listener = new UserFriendsRequestListener() {
            @Override
            public void onSuccess(List<UserFriendsBean.Friend> friends) {
                result = friends;
            }

            @Override
            public void onFail(int code) {
                result = code;
            }
        };
        new UserFriendsRequest(listener).requestFriends();
        await(() -> result != null);
        // The fence sits after the await so the listener stays reachable for the whole wait.
        java.lang.ref.Reference.reachabilityFence(listener); // the request holds it only weakly
        return result;
    }

    @Test
    public void userFriends() throws Exception {
        // The current account's first field, u9, is what the request sends as game_id in the path.
        com.kwai.sdk.subbus.account.AccountManager.getInstance().setCurrentAccount(
                new com.kwai.sdk.subbus.account.login.AccountInfo("u9", "r9", 1, null));
        // A friend prints as id:name. Result 1 without a friends array calls onFail(1), other
        // results pass their code, and a dropped connection ends in -1000.
        answer("{\"result\":1,\"friends\":[{\"user_id\":\"f1\",\"name\":\"Ann\"}]}");
        assertEquals("[f1:Ann]", friends().toString());
        assertEquals("/account/friends?game_id=u9", server.takeRequest().getPath());
        answer("{\"result\":1}");
        assertEquals(1, friends());
        answer("{\"result\":9}");
        assertEquals(9, friends());
        drop();
        assertEquals(-1000, friends());
    }

    static final OauthListener OAUTH = new OauthListener() {
        @Override
        public void onSuccess(String code) {
            result = code;
        }

        @Override
        public void onFail(int errorCode) {
            result = errorCode;
        }
    };

    static OauthRequest oauth() {
        // buildExtras is overridden to return an empty Bundle, so the launch intent carries no
        // extras from the real builder.
        return new OauthRequest(OAUTH, "key-1") {
            @Override
            protected Bundle buildExtras() {
                return new Bundle();
            }
        };
    }

    /**
     * Registering a PackageInfo with the shadow package manager is enough for the installed-app
     * check to see the package.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void oauthLaunchPinsFirstAppAndSucceeds() throws Exception {
        Activity activity = liveActivity();
        // With only the first package installed, launch targets it with the oauth scheme as data.
        // The request stays OauthRequest.current until succeed delivers the code and clears it.
        install("com.smile.gifmaker");
        OauthRequest request = oauth();
        request.launch();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.smile.gifmaker", intent.getPackage());
        assertEquals("oauth-test://authorize", intent.getDataString());
        assertSame(request, OauthRequest.current);
        request.succeed("code-9");
        assertEquals("code-9", result);
        assertNull(OauthRequest.current);
    }

    @Test
    public void oauthOffOrNotInstalledFails() throws Exception {
        liveActivity();
        // Launch fails with -10002 when no package is installed, and also when a package is
        // installed but the settings turn oauth off. settingsWith keeps oauth_scheme, so only the
        // flag differs.
        oauth().launch();
        assertEquals(-10002, result);
        install("com.smile.gifmaker");
        com.kwai.sdk.combus.AppContext.init(app, settingsWith("oauth_enabled", "false"));
        result = null;
        oauth().launch();
        assertEquals(-10002, result);
    }

    static java.util.Properties settingsWith(String key, String value) {
        java.util.Properties settings = new java.util.Properties();
        settings.setProperty("oauth_scheme", "oauth-test://authorize");
        settings.setProperty(key, value);
        return settings;
    }

    @Test
    public void oauthSecondAppOnlyAndRetry() throws Exception {
        Activity activity = liveActivity();
        // Only the second package is installed, so launch falls to it.
        install("com.kuaishou.nebula");
        oauth().launch();
        assertEquals("com.kuaishou.nebula", shadowOf(activity).getNextStartedActivity().getPackage());
        install("com.smile.gifmaker");
        // With activity checking on, only an intent that resolves can start. Only the second
        // package's intent is given a ResolveInfo, so launch still ends on the second package
        // although the first is now installed. fail(7) then passes 7 on and clears current.
        shadowOf(app).checkActivities(true);
        Intent second = new Intent(Intent.ACTION_VIEW, Uri.parse("oauth-test://authorize")).setPackage("com.kuaishou.nebula");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(second, new android.content.pm.ResolveInfo());
        OauthRequest request = oauth();
        request.launch();
        assertEquals("com.kuaishou.nebula", shadowOf(activity).getNextStartedActivity().getPackage());
        request.fail(7);
        assertEquals(7, result);
        assertNull(OauthRequest.current);
    }
}
