package com.kwai.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.alipay.face.api.ZIMFacade;
import com.kwai.middleware.azeroth.Azeroth2;
import com.kwai.middleware.facerecognition.DefaultOnFaceRecognitionListener;
import com.kwai.middleware.facerecognition.FaceRecognitionActivity;
import com.kwai.middleware.facerecognition.FaceRecognitionConfig;
import com.kwai.middleware.facerecognition.FaceRecognitionLauncher;
import com.kwai.middleware.facerecognition.listener.OnUploadCertVideoListener;
import com.kwai.middleware.facerecognition.webview2.FaceWebView;
import com.kwai.sdk.R;
import com.kwai.yoda.Yoda;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.event.WebViewEventCommunication;
import com.kwai.yoda.model.LaunchModel;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** The game's part for face recognition (004_kwai), and the page's part through the web container's bridge. */
class FaceJobs {
    static final String WEBANK = "{'inputData':{'faceId':'%s','orderNo':'order-7','openApiAppId':'app-1',"
            + "'openApiNonce':'n1','openApiUserId':'user-1','openApiSign':'sig','keyLicence':'licence'}}";
    static final Application app = RuntimeEnvironment.getApplication();
    static final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    static FaceWebView page;

    /** The game's listener: the default verify flows, an upload service, its own file picker, and what it hears. */
    static class Game extends DefaultOnFaceRecognitionListener {
        Intent verifyIntent;

        public Intent getVerifyIntent() {
            return verifyIntent;
        }

        public String getResultFromIntent(Intent data) {
            return data.getStringExtra("path");
        }

        public void onFailed(int errorCode, String errorMessage) {
            Host.print("face.game.onFailed", errorCode);
        }

        public void onVerifyEvent(String result, String msg) {
            Host.print("face.game.onVerifyEvent", result + " " + msg);
        }

        public void onVerifyParams(HashMap<String, String> params) {
            Host.print("face.game.onVerifyParams", params);
        }

        public void uploadCertVideo(Activity activity, YodaBaseWebView webView, String params, OnUploadCertVideoListener l) {
            if (params.contains("video")) {
                l.onUploadCertVideoSuccess("uploaded " + params);
            } else {
                l.onUploadCertVideoFail(40301, "no video in params");
            }
        }
    }

    static FaceRecognitionActivity launch(Game listener) {
        FaceRecognitionLauncher.create().launch(new FaceRecognitionConfig.Builder().setActivity(game)
                .setUrl("https://verify.example/face").setListener(listener).setTitleColor(Color.BLUE).build());
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        FaceRecognitionActivity activity = Robolectric.buildActivity(FaceRecognitionActivity.class, intent).setup().get();
        page = (FaceWebView) ((ViewGroup) activity.findViewById(R.id.yoda_refresh_layout)).getChildAt(0);
        return activity;
    }

    /** The page calls a bridge function and reads what its callback received. */
    static void call(String function, String note, String params, String callbackId) {
        String before = shadowOf(page).getLastEvaluatedJavascript();
        page.getJavascriptBridge().invoke(function.split("\\.")[0], function.split("\\.")[1], params, callbackId);
        ShadowLooper.idleMainLooper();
        String js = shadowOf(page).getLastEvaluatedJavascript();
        Host.print("face." + function + note, js == null || js.equals(before) ? "no answer" : js.substring(js.lastIndexOf("__yodaBridgeCallback__(")));
    }

    static Uri[][] choose(String type, boolean capture) {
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
        Host.print("face.launch(no host config)", launch(new Game()));
        Yoda.get().init(new Yoda.Config(app));
        FaceRecognitionActivity activity = launch(new Game());
        LaunchModel model = (LaunchModel) activity.getIntent().getSerializableExtra("model");
        Host.print("face.launch", activity.getClass().getSimpleName() + " url=" + shadowOf(page).getLastLoadedUrl()
                + " titleColor=" + Integer.toHexString(model.getTitleColor()) + " topBar=" + Integer.toHexString(model.getTopBarBgColor()));

        WbCloudFaceVerifySdk webank = WbCloudFaceVerifySdk.getInstance();
        webank.enrol("face-1", 97, 91);
        webank.enrol("face-2", 97, 35);
        call("component.verifyRealNameInfo", "(match)", String.format(WEBANK, "face-1"), "v1");
        call("component.verifyRealNameInfo", "(no match)", String.format(WEBANK, "face-2"), "v2");
        call("component.verifyRealNameInfo", "(unknown face, login fails)", String.format(WEBANK, "face-9"), "v3");
        webank.setUserCancels(true);
        call("component.verifyRealNameInfo", "(user cancels)", String.format(WEBANK, "face-1"), "v4");
        webank.setUserCancels(false);
        call("component.verifyRealNameInfo", "(no input data)", "{}", "v5");

        ZIMFacade.certify("cert-1", 1000, null);
        ZIMFacade.certify("cert-2", 2006, "Z1008");
        call("component.aliyunVerifyRealNameInfo", "(pass)", "{'inputData':{'certifyId':'cert-1','aliyunUseVideo':true}}", "a1");
        call("component.aliyunVerifyRealNameInfo", "(2006)", "{'inputData':{'certifyId':'cert-2'}}", "a2");
        call("component.aliyunVerifyRealNameInfo", "(empty certifyId)", "{'inputData':{'certifyId':''}}", "a3");
        call("component.aliyunIdentityManagerGetMetaInfo", "", "{}", "m1");
        call("Kwai.uploadCertVideo", "", "{'video':'v.mp4'}", "u1");
        call("Kwai.uploadCertVideo", "(fails)", "{}", "u2");
        call("Kwai.uploadCertVideo", "(no callback id)", "{}", "");

        for (String data : new String[] {"{'inputData':{'result':1,'type':'captcha','token':'tok-1'}}", "{'inputData':{'result':5}}", null}) {
            if (data != null) {
                WebViewEventCommunication.getInstance().putPageData("resume", new JSONObject(data));
            }
            page.getPageActionManager().close();
            Host.print("face.close(" + data + ")", "finishing=" + activity.isFinishing());
            activity = launch(new Game());
        }
        shadowOf(page).setCanGoBack(true);
        page.getPageActionManager().backOrClose();
        Host.print("face.backOrClose(history)", "goBack=" + shadowOf(page).getGoBackInvocations() + " finishing=" + activity.isFinishing());
        shadowOf(page).setCanGoBack(false);
        page.getPageActionManager().backOrClose();
        Host.print("face.backOrClose(no history)", "finishing=" + activity.isFinishing());
        Thread.sleep(300);
        Azeroth2.INSTANCE.getLogger().events.forEach(e -> Host.print("face.logged", e.substring(0, Math.min(e.length(), 110))));

        activity = launch(new Game());
        ShadowActivity shadow = shadowOf(activity);
        choose("image/*", true);
        Host.print("face.camera(no permission)", "requestCode=" + shadow.getLastRequestedPermission().requestCode);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Host.print("face.permissionDialog(first request, 600 ms)", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Uri[][] photo = choose("image/*", true);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        Host.print("face.camera", chooser.intent.getAction() + " requestCode=" + chooser.requestCode + " answered " + photo[0][0]);
        choose("*/*", false);
        Host.print("face.chooser(no permission)", "requestCode=" + shadow.getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri[][] file = choose("*/*", false);
        chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/42")));
        Host.print("face.chooser", "requestCode=" + chooser.requestCode + " answered " + file[0][0]);

        Game picker = new Game();
        picker.verifyIntent = new Intent("com.example.PICK_ID_PHOTO");
        shadow = shadowOf(launch(picker));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        file = choose("*/*", false);
        chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .setData(Uri.fromFile(File.createTempFile("id-photo", ".jpg"))).putExtra("path", "/sdcard/DCIM/id-front.jpg"));
        Host.print("face.chooser(game's picker, file outside app data)", chooser.intent.getAction() + " answered " + file[0][0]);
    }
}
