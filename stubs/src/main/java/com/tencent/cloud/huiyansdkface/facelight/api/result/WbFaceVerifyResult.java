// Stand-in for the second face verification SDK's result.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {
    private final boolean success;
    private final String orderNo;
    private final String sign;
    private final String liveRate;
    private final String similarity;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, String orderNo, String sign, String liveRate, String similarity,
            WbFaceError error) {
        this.success = success;
        this.orderNo = orderNo;
        this.sign = sign;
        this.liveRate = liveRate;
        this.similarity = similarity;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getSign() {
        return sign;
    }

    public String getLiveRate() {
        return liveRate;
    }

    public String getSimilarity() {
        return similarity;
    }

    public WbFaceError getError() {
        return error;
    }
}
