/*
 * A WebView bridge command that asks the FaceRecognitionCallback for Aliyun meta info and sends it
 * back to JavaScript with result 1. The OnVerifyResultListener brackets the call with start and
 * finish events. The activity is held weakly, so the callback may receive null if it has been
 * collected.
 */
package com.kwai.middleware.facerecognition.function;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;
import com.kwai.middleware.facerecognition.FaceRecognitionCallback;
import com.kwai.middleware.facerecognition.FaceRecognitionLogger;
import com.kwai.middleware.facerecognition.listener.OnVerifyResultListener;
import com.kwai.yoda.bridge.YodaBaseWebView;
import com.kwai.yoda.function.FunctionResultParams;
import com.kwai.yoda.function.YodaBridgeFunction;

import java.lang.ref.WeakReference;

public class AliyunGetMetaInfoFunction extends YodaBridgeFunction {

  private final WeakReference<Activity> activityRef;
  private final FaceRecognitionCallback faceRecognitionCallback;
  private final OnVerifyResultListener resultListener;

  /**
   * JSON payload for the callback: the inherited mResult plus the meta info under the key
   * "aliyunMetaInfo".
   */
  private class AliyunMetaInfoResultParams extends FunctionResultParams {

    private static final long serialVersionUID = 4858011877915028211L;

    @SerializedName("aliyunMetaInfo")
    public String mAliyunMetaInfo;
  }


  public AliyunGetMetaInfoFunction(Activity activity, YodaBaseWebView yodaBaseWebView, FaceRecognitionCallback callback, OnVerifyResultListener listener) {
    super(yodaBaseWebView);
    activityRef = new WeakReference<>(activity);
    this.faceRecognitionCallback = callback;
    this.resultListener = listener;
  }

  @Override
  public void handler(String namespace, String command, String param, String callbackId) {
    // A null callback or null param returns before onBridgeStart, so no start or finish event is
    // sent and JavaScript gets no reply.
    if (faceRecognitionCallback == null || param == null) {
      return;
    }
    resultListener.onBridgeStart();

    String aliyunMetaInfo = faceRecognitionCallback.getAliyunMetaInfo(activityRef.get());


    AliyunMetaInfoResultParams resultParams = new AliyunMetaInfoResultParams();
    // Result 1 is set whatever the meta info holds, including the empty string returned by the
    // default getAliyunMetaInfo.
    resultParams.mResult = 1;
    resultParams.mAliyunMetaInfo = aliyunMetaInfo;
    FaceRecognitionLogger.log("AliyunGetMetaInfoFunction handler success");
    callBackFunction(resultParams, namespace, command, null, callbackId);
    // Finish is reported with "1" right after the reply, since this command runs synchronously.
    resultListener.onBridgeFinish("component.aliyunIdentityManagerGetMetaInfo", String.valueOf(1));
  }
}
