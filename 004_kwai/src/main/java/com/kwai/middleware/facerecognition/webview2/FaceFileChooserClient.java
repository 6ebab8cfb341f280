/*
 * Handles web file-chooser requests for a YodaBaseWebView and hands them to a
 * FaceRecognitionActivity. That activity is taken from the bridge context, or else from the plain
 * context, and is registered to call back into this client. An image accept type with capture
 * enabled opens the camera; other requests go to the activity's handleFileChooser. The pending
 * ValueCallback waits in fileCallback until handleActivityResult with request code 1 answers it
 * with the activity's output Uri or an empty array.
 */
package com.kwai.middleware.facerecognition.webview2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.kwai.middleware.azeroth.utils.TextUtils;
import com.kwai.middleware.facerecognition.FaceRecognitionActivity;
import com.kwai.middleware.facerecognition.FaceRecognitionLogger;
import com.kwai.middleware.facerecognition.FileChooserCallback;
import com.kwai.yoda.PageActionCallerKt;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.bridge.YodaWebChromeClient;

import java.util.regex.Pattern;

public class FaceFileChooserClient extends YodaWebChromeClient implements FileChooserCallback {
    /**
     * Set by onShowFileChooser and cleared once answered, so a repeated result for the same
     * request is ignored.
     */
    private ValueCallback<Uri[]> fileCallback;
    private FaceRecognitionActivity activity;
    private YodaBaseWebView webView;

    public FaceFileChooserClient(Context context, Context bridgeContext, YodaBaseWebView yodaWebView) {
        super(yodaWebView);
        this.webView = yodaWebView;
        // bridgeContext wins when both contexts qualify. If neither is a FaceRecognitionActivity,
        // activity stays null: the camera path then does nothing and other requests return false.
        if (bridgeContext instanceof FaceRecognitionActivity) {
            activity = (FaceRecognitionActivity) bridgeContext;
            activity.setFileChooserCallback(this);
        } else if (context instanceof FaceRecognitionActivity) {
            activity = (FaceRecognitionActivity) context;
            activity.setFileChooserCallback(this);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        FaceRecognitionLogger.log("onShowFileChooser");
        String acceptType = getAcceptType(fileChooserParams.getAcceptTypes());
        fileCallback = filePathCallback;
        if (Pattern.matches("image/.*", acceptType) && fileChooserParams.isCaptureEnabled()) {
            if (activity != null) {
                activity.openCamera();
            }
            return true;
        }
        if (activity != null) {
            return activity.handleFileChooser(getAcceptType(fileChooserParams.getAcceptTypes()), fileChooserParams.isCaptureEnabled(), filePathCallback , null);
        }
        return false;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        FaceRecognitionLogger.log("web client activity requestCode: " + requestCode + " resultCode: " + resultCode);
        ValueCallback<Uri[]> uriCallBack = fileCallback;
        if (activity == null || uriCallBack == null) {
            return;
        }
        // Other request codes leave fileCallback pending.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && activity.getOutputUri() != null) {
                uriCallBack.onReceiveValue(new Uri[] {activity.getOutputUri()});
            } else {
                // An empty array on cancel or a missing output Uri still completes the callback,
                // so WebView can accept another chooser.
                uriCallBack.onReceiveValue(new Uri[] {});
            }
            fileCallback = null;
        }
    }

    @NonNull
    private String getAcceptType(String[] types) {
        if (types == null || types.length == 0) {
            return "*/*";
        }
        // Returns the first non-empty type in array order; later types are ignored.
        for (String type : types) {
            if (!TextUtils.isEmpty(type)) {
                return type;
            }
        }
        return "*/*";
    }

    @Override
    public void openFileChooser(String acceptType, boolean captureEnabled, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadMsg) {
        doShowFileChooser(acceptType, captureEnabled, filePathCallback, uploadMsg);
        // Clears the stored callback after handing this request to PageActionCallerKt, so a later
        // handleActivityResult does not answer an earlier request.
        fileCallback = null;
    }

    private void doShowFileChooser(String acceptType, boolean captureEnabled, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadMsg) {
        // Any Throwable from the delegate is printed and swallowed, so this call never throws to
        // its caller.
        try {
            PageActionCallerKt.openFileChooser(webView, acceptType, captureEnabled, filePathCallback, uploadMsg);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
