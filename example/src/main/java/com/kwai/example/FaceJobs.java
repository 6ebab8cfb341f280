/*
 * Launches the face recognition activity from a plain activity, finds its web page and plays that
 * page calling bridge functions. It then drives back and close, and on a second launch the camera
 * and the file chooser. launch sets the shared static page, which call and choose read, so launch
 * must run before them; the second launch repoints page at the new activity's view. Each step that
 * needs the main looper to run is followed by an idle before its result is read.
 */
package com.kwai.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.alipay.face.api.ZIMFacade;
import com.kwai.middleware.azeroth.Azeroth2;
import com.kwai.middleware.facerecognition.*;
import com.kwai.middleware.facerecognition.listener.OnUploadCertVideoListener;
import com.kwai.middleware.facerecognition.webview2.FaceWebView;
import com.kwai.sdk.R;
import com.kwai.yoda.Yoda;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.event.WebViewEventCommunication;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The game's part for face recognition (004_kwai), and the page's part through the web container's bridge. */
class FaceJobs {
    /**
     * The %s takes the faceId; run passes the same id it gave enrol just before.
     */
    static final String WEBANK = "{'inputData':{'faceId':'%s','orderNo':'order-7','openApiAppId':'app-1',"
            + "'openApiNonce':'n1','openApiUserId':'user-1','openApiSign':'sig','keyLicence':'licence'}}";
    static final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built when FaceJobs is first used, so it needs the Robolectric environment of the running
     * test to be up already.
     */
    static final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    static FaceWebView page;

    /** The game's listener: the default verify flows, an upload service, and what it hears. */
    static class Game extends DefaultOnFaceRecognitionListener {
        public void onFailed(int errorCode, String errorMessage) { Host.print("face.game.onFailed", errorCode); }
        public void onVerifyEvent(String result, String msg) { Host.print("face.game.onVerifyEvent", result + " " + msg); }
        public void uploadCertVideo(Activity activity, YodaBaseWebView webView, String params, OnUploadCertVideoListener l) {
            // Answers at once with success, prefixing the params it was given.
            l.onUploadCertVideoSuccess("uploaded " + params);
        }
    }

    static FaceRecognitionActivity launch(Game listener) {
        FaceRecognitionLauncher.create().launch(new FaceRecognitionConfig.Builder().setActivity(game)
                .setUrl("https://verify.example/face").setListener(listener).build());
        // Robolectric records the intent the launcher started instead of running it, so the
        // activity is built here from that intent.
        FaceRecognitionActivity activity = Robolectric.buildActivity(FaceRecognitionActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The FaceWebView is taken as the first child of the refresh layout; any other layout
        // would throw on the casts.
        page = (FaceWebView) ((ViewGroup) activity.findViewById(R.id.yoda_refresh_layout)).getChildAt(0);
        return activity;
    }

    /** The page calls a bridge function and reads what its callback received. */
    static void call(String function, String note, String params, String callbackId) {
        // The part before the first dot goes in as the first argument and the part after it as the
        // second; a name without a dot makes the [1] index throw.
        page.getJavascriptBridge().invoke(function.split("\\.")[0], function.split("\\.")[1], params, callbackId);
        ShadowLooper.idleMainLooper();
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // Keeps only the text from the last callback call on; if the last evaluated script has
        // none, lastIndexOf gives -1 and substring throws.
        Host.print("face." + function + note, js.substring(js.lastIndexOf("__yodaBridgeCallback__(")));
    }

    static Uri[][] choose(String type, boolean capture) {
        // A one-slot holder, since the lambda can only write into an effectively final variable;
        // got[0] stays null until the chooser answers, so callers read it after receiveResult.
        Uri[][] got = new Uri[1][];
        page.getWebChromeClient().onShowFileChooser(page, v -> got[0] = v, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {type}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        return got;
    }

    static void run() throws Exception {
        Azeroth2.INSTANCE.init(app);
        Yoda.get().init(new Yoda.Config(app));
        FaceRecognitionActivity activity = launch(new Game());
        Host.print("face.launch", activity.getClass().getSimpleName() + " url=" + shadowOf(page).getLastLoadedUrl());

        // enrol and certify get the ids face-1 and cert-1 that the bridge calls after them pass
        // in.
        WbCloudFaceVerifySdk.getInstance().enrol("face-1", 97, 91);
        call("component.verifyRealNameInfo", "", String.format(WEBANK, "face-1"), "v1");
        ZIMFacade.certify("cert-1", 1000, null);
        call("component.aliyunVerifyRealNameInfo", "", "{'inputData':{'certifyId':'cert-1'}}", "a1");
        call("component.aliyunVerifyRealNameInfo", "(empty certifyId)", "{'inputData':{'certifyId':''}}", "a2");
        call("component.aliyunIdentityManagerGetMetaInfo", "", "{}", "m1");
        call("Kwai.uploadCertVideo", "", "{'video':'v.mp4'}", "u1");

        // The page went on to a second step, so back goes to the first; then the page closes with its result.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory("https://verify.example/face/step2");
        page.getPageActionManager().backOrClose();
        Host.print("face.backOrClose", "url=" + page.getUrl() + " finishing=" + activity.isFinishing());
        // The page data is put before close, so it is already there when the close runs.
        WebViewEventCommunication.getInstance().putPageData("resume", new JSONObject("{'inputData':{'result':1,'type':'captcha','token':'tok-1'}}"));
        page.getPageActionManager().close();
        Host.print("face.close", "finishing=" + activity.isFinishing());

        // The camera and the file chooser, each after its permission and the explanation.
        ShadowActivity shadow = shadowOf(launch(new Game()));
        // The result of this first choose is dropped; it only triggers the permission request
        // printed next.
        choose("image/*", true);
        Host.print("face.camera(no permission)", "asked " + Arrays.toString(shadow.getLastRequestedPermission().requestedPermissions));
        // Advances the main looper clock by 600 ms, so tasks posted with a delay up to that run
        // before the latest dialog is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Host.print("face.permissionExplanation", ((TextView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getText());
        // Both permissions are granted here, so the second choose can get past the permission step
        // to the activity for result taken next.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri[][] photo = choose("image/*", true);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // RESULT_OK with no data intent is the camera's answer; photo[0][0] then throws if the
        // callback gave null or an empty array.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        Host.print("face.camera", chooser.intent.getAction() + " answered " + photo[0][0]);
        Uri[][] file = choose("*/*", false);
        chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/42")));
        Host.print("face.chooser", chooser.intent.getAction() + " answered " + file[0][0]);
    }
}
