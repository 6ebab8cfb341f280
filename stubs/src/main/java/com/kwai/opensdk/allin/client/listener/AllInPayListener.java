// Stand-in for the all-in host: the game's listener for pay results.
package com.kwai.opensdk.allin.client.listener;

import com.kwai.opensdk.allin.client.model.PayResultModel;

public interface AllInPayListener {
    void onPayCheck(String channel, String payInfo, PayResultModel result);

    void onPayFail(int code, String msg);
}
