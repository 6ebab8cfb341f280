package com.kwai.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.kwai.component.kanas.b_2;
import com.kwai.component.kanas.d;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.subbus.share.IShare;
import com.kwai.sdk.subbus.share.IShareCallback;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part for sharing (004_kwai): it finds the share module by its ModuleProvider and
 * calls it through IShare; the receiving app (the stand-in) gets each request and answers it.
 */
class ShareJobs {
    /** The game's activity; it notes the read grants it gives. */
    public static class Game extends Activity {
        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            Host.print("share.grant", toPackage + " may read " + uri);
        }
    }

    private static Game game;

    static void run() throws Exception {
        forgetFileRoots();
        try {
            play();
        } finally {
            forgetFileRoots();
        }
    }

    /** FileProvider caches each authority's roots statically; each Robolectric run has its own data dir. */
    private static void forgetFileRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpUtils.putString(app, "all_config_channel", "game_in_privacy_agree", "true");
        Properties settings = new Properties();
        settings.setProperty("app_id", "example_app");
        InitManager.init(app, settings);
        b_2.sent.clear();
        game = Robolectric.buildActivity(Game.class).setup().get();
        installReceiver(app, 120);

        Class<?> module = Class.forName("com.kwai.sdk.share.KwaiShare");
        Host.print("share.module", module.getSimpleName() + " provides "
                + Arrays.toString(module.getAnnotation(ModuleProvider.class).interfaceClass()));
        IShare share = (IShare) module.getDeclaredConstructor().newInstance();
        share.addShareListener(new IShareCallback() {
            public void onSuccess() { Host.print("share.answer", "onSuccess"); }
            public void onPublishSuccess() { Host.print("share.answer", "onPublishSuccess"); }
            public void onFail(String msg) { Host.print("share.answer", "onFail " + msg); }
        });

        byte[] thumb = {(byte) 0x89, 'P', 'N', 'G'};
        share.shareMessage(game, "me_open_id", "", "https://game.example/invite", "Join me", "Level 7", null);
        Host.print("share.shareMessage(no thumb)", "toast=" + ShadowToast.getTextOfLatestToast() + " sent=" + sent());
        share.shareMessage(game, "me_open_id", "", "https://game.example/invite", "Join me", "Level 7", thumb);
        Intent message = sent();
        Host.print("share.shareMessage", describe(message));
        share.shareMessage(game, "me_open_id", "friend_open_id", "https://game.example/invite", "Join me", "Level 7", thumb);
        Intent buddy = sent();
        Host.print("share.shareMessage(buddy)", describe(buddy));

        File shot = write(app, "shot.png", thumb);
        share.shareImg(game, shot, "level=7", "mygame");
        Intent img = sent();
        Host.print("share.shareImg", describe(img));
        installReceiver(app, 90);
        File clip = write(app, "clip.mp4", new byte[]{0, 0, 0, 24});
        share.shareSingleVideo(game, clip, null, "");
        Intent video = sent();
        Host.print("share.shareSingleVideo(old receiver)", describe(video));
        share.shareVideoAICut(game, clip, "", "highlights");
        Intent aiCut = sent();
        Host.print("share.shareVideoAICut(old receiver)", describe(aiCut));
        printReports();

        share.showProfile(game, "");
        Host.print("share.showProfile(no target)", "toast=" + ShadowToast.getTextOfLatestToast() + " sent=" + sent());
        share.showProfile(game, "friend_open_id");
        Intent profile = sent();
        Host.print("share.showProfile", describe(profile));

        answer(message, 1, null);
        answer(img, 100, null);
        answer(video, -1, "user cancelled");
        answer(buddy, 20092, null);
        answer(profile, 777, "");
        printReports();

        share.removeListener();
        Host.print("share.removeListener", "old session answered=" + KwaiOpenAPI.answer(aiCut, 1, null));
        share.showProfile(game, "friend_open_id");
        Intent again = sent();
        Host.print("share.showProfile(after remove)", "new session=" + !again.getStringExtra("session")
                .equals(profile.getStringExtra("session")) + " answered=" + KwaiOpenAPI.answer(again, 100, null));
        printReports();
    }

    /** The receiving app answers a request it got. */
    private static void answer(Intent request, int code, String text) {
        Host.print("share.receiver", "answers " + request.getStringExtra("transaction") + " with " + code + " '" + text + "'");
        KwaiOpenAPI.answer(request, code, text);
    }

    private static void installReceiver(Application app, long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.share.receiver";
        info.setLongVersionCode(version);
        shadowOf(app.getPackageManager()).installPackage(info);
        Host.print("share.receiver", "installed " + info.packageName + " version " + version);
    }

    private static File write(Application app, String name, byte[] bytes) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static Intent sent() {
        return shadowOf(game).getNextStartedActivity();
    }

    /** The request the receiving app got: its package and extras. */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("to ").append(intent.getPackage());
        Bundle extras = intent.getExtras();
        for (String key : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            if (value instanceof String[]) {
                value = Arrays.toString((String[]) value);
            } else if (value instanceof byte[]) {
                value = ((byte[]) value).length + " bytes";
            }
            text.append(' ').append(key).append('=').append(value);
        }
        return text.toString();
    }

    private static void printReports() {
        for (d report : b_2.sent) {
            Bundle data = report.j();
            Host.print("share.report", report.b() + (data.containsKey("type") ? " type=" + data.getString("type")
                    : " result=" + data.getString("result")));
        }
        b_2.sent.clear();
    }
}
