// Stand-in for the channel SDK: a signed order from the game's server.
package com.kwai.opensdk.pay;

public class PayOrder {
    public String mBizContent;
    public String mMerchantId;
    public long mTimestamp;
    public String mSign;
    public String mVersion;
    public String mFormat;
}
