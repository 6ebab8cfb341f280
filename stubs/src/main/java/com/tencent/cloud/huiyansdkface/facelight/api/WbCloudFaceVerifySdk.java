// Stand-in for the second face verification SDK: a login that checks the input and a face check against the faces the service holds.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WbCloudFaceVerifySdk {
    public static final String COMPARE_SERVER = "WBFaceErrorDomainCompareServer";
    private static final int SIMILARITY_PASS = 70;
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    /** faceId -> {live rate, similarity} of the person who will stand in front of the camera. */
    private final Map<String, int[]> faces = new ConcurrentHashMap<>();
    private boolean userCancels;
    private InputData loggedIn;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /** The service's side: a face it holds, and how the person checked against it scores. */
    public void enrol(String faceId, int liveRate, int similarity) {
        faces.put(faceId, new int[] {liveRate, similarity});
    }

    /** The person in front of the camera leaves before the check ends. */
    public void setUserCancels(boolean userCancels) {
        this.userCancels = userCancels;
    }

    /**
     * Login in this stub is a local check of the licence, the sign and a known faceId, and the
     * listener is called at once, unlike the Tencent SDK, which logs in over the network.
     */
    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        InputData input = (InputData) data.getSerializable("inputData");
        if (input == null || TextUtils.isEmpty(input.keyLicence) || TextUtils.isEmpty(input.sign)) {
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000", "传入参数有误", "licence or sign is empty"));
            return;
        }
        if (!faces.containsKey(String.valueOf(input.faceId))) {
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainLoginServer", "66660004", "登录失败", "unknown faceId " + input.faceId));
            return;
        }
        loggedIn = input;
        listener.onLoginSuccess();
    }

    /**
     * No camera view opens in this stub: the outcome comes from the enrol table and
     * setUserCancels, unlike the Tencent SDK, which runs the face check itself.
     */
    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        InputData input = loggedIn;
        if (input == null) {
            throw new IllegalStateException("initSdk did not log in");
        }
        loggedIn = null;
        int[] face = faces.get(input.faceId);
        WbFaceError error = userCancels ? new WbFaceError(COMPARE_SERVER, "41000", "用户取消", "user cancelled")
                : face[1] < SIMILARITY_PASS ? new WbFaceError(COMPARE_SERVER, "66660011", "比对失败", "similarity " + face[1])
                : null;
        String sign = error != null ? null : Integer.toHexString((input.appId + input.orderNo + input.nonce).hashCode());
        listener.onFinish(new WbFaceVerifyResult(error == null, input.orderNo, sign, String.valueOf(face[0]),
                String.valueOf(face[1]), error));
    }

    public static class InputData implements Serializable {
        private static final long serialVersionUID = 1L;
        final String faceId;
        final String orderNo;
        final String appId;
        final String nonce;
        final String sign;
        final String keyLicence;

        public InputData(String faceId, String orderNo, String appId, String appVersion, String nonce,
                String userId, String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.nonce = nonce;
            this.sign = sign;
            this.keyLicence = keyLicence;
        }
    }
}
