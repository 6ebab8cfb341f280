// Stand-in for the all-in host: the channel plugin's pay interface the host loads.
package com.kwai.opensdk.allin.internal.plugins.interfaces;

import com.kwai.opensdk.allin.client.model.PayModel;

public interface IPay {
    void pay(PayModel payModel);

    boolean isMethodSupport(String method);
}
