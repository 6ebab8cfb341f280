/*
 * Runs a face-verification flow through WbCloudFaceVerifySdk for a given Activity and reports the
 * outcome to an OnCloudFaceVerifyResultListener. check turns the request's InputData into an
 * option Bundle, and initSdk then logs in. On login success, startWbFaceVerifySdk runs and its
 * result is mapped to a FaceVerifyResult: success, cancel (0), 427 or 412, each stamped with
 * elapsedRealtime. The isChecker flag only chooses which event name the log lines carry. A
 * Throwable raised while starting the SDK is recorded as a stat event and rethrown.
 */
package com.kwai.middleware.facerecognition.webank;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.kwai.middleware.facerecognition.FaceRecognitionLogger;
import com.kwai.middleware.facerecognition.listener.OnCloudFaceVerifyResultListener;
import com.kwai.middleware.facerecognition.model.FaceVerifyResult;
import com.kwai.middleware.facerecognition.model.JsVerifyRealNameInfoParams;
import com.kwai.middleware.facerecognition.stats.VerifyLogger;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.util.HashMap;

public final class WebankCloudFaceVerifyChecker {

    private static final String TAG = "CloudFaceVerifyChecker";
    /**
     * Error code written into a result when the SDK supplies no error object to copy from.
     */
    private static final String FACE_VERIFY_INNER_ERROR = "K4001";
    /**
     * Compared with the error code of a compare-server error to pick the cancel path.
     */
    private static final String FACE_VERIFY_ERROR_USER_CANCEL = "41000";

    /**
     * Labels every FaceVerifyResult built here, whether success or failure.
     */
    private static final String SDK_TYPE = "WBCloud";

    /**
     * Passed to both initSdk and startWbFaceVerifySdk, and held for the checker's lifetime.
     */
    private final Activity mActivity;

    public WebankCloudFaceVerifyChecker(Activity activity) {
        mActivity = activity;
    }

    /**
     * Copies the request fields into WbCloudFaceVerifySdk.InputData in GRADE mode and stores it
     * under "inputData", then adds fixed colour, video-upload and video-check options. These key
     * strings are exactly what initSdk receives, so renaming one changes the options it gets.
     */
    private static Bundle getCloudFaceVerifyData(JsVerifyRealNameInfoParams.InputData mInputData) {
        Bundle data = new Bundle();
        WbCloudFaceVerifySdk.InputData inputData =
                new WbCloudFaceVerifySdk.InputData(mInputData.mFaceId,
                        mInputData.mOrderNo,
                        mInputData.mOpenApiAppId,
                        mInputData.mOpenApiAppVersion,
                        mInputData.mOpenApiNonce,
                        mInputData.mOpenApiUserId,
                        mInputData.mOpenApiSign,
                        FaceVerifyStatus.Mode.GRADE,
                        mInputData.mKeyLicence);
        data.putSerializable("inputData", inputData);
        //sdk的染色模式
        data.putString("colorMode", "white");

        //是否采集视频。
        data.putBoolean("videoUpload", true);
        //是否开启远程防爆检测
        data.putBoolean("videoCheck", true);
        //设置活体和防攻击选项
        if (mInputData.mLiveDetect) {
            // compareType "none" is added only when mLiveDetect is true; otherwise the key is left
            // out of the Bundle.
            data.putSerializable("compareType", "none");
        }
        return data;
    }


    private void startCheck(JsVerifyRealNameInfoParams.InputData mInputData,
                            final OnCloudFaceVerifyResultListener listener, boolean isChecker) {
        // The start log is written before anything else, and it tolerates a null request. The next
        // line dereferences the request outside the try, so mInputData must be non-null.
        doStartLogger(mInputData,isChecker);
        Bundle cloudFaceVerifyData = getCloudFaceVerifyData(mInputData);
        try {
            // Only this call is guarded. Anything it throws is counted as
            // LOAD_FACE_RECOGNITION_SO_EVENT with status 0 and the message, then rethrown to the
            // caller.
            loadTencentSdk(mInputData, cloudFaceVerifyData, listener, isChecker);
        } catch (Throwable e) {
            FaceRecognitionLogger.logWithThrowable("load tencent error", e);
            HashMap<String, Object> stats = new HashMap<>();
            stats.put("event", "webank");
            stats.put("status", 0);
            stats.put("error", e.getMessage());
            VerifyLogger.logStatEvent("LOAD_FACE_RECOGNITION_SO_EVENT", stats);
            //load错误直接crash
            throw e;
        }
    }

    private void loadTencentSdk(JsVerifyRealNameInfoParams.InputData mInputData, Bundle cloudFaceVerifyData,
                               OnCloudFaceVerifyResultListener listener, boolean isChecker) {
        // Verification starts only from onLoginSuccess. onLoginFailed reports code 412 instead.
        WbCloudFaceVerifySdk.getInstance().initSdk(mActivity, cloudFaceVerifyData, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                // 登录成功后调用人脸识别接口
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(
                        mActivity, wbFaceVerifyResult -> {
                            // With no listener the result is dropped, and neither a success nor a
                            // fail log is written.
                            if (listener == null) {
                                return;
                            }
                            // A null result is reported with code -1 and the K4001 inner code, but
                            // the log records it as 427.
                            if (wbFaceVerifyResult == null) {
                                listener.onCheckFailureWithResult(-1,
                                        new FaceVerifyResult(
                                                mInputData.mOrderNo,
                                                -1,
                                                SDK_TYPE,
                                                null,
                                                null,
                                                FACE_VERIFY_INNER_ERROR,
                                                "wbFaceVerifyResult is null",
                                                null,
                                                "v6.2.0.15"
                                        ), SystemClock.elapsedRealtime());
                                doFailLogger("wbFaceVerifyResult is null", isChecker, 427);
                                return;
                            }
                            // Uses a different FaceVerifyResult constructor from the failure
                            // paths, filled from the SDK result's own order number, sign, live
                            // rate and similarity rather than the request's order number.
                            if (wbFaceVerifyResult.isSuccess()) {
                                listener.onCheckSuccessWithResult(new FaceVerifyResult(
                                        1,
                                        SDK_TYPE,
                                        wbFaceVerifyResult.getOrderNo(),
                                        wbFaceVerifyResult.getSign(),
                                        wbFaceVerifyResult.getLiveRate(),
                                        wbFaceVerifyResult.getSimilarity(),
                                        "v6.2.0.15"
                                ), SystemClock.elapsedRealtime());
                                doSuccessLogger(isChecker);
                            } else {
                                WbFaceError error = wbFaceVerifyResult.getError();
                                // Only an error in the WBFaceErrorDomainCompareServer domain whose
                                // code equals FACE_VERIFY_ERROR_USER_CANCEL takes this path, and
                                // its domain is dereferenced directly. For example, domain
                                // WBFaceErrorDomainCompareServer with code 41000 is reported as 0,
                                // while the same domain with any other code falls to 427.
                                if (error != null && error.getDomain().equals("WBFaceErrorDomainCompareServer") && error.getCode().equals(FACE_VERIFY_ERROR_USER_CANCEL)) {
                                    listener.onCheckFailureWithResult(0, new FaceVerifyResult(
                                            mInputData.mOrderNo,
                                            -1,
                                            SDK_TYPE,
                                            error.getDomain(),
                                            error.getDesc(),
                                            error.getReason(),
                                            error.getReason(),
                                            error.getCode(),
                                            "v6.2.0.15"
                                    ), SystemClock.elapsedRealtime());

                                    doFailLogger("user cancel", isChecker, 0);
                                } else {
                                    // errorMsg goes into the log for every non-cancel failure, but
                                    // into the result only when there is no error object.
                                    String errorMsg;
                                    if (error != null) {
                                        errorMsg = "wbFaceVerifyResult fail:" + getReason(error);
                                    } else {
                                        errorMsg = "face verify error";
                                    }
                                    // With an error, its domain, desc, reason (twice) and code
                                    // fill the result. Without one, the K4001 inner code and
                                    // errorMsg are used instead.
                                    if (error != null) {
                                        listener.onCheckFailureWithResult(427, new FaceVerifyResult(
                                                mInputData.mOrderNo,
                                                -1,
                                                SDK_TYPE,
                                                error.getDomain(),
                                                error.getDesc(),
                                                error.getReason(),
                                                error.getReason(),
                                                error.getCode(),
                                                "v6.2.0.15"
                                        ), SystemClock.elapsedRealtime());
                                    } else {
                                        listener.onCheckFailureWithResult(427, new FaceVerifyResult(
                                                mInputData.mOrderNo,
                                                -1,
                                                SDK_TYPE,
                                                null,
                                                null,
                                                FACE_VERIFY_INNER_ERROR,
                                                errorMsg,
                                                null,
                                                "v6.2.0.15"
                                        ), SystemClock.elapsedRealtime());
                                    }
                                    // Every non-cancel failure, with or without an error object,
                                    // is logged as 427.
                                    doFailLogger(errorMsg, isChecker, 427);
                                }
                            }
                        });
            }

            @Override
            public void onLoginFailed(WbFaceError wbFaceError) {
                // If either the listener or the error is null, nothing is reported and nothing is
                // logged.
                if (listener == null || wbFaceError == null) {
                    return;
                }
                // Field order differs from the verify failures: here code, reason and desc go in
                // the fifth, sixth and ninth arguments, and the domain is null.
                listener.onCheckFailureWithResult(412, new FaceVerifyResult(
                        mInputData.mOrderNo,
                        -1,
                        SDK_TYPE,
                        null,
                        wbFaceError.getCode(),
                        wbFaceError.getReason(),
                        null,
                        wbFaceError.getDesc(),
                        "v6.2.0.15"
                ), SystemClock.elapsedRealtime());
                // getReason is safe to call here because the null check above has already returned
                // on a null error.
                String reason = "onLoginFailed error:" + getReason(wbFaceError);
                doFailLogger(reason, isChecker, 412);
            }
        });
    }

    /**
     * All three log helpers choose the event name the same way:
     * face_recognition_webank_checker_event when isChecker is true, otherwise
     * face_recognition_webank_event.
     */
    private void doStartLogger(JsVerifyRealNameInfoParams.InputData mInputData, boolean isChecker) {
        String eventName = "face_recognition_webank_event";
        if (isChecker) {
            eventName = "face_recognition_webank_checker_event";
        }
        // A null request logs an empty order number instead of throwing.
        FaceRecognitionLogger.log("performWebankFaceRecognitionEvent : orderNo: "
                + (mInputData == null ? "" : mInputData.mOrderNo) + " event: " + eventName);
    }

    /**
     * Logs a fixed errorCode of 1, matching the status passed in the success result.
     */
    private void doSuccessLogger(boolean isChecker) {
        String eventName = "face_recognition_webank_event";
        if (isChecker) {
            eventName = "face_recognition_webank_checker_event";
        }
        FaceRecognitionLogger.log("performFaceRecognitionEventSuccess : errorCode: 1, event: " + eventName);
    }

    /**
     * result is the code already sent to the listener, so log and callback agree except on the
     * null-result path.
     */
    private void doFailLogger(String reason, boolean isChecker, int result) {
        String eventName = "face_recognition_webank_event";
        if (isChecker) {
            eventName = "face_recognition_webank_checker_event";
        }
        FaceRecognitionLogger.log("performFaceRecognitionEventFail : errorMsg = " + reason + ", result = " + result + ", event: " + eventName);

    }

    /**
     * Same flow as the three-argument form with isChecker false, so logs use the non-checker event
     * name.
     */
    public void check(JsVerifyRealNameInfoParams.InputData mInputData, final OnCloudFaceVerifyResultListener listener) {
        startCheck(mInputData, listener, false);
    }

    public void check(JsVerifyRealNameInfoParams.InputData mInputData,
                      final OnCloudFaceVerifyResultListener listener, boolean isChecker) {
        startCheck(mInputData, listener, isChecker);
    }

    public static final String FACE_TENCENT_LIB_ASSETS = "face_tencent_lib_assets";

    /**
     * Formats the error as "code = …, reason = …, desc = …". Both callers check wbFaceError for
     * null first.
     */
    private String getReason(@NonNull WbFaceError wbFaceError) {
        return "code = " + wbFaceError.getCode() + ", reason = " + wbFaceError.getReason() + ", desc = " + wbFaceError.getDesc();
    }

}
