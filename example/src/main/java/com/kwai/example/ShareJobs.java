/*
 * Runs one share round in Robolectric. It stores privacy agreement, inits the SDK, installs a
 * receiving package, then loads the share module by class name and sends a message twice (first
 * without, then with a thumbnail), an image, a video and a profile request. Each call is followed
 * by sent(), which pops the Intent that call started, so requests pair with calls in order. Three
 * requests are then answered, the collected reports printed, and the profile request answered
 * last.
 */
package com.kwai.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's part for sharing (004_kwai): it finds the share module by its ModuleProvider and
 * calls it through IShare; the receiving app (the stand-in) gets each request and answers it.
 */
class ShareJobs {
    /**
     * Set by play and read by sent(); every share call starts its Intent from this activity.
     */
    private static Activity game;

    /**
     * Clears the cache on both sides of play; the finally block keeps the second clear even when
     * play throws, so no later run resolves files against this run's data directory.
     */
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
        // sCache is private and static, so it is read by reflection with a null receiver;
        // getDeclaredField throws if the field is absent, and run then fails before play.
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
        // b_2.sent is a static list that outlives a run, so it is emptied here and the report loop
        // prints only this run's reports.
        b_2.sent.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered in the shadow package manager with version code 120, so a lookup for
        // com.share.receiver finds it installed.
        PackageInfo receiver = new PackageInfo();
        receiver.packageName = "com.share.receiver";
        receiver.setLongVersionCode(120);
        shadowOf(app.getPackageManager()).installPackage(receiver);

        // getAnnotation returns null when the class lacks ModuleProvider, which would throw on
        // this line; the instance comes from the no-argument constructor.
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
        // sent() gives null when the call started no activity, and the print then shows sent=null.
        Host.print("share.shareMessage(no thumb)", "toast=" + ShadowToast.getTextOfLatestToast() + " sent=" + sent());
        share.shareMessage(game, "me_open_id", "", "https://game.example/invite", "Join me", "Level 7", thumb);
        Intent message = sent();
        // The files are written before each share call, so they exist with content when the module
        // gets them.
        File shot = new File(app.getFilesDir(), "shot.png");
        Files.write(shot.toPath(), thumb);
        share.shareImg(game, shot, "level=7", "mygame");
        Intent img = sent();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        share.shareSingleVideo(game, clip, null, "");
        Intent video = sent();
        share.showProfile(game, "friend_open_id");
        Intent profile = sent();

        answer(message, 1, null);
        answer(img, 100, null);
        answer(video, -1, "user cancelled");
        for (d report : b_2.sent) {
            // Prints the report name and its "type" parameter, falling back to "result"; a bundle
            // holding only result=ok prints "name ok".
            Host.print("share.report", report.b() + " " + report.j().getString("type", report.j().getString("result")));
        }
        share.removeListener();
        // Answered only after removeListener; the value KwaiOpenAPI.answer returns is printed.
        Host.print("share.removeListener", "profile answered=" + KwaiOpenAPI.answer(profile, 1, null));
    }

    /** The receiving app answers a request it got. */
    private static void answer(Intent request, int code, String text) {
        Host.print("share.receiver", "answers " + request.getStringExtra("transaction") + " with " + code + " '" + text + "'");
        KwaiOpenAPI.answer(request, code, text);
    }

    /** The request the receiving app got. */
    private static Intent sent() {
        // getNextStartedActivity removes the Intent from the shadow's queue, so each request is
        // returned once and null comes when none is left.
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent != null) {
            Host.print("share.sent", "to " + intent.getPackage() + " " + intent.getStringExtra("transaction") + " title="
                    + intent.getStringExtra("title") + " media=" + intent.getExtras().get("media") + " targetOpenId="
                    + intent.getStringExtra("targetOpenId"));
        }
        return intent;
    }
}
