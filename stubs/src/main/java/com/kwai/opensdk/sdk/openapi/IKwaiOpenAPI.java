// Stand-in for the share service's API: sends requests to the app that receives shares.
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;

import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.base.a_2;

public interface IKwaiOpenAPI {
    void updateKwaiAppId(String appId);

    void setOpenSdkConfig(OpenSdkConfig config);

    void addKwaiAPIEventListerer(b_2 listener);

    void removeKwaiAPIEventListerer();

    String getOpenAPISessionId();

    boolean isAppSupportUri(Context context, a_2 req);

    boolean sendReq(a_2 req, Activity activity);
}
