// Stand-in for the Tencent cloud face verification SDK: a login that checks the input and a face check against the faces the service holds.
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
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
    private boolean compareNone;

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
        compareNone = "none".equals(data.getSerializable("compareType"));
        listener.onLoginSuccess();
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        InputData input = loggedIn;
        if (input == null) {
            throw new IllegalStateException("initSdk did not log in");
        }
        loggedIn = null;
        int[] face = faces.get(input.faceId);
        if (userCancels) {
            listener.onFinish(new WbFaceVerifyResult(false, input.orderNo, null, null, null,
                    new WbFaceError(COMPARE_SERVER, "41000", "用户取消", "user cancelled")));
        } else if (!compareNone && face[1] < SIMILARITY_PASS) {
            listener.onFinish(new WbFaceVerifyResult(false, input.orderNo, null, String.valueOf(face[0]),
                    String.valueOf(face[1]), new WbFaceError(COMPARE_SERVER, "66660011", "比对失败", "similarity " + face[1])));
        } else {
            listener.onFinish(new WbFaceVerifyResult(true, input.orderNo, sign(input), String.valueOf(face[0]),
                    compareNone ? null : String.valueOf(face[1]), null));
        }
    }

    private static String sign(InputData input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                    (input.appId + input.orderNo + input.nonce).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class InputData implements Serializable {
        private static final long serialVersionUID = 1L;
        final String faceId;
        final String orderNo;
        final String appId;
        final String appVersion;
        final String nonce;
        final String userId;
        final String sign;
        final FaceVerifyStatus.Mode mode;
        final String keyLicence;

        public InputData(String faceId, String orderNo, String appId, String appVersion, String nonce,
                String userId, String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.appVersion = appVersion;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.keyLicence = keyLicence;
        }
    }
}
