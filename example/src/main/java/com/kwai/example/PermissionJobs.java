/*
 * Plays the player through the privacy dialog and then a permission request with hints. The
 * helpers read dialogs through Robolectric: shown lists the visible texts of the latest dialog,
 * and tap clicks the button with an exact text and then runs the main looper. idle advances the
 * looper clock so delayed work can run.
 */
package com.kwai.example;

import static android.Manifest.permission.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.component.kanas.b_2;
import com.kwai.sdk.combus.GameListenerManager;
import com.kwai.sdk.combus.event.PrivacyAgreeEvent;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.combus.net.UrlConfig;
import com.kwai.sdk.combus.permission.KwaiPermissionRequestActivity;
import com.kwai.sdk.combus.permission.PermissionRemindManager;
import com.kwai.sdk.combus.rx.RxBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.*;

/**
 * The game's part for the privacy consent dialog and the permission requests with hints (001_com):
 * it plays the player by tapping the dialogs' buttons and answering the system's permission prompt.
 */
class PermissionJobs {
    private static void idle(long ms) {
        // idleFor advances the main looper clock by ms and runs the tasks that fall due; idle(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // Depth first, so texts come in view tree order; empty TextViews are skipped.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** The texts of the latest dialog, or "none" when no dialog is showing. */
    private static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so isShowing is checked too.
        if (d == null || !d.isShowing()) return "none";
        List<String> out = new ArrayList<>();
        texts(d.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Taps the latest dialog's button that reads text. */
    private static void tap(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // findViewsWithText matches every view whose text contains the given text, so the
            // exact check keeps a tap on 同意 from also clicking 不同意 or 去同意.
            if (((TextView) v).getText().toString().equals(text)) v.performClick();
        }
        idle(0);
    }

    static void run() {
        Application app = RuntimeEnvironment.getApplication();
        Properties settings = new Properties();
        settings.setProperty("app_id", "example_app");
        settings.setProperty("show_privacy_dialog", "true");
        // The hint text is keyed by permission name; the request below asks for both of these
        // permissions.
        settings.setProperty("permission." + WRITE_EXTERNAL_STORAGE, "存储：保存游戏截图");
        settings.setProperty("permission." + ACCESS_FINE_LOCATION, "位置：匹配附近的玩家");
        InitManager.init(app, settings);
        UrlConfig.setPolicyUrls("https://game.example/privacy", "https://game.example/agreement");
        List<Object> events = new ArrayList<>();
        // Subscribed before the dialog shows, so the agree event is caught.
        RxBus.INSTANCE.toObservable(PrivacyAgreeEvent.class, 0).subscribe(events::add);

        // 1. The privacy dialog on the game's activity; the player refuses, reconsiders and agrees.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRemindManager.showPrivacyDialogIfNeed(true);
        idle(0);
        Host.print("privacy.dialog", shown());
        tap("不同意");
        Host.print("privacy.reconfirm", shown());
        tap("去同意");
        tap("同意");
        // b_2.sent must hold at least one entry here, or get(size - 1) throws.
        Host.print("privacy.agree", "dialog=" + shown() + " agreed=" + PermissionRemindManager.getInstance().isPrivacyAgreed()
                + " events=" + events + " lastReport=" + b_2.sent.get(b_2.sent.size() - 1).b());

        // 2. A permission request with its hint; the game's listener gets the result.
        List<String> gameGot = new ArrayList<>();
        GameListenerManager.getInstance().setPermissionResultListener((activity, code, perms, grants) ->
                gameGot.add("code=" + code + " permissions=" + Arrays.toString(perms) + " grants=" + Arrays.toString(grants)));
        KwaiPermissionRequestActivity.start(game, new String[0], 1);
        // getNextStartedActivity gives null when nothing was started, and the print shows which
        // happened.
        Host.print("permission.start(no permissions)", "started=" + shadowOf(game).getNextStartedActivity());
        String[] asked = {WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION};
        KwaiPermissionRequestActivity request = request(game, asked, 100);
        Host.print("permission.requested", Arrays.toString(shadowOf(request).getLastRequestedPermission().requestedPermissions));
        Host.print("permission.hint", shown());
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, so storage is
        // granted and location denied.
        request.onRequestPermissionsResult(100, asked, new int[]{0, -1});
        Host.print("permission.result", "game=" + gameGot + " hint=" + shown() + " finishing=" + request.isFinishing());
    }

    private static KwaiPermissionRequestActivity request(Activity game, String[] permissions, int code) {
        // Starts the request from the game and builds the activity from the intent Robolectric
        // recorded. It then idles 500 ms so work the activity posted with a delay runs before the
        // caller reads its dialog.
        KwaiPermissionRequestActivity.start(game, permissions, code);
        Intent intent = shadowOf(game).getNextStartedActivity();
        KwaiPermissionRequestActivity activity = Robolectric.buildActivity(KwaiPermissionRequestActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }
}
