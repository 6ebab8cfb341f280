/*
 * Robolectric tests for PermissionRemindManager's privacy dialog, its agreement flags, and the
 * permission hint shown while the request activity asks for permissions. setUp re-initialises
 * InitManager with properties naming the dialog switch, an excluded activity and per-permission
 * descriptions. It then resets the singleton manager's lifecycle listener and hint dialogs so
 * state from earlier tests does not leak in. Tests advance the main looper by hand with idleFor,
 * and they locate dialog text by its prefix inside the latest dialog's view tree.
 */
package com.kwai.sdk.combus.permission;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.component.kanas.b_2;
import com.kwai.sdk.combus.GameListenerManager;
import com.kwai.sdk.combus.KwaiActivityLifecycleListener;
import com.kwai.sdk.combus.LifecycleRegistry;
import com.kwai.sdk.combus.event.PrivacyAgreeEvent;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.combus.net.UrlConfig;
import com.kwai.sdk.combus.rx.RxBus;
import com.kwai.sdk.combus.util.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PermissionRemindManagerTest {
    /**
     * The manager is a singleton, so its original lifecycle listener is captured once and restored
     * in every setUp; otherwise a test that replaces or unregisters it would affect later tests.
     */
    private static final PermissionRemindManager M = PermissionRemindManager.getInstance();
    private static final KwaiActivityLifecycleListener.SimpleActivityLifecycleListener LISTENER = M.lifecycleListener;
    private final List<PrivacyAgreeEvent> events = new ArrayList<>();
    private Application app;

    public static class Excluded extends Activity {
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Properties p = new Properties();
        p.setProperty("show_privacy_dialog", "true");
        // Activities of this class are not used as hosts for the privacy dialog, as
        // withoutUsableActivityShowsOnNextResumeNotExcluded checks.
        p.setProperty("privacy_excluded_activities", Excluded.class.getName());
        // Descriptions are keyed by "permission." plus the permission name. When all four
        // permissions are requested, the hint test expects only the write-storage and
        // fine-location texts to appear.
        p.setProperty("permission." + WRITE_EXTERNAL_STORAGE, "存储：保存截图");
        p.setProperty("permission." + READ_EXTERNAL_STORAGE, "读取存储");
        p.setProperty("permission." + ACCESS_FINE_LOCATION, "位置：匹配附近玩家");
        p.setProperty("permission." + ACCESS_COARSE_LOCATION, "粗略位置");
        InitManager.init(app, p);
        // Clears every registered lifecycle listener so the contains() checks see only what the
        // current test registered.
        LifecycleRegistry.getInstance().getListeners().clear();
        M.lifecycleListener = LISTENER;
        M.hintDialogs.clear();
        UrlConfig.setPolicyUrls("http://127.0.0.1/privacy", "http://127.0.0.1/agreement");
        // Collects each PrivacyAgreeEvent posted during the test into this instance's list.
        RxBus.INSTANCE.toObservable(PrivacyAgreeEvent.class, 0).subscribe(events::add);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The first TextView under v whose text starts with prefix. */
    private static TextView find(View v, String prefix) {
        // Depth-first search: a TextView that matches is returned before its children are
        // searched, and the loop condition ends at once for views that are not ViewGroups.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), prefix);
            if (t != null) return t;
        }
        return null;
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static TextView inLatest(String prefix) {
        // Returns null when no dialog has been shown yet, so tests can assert absence with
        // assertNull.
        return latest() == null ? null : find(latest().getWindow().getDecorView(), prefix);
    }

    private static void click(String text) {
        // Throws NullPointerException and fails the test when no text matches. Idling afterwards
        // runs posted follow-up work, such as showing the next dialog.
        inLatest(text).performClick();
        idleFor(0);
    }

    private static ActivityController<Activity> resumed() {
        // setup() takes the activity through create, start and resume, giving the manager a
        // resumed host.
        return Robolectric.buildActivity(Activity.class).setup();
    }

    private String flag(String key) {
        // Reads the value from the all_config_channel store and returns "false" when the key was
        // never written.
        return SpUtils.getString(app, "all_config_channel", key, "false");
    }

    private static void showPrivacy() {
        PermissionRemindManager.showPrivacyDialogIfNeed(true);
        idleFor(0);
    }

    @Test
    public void privacyDialogAgreeStoresFlagPostsEventAndCloses() {
        resumed();
        showPrivacy();
        Dialog d = latest();
        assertTrue(d.isShowing());
        assertNotNull(inLatest("温馨提示"));
        assertNotNull(inLatest("不同意"));
        // getSpans over 0..1000 covers the whole message, and links[0] and links[1] must carry the
        // privacy and agreement URLs set in setUp, in that order.
        URLSpan[] links = ((Spanned) inLatest("欢迎").getText()).getSpans(0, 1000, URLSpan.class);
        assertEquals("http://127.0.0.1/privacy", links[0].getURL());
        assertEquals("http://127.0.0.1/agreement", links[1].getURL());
        // The lifecycle listener stays registered while the dialog is open; the asserts below show
        // that agreeing unregisters it.
        assertTrue(LifecycleRegistry.getInstance().getListeners().contains(LISTENER));

        click("同意");
        // Agreeing through the dialog writes the game-level flag and posts one event whose
        // isPause() is true, unlike the direct markPrivacyAgreed(false) call in
        // flagsGameThenAllInAndMarkOnlyOnce.
        assertEquals("true", flag("game_in_privacy_agree"));
        assertEquals(1, events.size());
        assertTrue(events.get(0).isPause());
        assertEquals("allin_sdk_privacy_policy_agree", b_2.sent.get(b_2.sent.size() - 1).b());
        assertFalse(d.isShowing());
        assertFalse(LifecycleRegistry.getInstance().getListeners().contains(LISTENER));
    }

    @Test
    public void disagreeOrCloseShowsReconfirmWhoseAgreeReopensPrivacy() {
        resumed();
        showPrivacy();
        // Both the decline button and the close mark lead to the same reconfirm dialog. Its
        // confirm button opens a new privacy dialog instance, and no agreement event is ever
        // posted.
        for (String decline : new String[]{"不同意", "×"}) {
            Dialog privacy = latest();
            click(decline);
            assertFalse(privacy.isShowing());
            assertNotNull(inLatest("您需要同意"));
            click("去同意");
            assertNotNull(inLatest("温馨提示"));
            assertNotSame(privacy, latest());
        }
        assertTrue(events.isEmpty());
    }

    @Test
    public void nothingShowsWhenAgreedOrNotAsked() {
        resumed();
        PermissionRemindManager.showPrivacyDialogIfNeed(false);
        idleFor(0);
        assertNull(latest());
        // The all_in flag alone counts as agreed, so nothing is shown even when
        // showPrivacyDialogIfNeed(true) is called.
        SpUtils.putString(app, "all_config_channel", "all_in_privacy_agree", "true");
        showPrivacy();
        assertNull(latest());
    }

    @Test
    public void withoutUsableActivityShowsOnNextResumeNotExcluded() {
        // The only resumed activity is finished, so no host is available and the dialog waits for
        // a later resume.
        resumed().get().finish();
        showPrivacy();
        assertNull(latest());
        // Resuming an Excluded activity does not show the held dialog.
        Robolectric.buildActivity(Excluded.class).setup();
        idleFor(0);
        assertNull(latest());
        Activity next = resumed().get();
        idleFor(0);
        assertNotNull(inLatest("温馨提示"));
        // The next ordinary activity becomes the host, and the one-off resume listener is removed
        // once the dialog is shown.
        assertSame(next, M.activityRef.get());
        assertFalse(LifecycleRegistry.getInstance().getListeners().contains(M.resumeListener));
    }

    @Test
    public void pauseDismissesAndResumeShowsAgainExceptOnWebView() {
        ActivityController<Activity> host = resumed();
        showPrivacy();
        Dialog first = latest();
        // Pausing the host dismisses the dialog and sets activityRef to null.
        host.pause();
        assertFalse(first.isShowing());
        assertNull(M.activityRef);
        // A resume of the web view activity, passed straight to the listener, creates no new
        // dialog, so the dismissed one is still the latest.
        LISTENER.onResume(Robolectric.buildActivity(KwaiWebViewActivity.class).get());
        idleFor(0);
        assertSame(first, latest());
        // Resuming the original host builds a fresh dialog instead of reshowing the first one.
        host.resume();
        idleFor(0);
        assertNotSame(first, latest());
        assertTrue(latest().isShowing());
    }

    @Test
    public void flagsGameThenAllInAndMarkOnlyOnce() {
        // markPrivacyAgreed returns true only on the first call, posting one event with isPause()
        // false; the second call returns false and posts nothing.
        assertFalse(M.isPrivacyAgreed());
        assertTrue(M.markPrivacyAgreed(false));
        assertEquals("true", flag("game_in_privacy_agree"));
        assertFalse(events.get(0).isPause());
        assertFalse(M.markPrivacyAgreed(false));
        assertEquals(1, events.size());

        // Either flag set to "true" makes isPrivacyAgreed true; with both flags false it returns
        // false.
        SpUtils.putString(app, "all_config_channel", "game_in_privacy_agree", "false");
        assertFalse(M.isPrivacyAgreed());
        SpUtils.putString(app, "all_config_channel", "all_in_privacy_agree", "true");
        assertTrue(M.isPrivacyAgreed());
    }

    private final List<String> gameGot = new ArrayList<>();

    private KwaiPermissionRequestActivity request(Activity host, String[] perms, int code) {
        // Records each result the game listener receives as code:count:first grant; for example,
        // 7:4:0.
        GameListenerManager.getInstance().setPermissionResultListener((a, c, p, g) -> gameGot.add(c + ":" + p.length + ":" + g[0]));
        KwaiPermissionRequestActivity.start(host, perms, code);
        // start() only launches an intent from the host, so the test builds the request activity
        // from that intent itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        KwaiPermissionRequestActivity activity = Robolectric.buildActivity(KwaiPermissionRequestActivity.class, intent).setup().get();
        // Advances 500 ms so delayed main-thread work has run before the caller looks at the hint
        // dialog.
        idleFor(500);
        return activity;
    }

    @Test
    public void requestShowsHintWithSkipsAndResultGoesToGameAndClosesHint() {
        Activity host = resumed().get();
        // A null or empty permission array starts no activity.
        KwaiPermissionRequestActivity.start(host, null, 1);
        KwaiPermissionRequestActivity.start(host, new String[0], 1);
        assertNull(shadowOf(host).getNextStartedActivity());

        String[] perms = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
        KwaiPermissionRequestActivity activity = request(host, perms, 7);
        assertArrayEquals(perms, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Dialog hint = latest();
        assertTrue(hint instanceof PermissionHintDialog && hint.isShowing());
        // Only two of the four configured descriptions appear, joined by a newline.
        assertEquals("存储：保存截图\n位置：匹配附近玩家", inLatest("存储").getText().toString());

        // The results 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED. The
        // game listener gets code 7, four permissions and a first grant result of 0.
        activity.onRequestPermissionsResult(7, perms, new int[]{0, 0, -1, -1});
        assertEquals("[7:4:0]", gameGot.toString());
        assertFalse(hint.isShowing());
        // The storage flag becomes "true" after this request, which included storage permissions;
        // the camera and location request in the next test leaves it "false".
        assertEquals("true", flag("all_in_request_stroage_permission"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hintIsFoundByTheJoinedNamesAndEmptyResultClosesAll() {
        Activity host = resumed().get();
        request(host, new String[]{CAMERA, ACCESS_FINE_LOCATION}, 1);
        Dialog hint = latest();
        // The same names in another order do not match the showing hint, so it stays open. An
        // empty array then closes every hint and empties hintDialogs.
        M.onRequestPermissionsResult(new String[]{ACCESS_FINE_LOCATION, CAMERA});
        assertTrue(hint.isShowing());
        M.onRequestPermissionsResult(new String[0]);
        assertFalse(hint.isShowing());
        assertTrue(M.hintDialogs.isEmpty());
        assertEquals("false", flag("all_in_request_stroage_permission"));
    }

    @Test
    public void hintClosesOnTouchOnceCurrentOrAfterLastRetry() {
        Activity host = resumed().get();
        request(host, new String[]{ACCESS_FINE_LOCATION}, 1);
        Dialog hint = latest();
        // A single ACTION_UP touch closes the hint.
        hint.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(hint.isShowing());

        request(host, new String[]{WRITE_EXTERNAL_STORAGE}, 2);
        hint = latest();
        // With no touch, the second hint is closed within 3 s of looper time.
        idleFor(3000);
        assertFalse(hint.isShowing());

        request(host, new String[]{READ_EXTERNAL_STORAGE}, 3);
        hint = latest();
        // With another activity resumed over the host, the third hint is still showing after 10 s
        // and has closed after one more second.
        resumed();
        idleFor(10_000);
        assertTrue(hint.isShowing());
        idleFor(1000);
        assertFalse(hint.isShowing());
    }
}
