/*
 * Drives the face recognition page under Robolectric. launch starts FaceRecognitionActivity from a
 * game activity and finds its FaceWebView. call invokes a JavaScript bridge command and returns
 * the last evaluated JavaScript as the page's answer, and session serializes the verify result
 * kept on FaceRecognitionActivity. GameListener appends what the game hears to heard and accepts
 * or rejects uploads by their params. call, session and choose all use the activity and webView
 * that launch sets, so launch must come first.
 */
package com.kwai.middleware.facerecognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.alipay.face.api.ZIMFacade;
import com.kwai.middleware.azeroth.Azeroth2;
import com.kwai.middleware.facerecognition.dialog.FaceRecognitionDialog;
import com.kwai.middleware.facerecognition.listener.OnUploadCertVideoListener;
import com.kwai.middleware.facerecognition.webview2.FaceWebView;
import com.kwai.sdk.R;
import com.kwai.yoda.Yoda;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.event.WebViewEventCommunication;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.util.GsonUtil;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionTest {
  /**
   * Params for verifyRealNameInfo; String.format puts the faceId into %s, and the other inputs
   * stay fixed.
   */
  static final String WEBANK = "{'inputData':{'faceId':'%s','orderNo':'o1','openApiAppId':'app','openApiNonce':'n',"
      + "'openApiUserId':'u','openApiSign':'s','keyLicence':'k'}}";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Everything GameListener hears, in order; two tests compare the whole list as a string.
   */
  private final List<String> heard = new ArrayList<>();
  private FaceRecognitionActivity activity;
  private FaceWebView webView;

  /** The game's listener: the default flows, plus what it hears and an upload service. */
  class GameListener extends DefaultOnFaceRecognitionListener {
    /**
     * Null unless a test sets it; when set, the file chooser starts this intent instead of its
     * own.
     */
    Intent verifyIntent;

    @Override
    public void onFailed(int errorCode, String errorMessage) {
      heard.add("failed " + errorCode);
    }

    @Override
    public void onVerifyEvent(String result, String msg) {
      heard.add("event " + result + " " + msg);
    }

    @Override
    public void onVerifyParams(HashMap<String, String> params) {
      heard.add("params " + params);
    }

    @Override
    public void uploadCertVideo(Activity a, YodaBaseWebView view, String params, OnUploadCertVideoListener l) {
      // Params containing ok succeed and are echoed back; anything else fails with 403 and
      // rejected, and both show up in the page's answer.
      if (params.contains("ok")) {
        l.onUploadCertVideoSuccess(params);
      } else {
        l.onUploadCertVideoFail(403, "rejected");
      }
    }

    @Override
    public Intent getVerifyIntent() {
      return verifyIntent;
    }

    @Override
    public String getResultFromIntent(Intent data) {
      // The result extra becomes the chosen path, here /sdcard/verified.jpg.
      return data.getStringExtra("result");
    }
  }

  @Before
  public void setUp() {
    Azeroth2.INSTANCE.init(app);
    Yoda.get().init(new Yoda.Config(app));
    PermissionSwitch.enabled = true;
  }

  /**
   * If launch started an intent, builds FaceRecognitionActivity from it and takes the web view as
   * child 0 of yoda_refresh_layout. Otherwise activity and webView keep the previous launch's
   * values. Returns the game so a caller can check that nothing started.
   */
  private Activity launch(GameListener listener, int titleColor) {
    Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    FaceRecognitionLauncher.create().launch(new FaceRecognitionConfig.Builder().setActivity(game)
        .setUrl("https://verify.test/face").setListener(listener).setTitleColor(titleColor).build());
    Intent intent = shadowOf(game).getNextStartedActivity();
    if (intent != null) {
      activity = Robolectric.buildActivity(FaceRecognitionActivity.class, intent).setup().get();
      webView = (FaceWebView) ((ViewGroup) activity.findViewById(R.id.yoda_refresh_layout)).getChildAt(0);
    }
    return game;
  }

  /**
   * Idles the main looper so answers posted there get evaluated, then returns the last evaluated
   * JavaScript. When a command sends no answer this is still the previous one, so tests compare
   * two results for equality to show nothing was sent.
   */
  private String call(String namespace, String command, String params, String callbackId) {
    assertTrue(webView.getJavascriptBridge().invoke(namespace, command, params, callbackId));
    ShadowLooper.idleMainLooper();
    return shadowOf(webView).getLastEvaluatedJavascript();
  }

  /**
   * The verify result is a static on FaceRecognitionActivity and gathers every call made so far in
   * the test.
   */
  private String session() {
    return GsonUtil.toJson(FaceRecognitionActivity.verifyResultListener.getKSVerifyResult());
  }

  @Test
  public void launchStartsThePageWithTheFourFunctions() {
    launch(new GameListener(), Color.RED);
    LaunchModel model = (LaunchModel) activity.getIntent().getSerializableExtra("model");
    assertEquals(Color.RED, model.getTitleColor());
    assertEquals(Color.WHITE, model.getTopBarBgColor());
    assertEquals("https://verify.test/face", shadowOf(webView).getLastLoadedUrl());
    assertTrue(session().contains("\"url\":\"https://verify.test/face\""));
    assertTrue(webView.getSettings().getUserAgentString().contains("face_verify/"));
    // An unknown command returns false from invoke, while the four known ones return true even
    // with null params and a null callback id.
    assertFalse(webView.getJavascriptBridge().invoke("component", "unknown", "{}", "cb"));
    for (String name : new String[] {"component.verifyRealNameInfo", "component.aliyunVerifyRealNameInfo",
        "component.aliyunIdentityManagerGetMetaInfo", "Kwai.uploadCertVideo"}) {
      assertTrue(webView.getJavascriptBridge().invoke(name.split("\\.")[0], name.split("\\.")[1], null, null));
    }

    // With Yoda's config null, launch starts no activity, and activity and webView still belong to
    // the first launch.
    Yoda.get().init(null);
    Activity game = launch(new GameListener(), 0);
    assertNull(shadowOf(game).getNextStartedActivity());
  }

  @Test
  public void verifyRealNameInfoAnswersThePage() {
    // Enrols f1 before launch so that a verify call with faceId f1 answers result 1.
    WbCloudFaceVerifySdk.getInstance().enrol("f1", 95, 90);
    launch(new GameListener(), 0);
    String js = call("component", "verifyRealNameInfo", String.format(WEBANK, "f1"), "cb1");
    // The answer calls back with the callback id and a JSON string, so its quotes arrive escaped.
    assertTrue(js, js.contains("'cb1', \"{\\\"result\\\":1}\""));
    // The session logs the command name, a numeric costTime, and result "1" as a string.
    assertTrue(session().matches(".*\"component.verifyRealNameInfo\",\"costTime\":\\d+,\"result\":\"1\".*"));
    // Params {} evaluate no new JavaScript, so the last answer is still the cb1 one.
    assertEquals(js, call("component", "verifyRealNameInfo", "{}", "cb2"));
  }

  @Test
  public void webankErrorsMapToCodes() {
    WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
    // low is enrolled with 20 instead of 90, nobody is never enrolled, and setUserCancels makes f1
    // cancel. Together the three calls leave results 427, 412 and 0 in the session, and the low
    // call also answers error_code 66660011.
    sdk.enrol("low", 95, 20);
    sdk.enrol("f1", 95, 90);
    launch(new GameListener(), 0);
    String js = call("component", "verifyRealNameInfo", String.format(WEBANK, "low"), "a");
    assertTrue(js, js.contains("\\\"error_code\\\":\\\"66660011\\\""));
    call("component", "verifyRealNameInfo", String.format(WEBANK, "nobody"), "b");
    sdk.setUserCancels(true);
    call("component", "verifyRealNameInfo", String.format(WEBANK, "f1"), "c");
    sdk.setUserCancels(false);
    String s = session();
    assertTrue(s, s.contains("\"result\":\"427\"") && s.contains("\"result\":\"412\"") && s.contains("\"result\":\"0\""));
  }

  @Test
  public void aliyunVerifyNeedsACertifyId() throws Exception {
    // c1 is set up to pass and c2 to fail with Z1001, which shows in the second answer's
    // error_code.
    ZIMFacade.certify("c1", 1000, null);
    ZIMFacade.certify("c2", 2006, "Z1001");
    launch(new GameListener(), 0);
    // With aliyunUseVideo true, the c1 call leads to a logged event naming zim_c1.mp4 and a
    // deviceToken, which is checked at the end.
    assertTrue(call("component", "aliyunVerifyRealNameInfo", "{'inputData':{'certifyId':'c1','aliyunUseVideo':true}}", "a")
        .contains("{\\\"result\\\":1}"));
    String failed = call("component", "aliyunVerifyRealNameInfo", "{'inputData':{'certifyId':'c2'}}", "b");
    assertTrue(failed, failed.contains("\\\"result\\\":-1,\\\"error_msg\\\":\\\"verify failed\\\",\\\"error_code\\\":\\\"Z1001\\\""));
    String empty = call("component", "aliyunVerifyRealNameInfo", "{'inputData':{'certifyId':''}}", "c");
    assertTrue(empty, empty.contains("certifyId is empty"));
    // The videoFilePath event is logged asynchronously, so this loop polls up to 50 times every 20
    // ms, about one second, before the final check.
    for (int i = 0; i < 50 && Azeroth2.INSTANCE.getLogger().events.stream().noneMatch(e -> e.contains("videoFilePath")); i++) {
      Thread.sleep(20);
    }
    assertTrue(Azeroth2.INSTANCE.getLogger().events.stream().anyMatch(e -> e.contains("zim_c1.mp4") && e.contains("deviceToken")));
  }

  @Test
  public void metaInfoAndUploadAnswerThePage() {
    launch(new GameListener(), 0);
    String meta = call("component", "aliyunIdentityManagerGetMetaInfo", "{}", "m");
    // The meta info is itself a JSON string inside the answer's JSON string, hence the double
    // escaping.
    assertTrue(meta, meta.contains("'m', \"{\\\"aliyunMetaInfo\\\":\\\"{\\\\\\\"deviceType\\\\\\\":\\\\\\\"android"));
    String uploaded = call("Kwai", "uploadCertVideo", "{'ok':1}", "u1");
    assertTrue(uploaded, uploaded.contains("'u1'") && uploaded.contains("ok"));
    assertTrue(call("Kwai", "uploadCertVideo", "{}", "u2")
        .contains("'u2', \"{\\\"result\\\":403,\\\"error_msg\\\":\\\"rejected\\\"}\""));
    // Empty params or an empty callback id send no answer, so the last evaluated JavaScript stays
    // the same.
    String last = shadowOf(webView).getLastEvaluatedJavascript();
    assertEquals(last, call("Kwai", "uploadCertVideo", "", "u3"));
    assertEquals(last, call("Kwai", "uploadCertVideo", "{}", ""));
  }

  @Test
  public void closeReadsTheResumeData() throws Exception {
    // Four resume page datas: a captcha result with token t1, result 7, an object without
    // inputData, and none at all. pageResults holds the pageResult each one leaves, which is -1
    // when no result is given.
    String[] pages = {"{'inputData':{'result':1,'type':'captcha','token':'t1'}}", "{'inputData':{'result':7}}", "{}", null};
    int[] pageResults = {1, 7, -1, -1};
    for (int i = 0; i < pages.length; i++) {
      launch(new GameListener(), 0);
      if (pages[i] != null) {
        // Put before close, since close reads the resume data.
        WebViewEventCommunication.getInstance().putPageData("resume", new JSONObject(pages[i]));
      }
      webView.getPageActionManager().close();
      assertTrue(activity.isFinishing());
      assertTrue(session(), session().endsWith("\"pageResult\":" + pageResults[i] + "}"));
    }
    // Result 1 of type captcha reaches onVerifyEvent and onVerifyParams with type 2 and token t1;
    // the other cases reach onFailed with 7 or -1.
    assertEquals("[event 2 t1, params {ztIdentityVerificationType=2, ztIdentityVerificationCheckToken=t1},"
        + " failed 7, failed -1, failed -1]", heard.toString());
  }

  @Test
  public void backOrCloseGoesBackFirst() {
    launch(new GameListener(), 0);
    // With history, backOrClose goes back once and keeps the page. Without history the page
    // closes, and with no resume data the game hears failed -1.
    shadowOf(webView).setCanGoBack(true);
    webView.getPageActionManager().backOrClose();
    assertEquals(1, shadowOf(webView).getGoBackInvocations());
    assertFalse(activity.isFinishing());
    shadowOf(webView).setCanGoBack(false);
    webView.getPageActionManager().backOrClose();
    assertTrue(activity.isFinishing());
    assertEquals("[failed -1]", heard.toString());
  }

  /**
   * Calls onShowFileChooser with one accept type and the capture flag. got[0] stays null until the
   * callback fires and then holds the Uris, which may be an empty array.
   */
  private Uri[][] choose(String type, boolean capture) {
    Uri[][] got = new Uri[1][];
    webView.getWebChromeClient().onShowFileChooser(webView, v -> got[0] = v, new WebChromeClient.FileChooserParams() {
      public int getMode() {
        return MODE_OPEN;
      }

      public String[] getAcceptTypes() {
        return new String[] {type};
      }

      public boolean isCaptureEnabled() {
        return capture;
      }

      public CharSequence getTitle() {
        return null;
      }

      public String getFilenameHint() {
        return null;
      }

      public Intent createIntent() {
        return null;
      }
    });
    return got;
  }

  @Test
  public void captureOpensTheCameraOnceAllowed() throws Exception {
    launch(new GameListener(), 0);
    ShadowActivity page = shadowOf(activity);
    // Without CAMERA, the first capture request asks for it with request code 2.
    choose("image/*", true);
    assertEquals(2, page.getLastRequestedPermission().requestCode);
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    // Once CAMERA is granted, choose starts ACTION_IMAGE_CAPTURE with request code 1 and an output
    // Uri from com.kwai.sdk.fileprovider, and RESULT_OK hands that same Uri to the callback.
    Uri[][] got = choose("image/*", true);
    ShadowActivity.IntentForResult camera = page.getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    assertEquals(1, camera.requestCode);
    Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    assertEquals("com.kwai.sdk.fileprovider", out.getAuthority());
    page.receiveResult(camera.intent, Activity.RESULT_OK, null);
    assertEquals(out, got[0][0]);

    // Replacing the Pictures folder with a plain file leaves nowhere to save a photo, so the
    // callback gets an empty array at once.
    File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    for (File f : pictures.listFiles()) {
      f.delete();
    }
    pictures.delete();
    pictures.createNewFile(); // no folder to capture into
    got = choose("image/*", true);
    assertEquals(0, got[0].length);
  }

  @Test
  public void chooserAsksStorageThenAnswersThroughFileChoosed() throws Exception {
    GameListener listener = new GameListener();
    launch(listener, 0);
    ShadowActivity page = shadowOf(activity);
    // A non-capture choose first asks for storage with request code 3. Once WRITE_EXTERNAL_STORAGE
    // is granted, it opens a chooser with request code 200 and returns the result's data Uri.
    choose("*/*", false);
    assertEquals(3, page.getLastRequestedPermission().requestCode);
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Uri[][] got = choose("*/*", false);
    ShadowActivity.IntentForResult chooser = page.getNextStartedActivityForResult();
    assertEquals(200, chooser.requestCode);
    page.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
    assertEquals("content://media/1", got[0][0].toString());

    // With verifyIntent set, the chooser starts that intent and consults getResultFromIntent.
    listener.verifyIntent = new Intent("verify.PICK");
    launch(listener, 0);
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    Uri outside = Uri.fromFile(File.createTempFile("picked", ".jpg"));
    File inside = new File(app.getFilesDir(), "own.jpg");
    inside.createNewFile();
    // A pick from outside the app's files is replaced by the listener's result path as a file Uri.
    // A file under getFilesDir passes through unchanged, and no data gives an empty array.
    for (Uri picked : new Uri[] {outside, Uri.fromFile(inside), null}) {
      got = choose("*/*", false);
      chooser = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals("verify.PICK", chooser.intent.getAction());
      shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
          new Intent().setData(picked).putExtra("result", "/sdcard/verified.jpg"));
      assertEquals(picked == outside ? "[file:///sdcard/verified.jpg]" : picked == null ? "[]" : "[" + picked + "]",
          Arrays.toString(got[0]));
    }
  }

  @Test
  public void permissionDialogWaitsForTheFirstRequest() {
    launch(new GameListener(), 0);
    choose("image/*", true);
    // The permission dialog waits 600 ms after the first request: there is none at 599 ms and a
    // FaceRecognitionDialog at 600.
    ShadowLooper.idleMainLooper(599, TimeUnit.MILLISECONDS);
    assertNull(ShadowDialog.getLatestDialog());
    ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
    assertTrue(ShadowDialog.getLatestDialog() instanceof FaceRecognitionDialog);

    // A later request shows no dialog even after 600 ms, until
    // shouldShowRequestPermissionRationale returns true, which shows one at once.
    ShadowDialog.reset();
    choose("image/*", true);
    ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    assertNull(ShadowDialog.getLatestDialog());
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
    choose("image/*", true);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());

    // Clearing the biometric preferences makes the next request a first one again, and destroying
    // the activity within the delay means no dialog ever shows.
    app.getSharedPreferences("biometric", 0).edit().clear().commit();
    ShadowDialog.reset();
    choose("image/*", true);
    activity.onDestroy();
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertNull(ShadowDialog.getLatestDialog());
  }
}
