// Stand-in for the channel SDK: what a pay call carries.
package com.kwai.opensdk.pay;

public class PayParams {
    public PayOrder mOrder;
}
