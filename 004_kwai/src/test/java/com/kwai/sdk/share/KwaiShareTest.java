/*
 * Tests KwaiShare under Robolectric against a receiving package com.share.receiver installed in
 * the shadow package manager. Each share call starts an intent on GameActivity, which the test
 * reads back. The test can then answer that intent through KwaiOpenAPI.answer to check what the
 * IShareCallback hears and which entries land in b_2.sent. setUp agrees to privacy, initializes
 * with app_id ks_app, installs version 100 and registers a callback that appends to answers.
 */
package com.kwai.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.kwai.component.kanas.b_2;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.kwai.sdk.combus.init.InitManager;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.subbus.share.IShareCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class KwaiShareTest {
    /**
     * Records the package and Uri instead of granting, so the media test can check what was
     * granted and to whom.
     */
    public static class GameActivity extends Activity {
        String grantedTo;
        Uri granted;

        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            grantedTo = toPackage;
            granted = uri;
        }
    }

    private final KwaiShare share = new KwaiShare();
    private final List<String> answers = new ArrayList<>();
    private Application app;
    private GameActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SpUtils.putString(app, "all_config_channel", "game_in_privacy_agree", "true");
        Properties settings = new Properties();
        settings.setProperty("app_id", "ks_app");
        InitManager.init(app, settings);
        b_2.sent.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        install(100);
        share.addShareListener(new IShareCallback() {
            public void onSuccess() { answers.add("success"); }
            public void onPublishSuccess() { answers.add("publish"); }
            public void onFail(String msg) { answers.add(msg); }
        });
    }

    @Before
    @After
    public void forgetFileRoots() throws Exception {
        // FileProvider caches each authority's roots statically; each Robolectric test has its own data dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Installs com.share.receiver with the given long version code; installing again replaces the
     * version, which the media test uses to drop to 99.
     */
    private void install(long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.share.receiver";
        info.setLongVersionCode(version);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Pops the next started intent, or returns null when the last call started nothing.
     */
    private Intent sent() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String lastReport(String key) {
        return b_2.sent.get(b_2.sent.size() - 1).j().getString(key);
    }

    @Test
    public void shareMessageNeedsEveryFieldThenSendsNormalOrBuddyRequest() {
        byte[] thumb = {1, 2};
        // Each of these calls lacks one of url, title, description or thumb, so none starts an
        // intent and a toast is shown; an empty targetOpenId on its own is allowed.
        share.shareMessage(activity, "me", "", null, "t", "d", thumb);
        share.shareMessage(activity, "me", "", "u", "", "d", thumb);
        share.shareMessage(activity, "me", "", "u", "t", null, thumb);
        share.shareMessage(activity, "me", "", "u", "t", "d", null);
        assertNull(sent());
        assertEquals("参数不能为空，请先设置", ShadowToast.getTextOfLatestToast());

        share.shareMessage(activity, "me", "", "http://u", "t", "d", thumb);
        Intent normal = sent();
        assertEquals("com.share.receiver", normal.getPackage());
        assertEquals("sharemessage", normal.getStringExtra("transaction"));
        assertEquals("http://u", normal.getStringExtra("url"));
        assertEquals("ks_app", normal.getStringExtra("appId"));
        // Without a target, openId is not sent, and the request carries app id ks_app and both
        // platforms.
        assertEquals(Arrays.asList("kwai_app", "nebula_app"), Arrays.asList(normal.getStringArrayExtra("platforms")));
        assertNull(normal.getStringExtra("openId"));

        // A non-empty targetOpenId switches to sharemessageToBuddy and adds both open ids, while
        // session stays the same across both calls.
        share.shareMessage(activity, "me", "friend", "http://u", "t", "d", thumb);
        Intent buddy = sent();
        assertEquals("sharemessageToBuddy", buddy.getStringExtra("transaction"));
        assertEquals("me", buddy.getStringExtra("openId"));
        assertEquals("friend", buddy.getStringExtra("targetOpenId"));
        assertEquals(normal.getStringExtra("session"), buddy.getStringExtra("session"));
    }

    @Test
    public void mediaGoesAsGrantedUriOrAsPathThenIsReported() throws Exception {
        // The file sits under getFilesDir, so at version 100 it goes out as a content Uri under
        // the share root and is granted to the receiver.
        File img = new File(app.getFilesDir(), "shot.png");
        img.createNewFile();
        share.shareImg(activity, img, "level=3", "game");
        Intent req = sent();
        String uri = req.getStringArrayListExtra("media").get(0);
        assertEquals("content://com.kwai.sdk.fileprovider/share/shot.png", uri);
        assertEquals(uri, String.valueOf(activity.granted));
        assertEquals("com.share.receiver", activity.grantedTo);
        assertEquals("SinglePictureEdit", req.getStringExtra("transaction"));
        assertEquals("level=3", req.getStringExtra("data"));
        // The topic goes out as tag with a # prefix.
        assertEquals("#game", req.getStringExtra("tag"));
        assertEquals("allin_sdk_kwai_share", b_2.sent.get(0).b());
        assertEquals("single_img", lastReport("type"));

        // At version 99 the media goes out as the absolute path instead. Empty data and a null
        // topic send no extras, and each share kind reports its own type.
        install(99);
        share.shareSingleVideo(activity, img, "", null);
        req = sent();
        assertEquals(img.getAbsolutePath(), req.getStringArrayListExtra("media").get(0));
        assertNull(req.getStringExtra("data"));
        assertNull(req.getStringExtra("tag"));
        assertEquals("single_video", lastReport("type"));
        share.shareVideoAICut(activity, img, null, "t");
        assertEquals("AICutMedias", sent().getStringExtra("transaction"));
        assertEquals("single_video_ai_cut", lastReport("type"));
    }

    @Test
    public void showProfileNeedsTargetOnlyWithUsableActivity() {
        // While the activity is usable, an empty target shows a toast and sends nothing; after
        // finish, the same empty call still sends showProfile.
        share.showProfile(activity, "");
        assertNull(sent());
        assertEquals("TargetOpenId is null, 请先设置", ShadowToast.getTextOfLatestToast());
        share.showProfile(activity, "friend");
        assertEquals("friend", sent().getStringExtra("targetOpenId"));
        activity.finish();
        share.showProfile(activity, "");
        assertEquals("showProfile", sent().getStringExtra("transaction"));
    }

    @Test
    public void answersReachListenerAndAreReported() {
        share.showProfile(activity, "friend");
        Intent req = sent();
        // Answer codes 1, 100, -1, 20092 and 555 give success, publish, the given text, a fixed
        // targetOpenId message even with empty text, and a generic failure. b_2.sent ends up with
        // four result entries, 1, 3, 2 and 2, for the five answers.
        int[] codes = {1, 100, -1, 20092, 555};
        String[] texts = {null, null, "cancelled", "", null};
        for (int i = 0; i < codes.length; i++) {
            assertTrue(KwaiOpenAPI.answer(req, codes[i], texts[i]));
        }
        assertEquals(Arrays.asList("success", "publish", "分享失败：cancelled",
                "分享失败：targetOpenId不是好友", "分享失败，请重试"), answers);
        List<String> results = new ArrayList<>();
        for (com.kwai.component.kanas.d report : b_2.sent) {
            assertEquals("allin_sdk_kwai_share_result", report.b());
            results.add(report.j().getString("result"));
        }
        assertEquals(Arrays.asList("1", "3", "2", "2"), results);
    }

    @Test
    public void removeListenerDropsListenerAndApiUntilNextCall() {
        share.showProfile(activity, "friend");
        Intent old = sent();
        // After removeListener the old intent's answer returns false. The next showProfile opens a
        // new session whose answer is accepted, but with the callback gone it adds nothing to
        // answers.
        share.removeListener();
        assertFalse(KwaiOpenAPI.answer(old, 1, null));

        share.showProfile(activity, "friend");
        Intent next = sent();
        assertNotEquals(old.getStringExtra("session"), next.getStringExtra("session"));
        assertTrue(KwaiOpenAPI.answer(next, 1, null));
        assertTrue(answers.isEmpty());
    }
}
