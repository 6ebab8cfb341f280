package com.kwai.example;

import static android.Manifest.permission.*;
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

import com.kwai.component.kanas.b_2;
import com.kwai.sdk.activity.KwaiWebViewActivity;
import com.kwai.sdk.combus.GameListenerManager;
import com.kwai.sdk.combus.event.PrivacyAgreeEvent;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.combus.net.UrlConfig;
import com.kwai.sdk.combus.permission.KwaiPermissionRequestActivity;
import com.kwai.sdk.combus.permission.PermissionRemindManager;
import com.kwai.sdk.combus.rx.RxBus;
import com.kwai.sdk.combus.util.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The game's part for the privacy consent dialog and the permission requests with hints (001_com):
 * it plays the player by tapping the dialogs' buttons and answering the system's permission prompt.
 */
class PermissionJobs {
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** The texts of the latest dialog, or "none" when no dialog is showing. */
    private static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "none";
        List<String> out = new ArrayList<>();
        texts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The latest dialog's TextView whose text starts with prefix. */
    private static TextView find(String prefix) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, prefix, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        }
        return null;
    }

    private static void tap(String text) {
        find(text).performClick();
        idle(0);
    }

    static void run() {
        Application app = RuntimeEnvironment.getApplication();
        Properties settings = new Properties();
        settings.setProperty("app_id", "example_app");
        settings.setProperty("show_privacy_dialog", "true");
        settings.setProperty("permission." + WRITE_EXTERNAL_STORAGE, "存储：保存游戏截图");
        settings.setProperty("permission." + READ_EXTERNAL_STORAGE, "读取存储：读取截图");
        settings.setProperty("permission." + ACCESS_FINE_LOCATION, "位置：匹配附近的玩家");
        settings.setProperty("permission." + ACCESS_COARSE_LOCATION, "大致位置：推荐同城服务器");
        settings.setProperty("permission." + CAMERA, "相机：扫码登录");
        InitManager.init(app, settings);
        UrlConfig.setPolicyUrls("http://127.0.0.1:8080/privacy", "http://127.0.0.1:8080/agreement");
        List<Object> events = new ArrayList<>();
        RxBus.INSTANCE.toObservable(PrivacyAgreeEvent.class, 0).subscribe(events::add);
        PermissionRemindManager manager = PermissionRemindManager.getInstance();

        // 1. The privacy dialog: not asked for, then while the only activity is finishing, then on the game's activity.
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRemindManager.showPrivacyDialogIfNeed(false);
        idle(0);
        Host.print("privacy.notAsked", shown());
        first.finish();
        PermissionRemindManager.showPrivacyDialogIfNeed(true);
        idle(0);
        Host.print("privacy.whileFinishing", shown());
        ActivityController<Activity> gameController = Robolectric.buildActivity(Activity.class).setup();
        Activity game = gameController.get();
        idle(0);
        Host.print("privacy.dialog", shown());
        List<String> links = new ArrayList<>();
        for (URLSpan link : ((Spanned) find("欢迎").getText()).getSpans(0, 1000, URLSpan.class)) links.add(link.getURL());
        Host.print("privacy.links", links);
        gameController.pause();
        Host.print("privacy.hostPaused", shown());
        ActivityController<KwaiWebViewActivity> page = Robolectric.buildActivity(KwaiWebViewActivity.class).setup();
        idle(0);
        Host.print("privacy.webPageResumed", shown());
        page.pause().stop().destroy();
        gameController.resume();
        idle(0);
        Host.print("privacy.hostResumed", shown());
        tap("不同意");
        Host.print("privacy.disagree", shown());
        tap("去同意");
        Host.print("privacy.reconfirmAgree", shown());
        tap("同意");
        Host.print("privacy.agree", "dialog=" + shown() + " gameFlag="
                + SpUtils.getString(app, "all_config_channel", "game_in_privacy_agree", "false")
                + " events=" + events + " lastReport=" + b_2.sent.get(b_2.sent.size() - 1).b());
        PermissionRemindManager.showPrivacyDialogIfNeed(true);
        idle(0);
        Host.print("privacy.alreadyAgreed", shown());

        // 2. The flags.
        Host.print("privacy.isPrivacyAgreed", manager.isPrivacyAgreed());
        Host.print("privacy.markPrivacyAgreed", manager.markPrivacyAgreed(false) + " events=" + events.size());

        // 3. A permission request with its hint; the game's listener gets the result.
        List<String> gameGot = new ArrayList<>();
        GameListenerManager.getInstance().setPermissionResultListener((activity, code, perms, grants) ->
                gameGot.add("code=" + code + " permissions=" + Arrays.toString(perms) + " grants=" + Arrays.toString(grants)));
        KwaiPermissionRequestActivity.start(game, null, 1);
        KwaiPermissionRequestActivity.start(game, new String[0], 1);
        Host.print("permission.startEmpty", "started=" + shadowOf(game).getNextStartedActivity());
        String[] asked = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
        KwaiPermissionRequestActivity request = request(game, asked, 100);
        Host.print("permission.requested", Arrays.toString(shadowOf(request).getLastRequestedPermission().requestedPermissions));
        Host.print("permission.hint", shown());
        request.onRequestPermissionsResult(100, asked, new int[]{0, 0, -1, -1});
        Host.print("permission.result", "game=" + gameGot + " hint=" + shown() + " finishing=" + request.isFinishing()
                + " storageAsked=" + SpUtils.getString(app, "all_config_channel", "all_in_request_stroage_permission", "false"));

        // 4. The hint closes on a touch, once its activity is current, or after its last retry.
        request(game, new String[]{CAMERA}, 101);
        ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.print("hint.touch", shown());
        request(game, new String[]{CAMERA}, 102);
        idle(3000);
        Host.print("hint.current.after3s", shown());
        request(game, new String[]{CAMERA}, 103);
        Robolectric.buildActivity(Activity.class).setup();
        idle(10_000);
        Host.print("hint.otherActivity.after10s", shown());
        idle(1000);
        Host.print("hint.otherActivity.after11s", shown());
    }

    private static KwaiPermissionRequestActivity request(Activity game, String[] permissions, int code) {
        KwaiPermissionRequestActivity.start(game, permissions, code);
        Intent intent = shadowOf(game).getNextStartedActivity();
        KwaiPermissionRequestActivity activity = Robolectric.buildActivity(KwaiPermissionRequestActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }
}
