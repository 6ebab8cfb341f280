/*
 * Each test starts a MockWebServer on loopback and points server_url at it. It then agrees to
 * privacy, clears the current account and b_2.sent, and runs login requests whose answers are
 * queued with answer or drop. run starts a request and idles the main looper until LISTENER stores
 * either the LoginResponse or the boxed error code in outcome. Each result is therefore checked by
 * its type: a LoginResponse on success, an int on failure.
 */
package com.kwai.sdk.subbus.account.login.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.kwai.component.kanas.b_2;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.subbus.account.AccountManager;
import com.kwai.sdk.subbus.account.login.AccountInfo;
import com.kwai.sdk.subbus.account.login.bean.LoginResponse;
import com.kwai.sdk.subbus.account.login.listeners.LoginRequestListener;

import java.util.Properties;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The login requests against a login server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestsTest {
    /**
     * Static so the static LISTENER and helpers reach the current test's server and outcome; setUp
     * replaces them for each test.
     */
    static MockWebServer server;
    static Application app;
    /**
     * Holds the last LoginResponse or boxed error code; run resets it to null first so await can
     * tell that a new answer arrived.
     */
    static Object outcome;

    static final LoginRequestListener LISTENER = new LoginRequestListener() {
        @Override
        public void onSuccess(long requestId, LoginResponse response) {
            outcome = response;
        }

        @Override
        public void onFailure(long requestId, int errorCode) {
            outcome = errorCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        Properties settings = new Properties();
        settings.setProperty("server_url", server.url("/").toString());
        settings.setProperty("app_id", "game-7");
        settings.setProperty("oauth_scheme", "oauth-test://authorize");
        SpUtils.putString(app, "all_config_channel", "all_in_privacy_agree", "true");
        InitManager.init(app, settings);
        b_2.sent.clear();
        AccountManager.getInstance().setCurrentAccount(null);
        outcome = null;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    static void drop() {
        // Closes the connection at once, so the request fails at the network level.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
    }

    /** Idles the main looper until the condition holds (the answer comes back on the main thread). */
    static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds; if the condition never holds it just
        // returns, and the caller sees null.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    static Object run(BaseLoginRequest request) throws Exception {
        outcome = null;
        request.start();
        await(() -> outcome != null);
        return outcome;
    }

    static Activity liveActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void oauthLoginKeepsAccountWithRequestLoginType() throws Exception {
        answer("{\"result\":1,\"user_id\":\"u1\",\"refresh_token\":\"r1\"}");
        // The request's loginType 3 is set on both the response and the stored account, since the
        // reply carries no login type.
        LoginResponse response = (LoginResponse) run(new OauthLoginRequest(1, 3, "code-1", LISTENER));
        assertEquals(3, response.getLoginType());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("code-1"));
        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
        assertEquals("u1", account.getUserId());
        assertEquals(3, account.getLoginType());
        // The first b_2.sent entry has b() allin_sdk_login and result 1 in j().
        assertEquals("allin_sdk_login 1", b_2.sent.get(0).b() + " " + b_2.sent.get(0).j().getString("result"));
    }

    @Test
    public void oauthLoginFailureCodes() throws Exception {
        // An empty code fails with -10002 before any network call. A server result of 20 is passed
        // through as the code, and a dropped connection gives -1000.
        assertEquals(-10002, run(new OauthLoginRequest(2, 3, "", LISTENER)));
        assertEquals(0, server.getRequestCount());
        answer("{\"result\":20}");
        assertEquals(20, run(new OauthLoginRequest(3, 3, "c", LISTENER)));
        drop();
        assertEquals(-1000, run(new OauthLoginRequest(4, 3, "c", LISTENER)));
    }

    @Test
    public void refreshTokenLoginUsesStoredAccount() throws Exception {
        AccountManager.getInstance().setCurrentAccount(new AccountInfo("u2", "r2", 4, null));
        answer("{\"result\":1,\"user_id\":\"u2\",\"refresh_token\":\"r3\"}");
        LoginResponse response = (LoginResponse) run(new RefreshTokenLoginRequest(5, LISTENER));
        // loginType 4 comes from the stored account, and the refresh flag is set. The stored token
        // goes in the body as refresh_token=r2 and is then replaced by r3 from the reply.
        assertEquals(4, response.getLoginType());
        assertTrue(response.isRefreshTokenLogin());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("refresh_token=r2"));
        assertEquals("r3", AccountManager.getInstance().getCurrentAccount().getRefreshToken());
    }

    @Test
    public void refreshTokenLoginFailureCodes() throws Exception {
        // With no account, or with no refresh token, the request fails with -10003 and sends
        // nothing. A server result is passed through, but unlike OAuth a dropped connection also
        // gives -10003.
        assertEquals(-10003, run(new RefreshTokenLoginRequest(6, LISTENER)));
        AccountManager.getInstance().setCurrentAccount(new AccountInfo("u2", null, 4, null));
        assertEquals(-10003, run(new RefreshTokenLoginRequest(7, LISTENER)));
        assertEquals(0, server.getRequestCount());
        AccountManager.getInstance().setCurrentAccount(new AccountInfo("u2", "r2", 4, null));
        answer("{\"result\":30,\"error_msg\":\"expired\"}");
        assertEquals(30, run(new RefreshTokenLoginRequest(8, LISTENER)));
        drop();
        assertEquals(-10003, run(new RefreshTokenLoginRequest(9, LISTENER)));
    }

    @Test
    public void touristLogin() throws Exception {
        answer("{\"result\":1,\"user_id\":\"t1\"}");
        // A tourist login gets loginType 2, and its failure codes follow the OAuth pattern.
        assertEquals(2, ((LoginResponse) run(new TouristLoginRequest(10, LISTENER))).getLoginType());
        answer("{\"result\":40}");
        assertEquals(40, run(new TouristLoginRequest(11, LISTENER)));
        drop();
        assertEquals(-1000, run(new TouristLoginRequest(12, LISTENER)));
    }
}
