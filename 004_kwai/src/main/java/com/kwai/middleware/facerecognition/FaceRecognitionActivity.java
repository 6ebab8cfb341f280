/*
 * Hosts the face recognition web page in a Yoda WebView activity and gives that page native help.
 * launch stores the callbacks in static fields and then starts the activity. onCreateYoda and
 * onCreate read those fields to build the FaceRecognitionController and to register four
 * JavaScript bridge functions, so launch must run before the activity is created. Camera capture
 * and file choosing check runtime permissions first and request any missing ones under request
 * codes 2 and 3; a rationale dialog may be shown, and its first appearance is tracked in
 * BiometricPrefs. Activity results are forwarded to the file chooser and result handlers.
 */
package com.kwai.middleware.facerecognition;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.kwai.middleware.azeroth.utils.Utils;
import com.kwai.middleware.facerecognition.dialog.FaceRecognitionDialog;
import com.kwai.middleware.facerecognition.function.AliyunGetMetaInfoFunction;
import com.kwai.middleware.facerecognition.function.UploadCertVideoFunction;
import com.kwai.middleware.facerecognition.function.VerifyRealNameInfoFunction;
import com.kwai.middleware.facerecognition.function.AliyunVerifyRealNameInfoFunction;
import com.kwai.middleware.facerecognition.listener.BridgeContextCallBack;
import com.kwai.middleware.facerecognition.listener.OnVerifyResultListener;
import com.kwai.middleware.facerecognition.prefs.BiometricPrefs;
import com.kwai.middleware.facerecognition.webview.FaceRecognitionController;
import com.kwai.sdk.R;
import com.kwai.yoda.model.LaunchModel;
import com.kwai.yoda.v2.YodaWebViewActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaceRecognitionActivity extends YodaWebViewActivity {

  /**
   * The per-permission preference key is this prefix followed by the permission name, e.g. the
   * prefix plus android.permission.CAMERA.
   */
  public static String firstPermissionRequestKeyPrefix = "face_recognition_first_permission_req_";
  /**
   * These fields are static because launch runs before the system creates the instance; onDestroy
   * resets only this one to null.
   */
  public static FaceRecognitionCallback faceRecognitionListener;
  public static OnVerifyResultListener verifyResultListener;
  public static BridgeContextCallBack bridgeContextCallBack;

  public static void launch(
      Context context,
      BridgeContextCallBack bridgeCallback,
      LaunchModel launchModel,
      @Nullable FaceRecognitionCallback listener,
      OnVerifyResultListener resultListener
  ) {
    // The statics are assigned before startActivity so they are in place when the new instance
    // reads them.
    verifyResultListener = resultListener;
    faceRecognitionListener = listener;
    bridgeContextCallBack = bridgeCallback;
    Intent intent = new Intent(context, FaceRecognitionActivity.class);
    intent.putExtra("model", launchModel);
    // This flag lets callers start the activity from a non-activity context, such as the
    // application context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    FaceRecognitionLogger.log("sOnFaceRecognitionListener is " + faceRecognitionListener);
    FaceRecognitionLogger.log("start face recognition");
  }

  private final String[] cameraPermissions = new String[] {
      Manifest.permission.CAMERA
  };
  private final String[] storagePermissions = new String[] {
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };
  private List<String> missingCameraPermissions = new ArrayList<>();
  private List<String> missingFileChooserPermissions = new ArrayList<>();
  private FileChooserCallback fileChooserCallback;
  private ActivityResultHandler activityResultCallback;
  /**
   * Holds the delayed first-time rationale dialog so that onDestroy can cancel it.
   */
  private Runnable pendingPermissionRunnable = null;
  /**
   * The URI the camera app writes the photo to, kept so it can be read through getOutputUri after
   * the capture result.
   */
  private Uri outputUri;

  /**
   * Shows a rationale for only the first permission in the array, then asks the system for all of
   * them. A null or empty array requests nothing.
   */
  private void requestPermissionsAndNotify(String[] permissions, int requestCode) {
    if (permissions == null || permissions.length == 0) {
      return;
    }

    checkAndShowRationale(permissions[0]);
    ActivityCompat.requestPermissions(this, permissions, requestCode);
  }

  private void checkAndShowRationale(String permission) {
    if (!PermissionSwitch.enabled) {
      return;
    }

    // On the very first request the system reports no rationale due, so the dialog is scheduled
    // 600 ms later instead. The flag is then stored as false so that later requests take the other
    // branch.
    if (isFirstPermissionRequest(permission)) {
      Runnable runnable = () -> {
        showPermissionRationaleDialog(permission);
      };
      Utils.runOnUiThreadDelay(runnable, 600L);
      pendingPermissionRunnable = runnable;
      BiometricPrefs.putBoolean(firstPermissionRequestKeyPrefix + permission, false);
    } else {
      // Later requests show the dialog only when the system says a rationale is due, typically
      // after an earlier denial.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        showPermissionRationaleDialog(permission);
      }
    }
  }

  private void cancelDelayedPermissionDialog() {
    if (pendingPermissionRunnable != null) {
      Utils.removeUiThreadCallbacks(pendingPermissionRunnable);
      pendingPermissionRunnable = null;
    }
  }

  private void showPermissionRationaleDialog(String permission) {
    // The delayed runnable can fire after the activity has closed, and a dialog cannot be shown on
    // a finishing or destroyed activity.
    if (isFinishing() || isDestroyed()) {
      return;
    }

    FaceRecognitionDialog dialog = null;
    // Only camera and external storage have texts; any other permission shows no dialog.
    if (Manifest.permission.CAMERA.equals(permission)) {
      dialog = new FaceRecognitionDialog(
          this,
          R.string.request_permission_camera_title,
          R.string.request_permission_camera_desc
      );
    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
      dialog = new FaceRecognitionDialog(
          this,
          R.string.request_permission_external_storage_title,
          R.string.request_permission_external_storage_desc
      );
    }

    if (dialog != null) {
      dialog.show();
    }
  }

  private boolean isFirstPermissionRequest(String permission) {
    // An absent key reads as true, so each permission counts as first until checkAndShowRationale
    // writes false.
    return BiometricPrefs.getBoolean(firstPermissionRequestKeyPrefix + permission, true);
  }

  private File createImageFile() {
    // Makes a uniquely named file, JPEG_SDK_ plus random digits plus .jpg, in the app's external
    // pictures directory. It returns null on IOException, which startCameraCapture treats as a
    // cancelled capture.
    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    File imageFile = null;
    try {
      imageFile = File.createTempFile(
          "JPEG_SDK_",
          ".jpg",
          storageDir
      );
    } catch (IOException e) {
      FaceRecognitionLogger.logWithThrowable("createImageFile error", e);
    }
    return imageFile;
  }

  /**
   * Must be set before handleFileChooser runs with permissions already held, because that path
   * calls it directly.
   */
  public void setFileChooserCallback(FileChooserCallback fileChooserCallback) {
    this.fileChooserCallback = fileChooserCallback;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the controller has no WebView, no bridge functions are registered. Each function captures
    // the static listeners as they are at creation.
    if (super.mYodaController.getWebView() != null) {
      super.mYodaController.getWebView().getJavascriptBridge().registerFunction(
          "component", "verifyRealNameInfo", new VerifyRealNameInfoFunction(this, super.mYodaController.getWebView(), faceRecognitionListener, verifyResultListener));
      super.mYodaController.getWebView().getJavascriptBridge().registerFunction(
          "component", "aliyunVerifyRealNameInfo", new AliyunVerifyRealNameInfoFunction(this, super.mYodaController.getWebView(), faceRecognitionListener, verifyResultListener));
      super.mYodaController.getWebView().getJavascriptBridge().registerFunction(
          "component", "aliyunIdentityManagerGetMetaInfo", new AliyunGetMetaInfoFunction(this, super.mYodaController.getWebView(), faceRecognitionListener, verifyResultListener));
      super.mYodaController.getWebView().getJavascriptBridge().registerFunction(
          "Kwai", "uploadCertVideo", new UploadCertVideoFunction(this, super.mYodaController.getWebView(), faceRecognitionListener, verifyResultListener));
    }
    FaceRecognitionLogger.log("onCreate with state: " + (savedInstanceState != null));
  }

  @Override
  public void onCreateYoda() {
    // Replaces the base controller with one built from the static callbacks set by launch.
    super.mYodaController = new FaceRecognitionController(this, bridgeContextCallBack, faceRecognitionListener, verifyResultListener);
    super.mYodaController.onCreate();
    FaceRecognitionLogger.log("onCreateYoda called");
  }

  @Override
  public void onBackPressed() {
    FaceRecognitionLogger.log("onBackPressed called");
  }

  public void openCamera() {
    // The list is rebuilt on each call so that permissions granted since the last attempt drop
    // out.
    missingCameraPermissions.clear();
    for (String cameraPermission : cameraPermissions) {
      if (ContextCompat.checkSelfPermission(this, cameraPermission)
          != PackageManager.PERMISSION_GRANTED) {
        missingCameraPermissions.add(cameraPermission);
      }
    }
    boolean hasPermission = missingCameraPermissions.isEmpty();
    FaceRecognitionLogger.log("open camera with permission: " + hasPermission);
    if (hasPermission) {
      startCameraCapture();
    } else {
      // Request code 2 marks camera permission requests; file chooser requests use 3.
      requestPermissionsAndNotify(
          missingCameraPermissions.toArray(new String[missingCameraPermissions.size()]),
          2);
    }
  }

  public boolean handleFileChooser(String acceptType, boolean captureEnabled,
      ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> openFileChooser) {
    if (missingFileChooserPermissions == null) {
      return false;
    }
    missingFileChooserPermissions.clear();
    // A capture-enabled chooser needs the camera, and a plain chooser needs storage write access.
    // For example, captureEnabled false with storage granted opens the chooser at once.
    for (String filePermission : captureEnabled ? cameraPermissions : storagePermissions) {
      if (ContextCompat.checkSelfPermission(this, filePermission)
          != PackageManager.PERMISSION_GRANTED) {
        missingFileChooserPermissions.add(filePermission);
      }
    }
    boolean hasPermission = missingFileChooserPermissions.isEmpty();
    FaceRecognitionLogger.log("open file chooser with permission: " + hasPermission);
    if (hasPermission) {
      fileChooserCallback.openFileChooser(acceptType, captureEnabled, filePathCallback, openFileChooser);
    } else {
      requestPermissionsAndNotify(
          missingFileChooserPermissions.toArray(new String[missingFileChooserPermissions.size()]),
          3);
    }
    // True means the request was taken, even when it is still waiting on permissions; the WebView
    // callbacks are not answered here in that case.
    return true;
  }

  public void startCameraCapture() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    File photoFile = createImageFile();
    if (photoFile == null) {
      // No file to capture into: the page's request is answered with none.
      outputUri = null;
      onActivityResult(1, RESULT_CANCELED, null);
      return;
    }
    if (Build.VERSION.SDK_INT >= 24) {
      outputUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
    } else {
      outputUri = Uri.fromFile(photoFile);
    }
    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
    // Request code 1 is what the forwarded handlers see when the camera returns, the same code the
    // no-file case uses.
    startActivityForResult(takePictureIntent, 1);
  }

  public Uri getOutputUri() {
    return outputUri;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
    // Both handlers receive every result whatever its request code, so each must filter by code
    // itself.
    super.onActivityResult(requestCode, resultCode, intent);
    if (fileChooserCallback != null) {
      fileChooserCallback.handleActivityResult(requestCode, resultCode, intent);
    }
    if (activityResultCallback != null) {
      activityResultCallback.handleActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The static field stops referencing the callback once this activity is gone.
    faceRecognitionListener = null;
    activityResultCallback = null;
    // The pending first-time rationale dialog is cancelled so it cannot run after destruction.
    cancelDelayedPermissionDialog();
  }
}
