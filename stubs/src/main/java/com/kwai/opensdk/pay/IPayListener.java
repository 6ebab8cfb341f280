// Stand-in for the channel SDK: pay answers.
package com.kwai.opensdk.pay;

public interface IPayListener {
    void onCallPayClientSuccess(String signature, String orderId);

    void onPayFailure(String errorCode, String msg, String cpOrderId);
}
