/*
 * Pay plugin that hands each pay request straight to KwaiSDK.pay. Through isMethodSupport it
 * reports "pay" as the only method name it handles.
 */
package com.kwai.sdk;

import com.kwai.opensdk.allin.client.model.PayModel;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.plugins.interfaces.IPay;

/**
 * function:用来实现Allin层的支付接口的类，可以访问KwaiSDK的支付接口
 */
public class KwaiPay implements IPay {

    /**
     * isMethodSupport matches these names exactly, so a different spelling or case reports the
     * method as unsupported.
     */
    static public String[] sMethods = {
            "pay",
    };

    private static final String TAG = "KwaiPay";

    public KwaiPay() {
    }

    @Override
    public void pay(PayModel payModel) {
        //支付请求开始
        if (Flog.debug()) {
            Flog.d("PAY","快手SDK支付");
        }
        KwaiSDK.pay(payModel);
    }


    @Override
    public boolean isMethodSupport(String method) {
        for (String name : sMethods) {
            if (name.equals(method)) {
                return true;
            }

        }
        return false;

    }


}
