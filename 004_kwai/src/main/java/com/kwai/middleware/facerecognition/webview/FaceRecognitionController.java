/*
 * Drives the Yoda web view activity for the face-recognition page. findWebView builds a
 * FaceWebView around the bridge context callback and adds it to the activity's refresh layout.
 * getPageActionManager lazily ties that view, the FaceRecognitionCallback and the verify-result
 * listener together. A file chooser result is handed to the page action manager only when the
 * chosen file's real path lies outside the app's data directory.
 */
package com.kwai.middleware.facerecognition.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.kwai.middleware.azeroth.Azeroth2;
import com.kwai.middleware.facerecognition.FaceRecognitionCallback;
import com.kwai.middleware.facerecognition.FaceRecognitionLogger;
import com.kwai.middleware.facerecognition.FaceRecognitionPageActionManager;
import com.kwai.middleware.facerecognition.listener.BridgeContextCallBack;
import com.kwai.middleware.facerecognition.listener.OnVerifyResultListener;
import com.kwai.middleware.facerecognition.webview2.FaceWebView;
import com.kwai.sdk.R;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.controller.YodaWebViewActivityController;
import com.kwai.yoda.interfaces.PageActionManager;

import java.io.File;

/**
 * Yoda web view controller for the face recognition page.
 */
public class FaceRecognitionController extends YodaWebViewActivityController {

    /**
     * Public and non-final; findWebView passes whatever value it holds at that moment to the new
     * FaceWebView.
     */
    public BridgeContextCallBack bridgeContextCallBack;
    private final OnVerifyResultListener verifyResultListener;
    private FaceRecognitionPageActionManager pageActionManager;
    /**
     * May be null, in which case no chooser intent is set and activity results go straight to the
     * superclass.
     */
    private final FaceRecognitionCallback listener;

    public FaceRecognitionController(Activity activity,
                                     BridgeContextCallBack bridgeContextCallBack,
                                     FaceRecognitionCallback listener,
                                     OnVerifyResultListener verifyResultListener) {
        super(activity);
        this.bridgeContextCallBack = bridgeContextCallBack;
        this.listener = listener;
        this.verifyResultListener = verifyResultListener;
    }

    /**
     * Built lazily on the first call, so mWebView is captured as it stands at that moment. The
     * chooser intent is set only at creation, and only when the listener supplies one.
     */
    @Override
    public PageActionManager getPageActionManager() {
        if (pageActionManager == null) {
            pageActionManager = new FaceRecognitionPageActionManager(
                    getActivity(),
                    mWebView,
                    listener,
                    verifyResultListener);
            Intent verifyIntent;
            if (listener != null && (verifyIntent = listener.getVerifyIntent()) != null) {
                pageActionManager.setChooserIntent(verifyIntent);
            }
        }
        return pageActionManager;
    }

    @NonNull
    @Override
    public YodaBaseWebView findWebView() {
        ViewGroup webJsMainFrameLayout = getActivity().findViewById(R.id.yoda_refresh_layout);
        // If building or attaching the view throws, the failure is logged, the activity is
        // finished and null is returned.
        try {
            FaceWebView faceWebView = new FaceWebView(getContext(), compatContext(getContext()), bridgeContextCallBack);
            webJsMainFrameLayout.addView(faceWebView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return faceWebView;
        } catch (Exception e) {
            FaceRecognitionLogger.log("FaceRecognitionYodaWebView init Failed");
            getActivity().finish();
        }
        return null;
    }

    /**
     * On API 21 and 22 the web view gets a context built from a default configuration.
     */
    private Context compatContext(Context context) {
        // A fresh Configuration holds default values, so the returned context does not carry the
        // activity's own configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Configuration config = new Configuration();
            return context.createConfigurationContext(config);
        }
        return context;
    }

    @Override
    public boolean interceptActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // All six conditions must hold for this controller to take the result: a listener with a
        // chooser intent, non-null data whose URI is not blocked, request code 200 and RESULT_OK.
        // The URI check runs before the codes are compared, so the file is opened for any result
        // that carries data.
        if (listener != null &&
                listener.getVerifyIntent() != null &&
                data != null &&
                !shouldBlockFileChooser(data.getData()) &&
                requestCode == 200 &&
                resultCode == Activity.RESULT_OK) {
            // Without read permission the denial is only logged, and the result falls through to
            // the superclass.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                String result = listener.getResultFromIntent(data);
                if (!TextUtils.isEmpty(result)) {
                    Uri uri = Uri.fromFile(new File(result));
                    getPageActionManager().fileChoosed(uri);
                } else {
                    getPageActionManager().fileChoosed();
                }
                // Returning true marks the result as consumed, so the superclass never sees it.
                return true;
            } else {
                FaceRecognitionLogger.log("READ_EXTERNAL_STORAGE Permission Denied");
            }
        }
        return super.interceptActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any exception from the path check, a missing URI included, is logged here instead of
     * propagating, and blocks the file.
     */
    private boolean shouldBlockFileChooser(Uri uri) {
        boolean result = true;
        try {
            result = isFileInAppDataDir(uri);
        } catch (Exception e) {
            FaceRecognitionLogger.logWithThrowable("shouldBlockFileChooser error", e);
        }
        return result;
    }

    /**
     * Returns true when the file behind the URI resolves to a location inside the app's data
     * directory.
     */
    private boolean isFileInAppDataDir(Uri uri) throws Exception {
        // A content URI can hide where its file really is, so the file is opened and its
        // /proc/self/fd link is canonicalized to get the path actually opened, with symlinks
        // resolved.
        ParcelFileDescriptor pfd = Azeroth2.INSTANCE.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
        int fileDescriptor = pfd.getFd();
        String realPath = new File("/proc/self/fd/" + fileDescriptor).getCanonicalPath();
        // The descriptor is needed only to read that path, so it is closed as soon as the path is
        // known.
        pfd.close();
        String dataDir = Azeroth2.INSTANCE.getAppContext().getApplicationInfo().dataDir;
        File dataDirFile = new File(dataDir);
        // The real path is matched against both dataDir as given and its canonical form, since
        // dataDir itself may pass through a symlink.
        return realPath.startsWith(dataDir) || realPath.startsWith(dataDirFile.getCanonicalPath());
    }
}
