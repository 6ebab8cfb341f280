// Stand-in for the share service's API: sends requests to the app that receives shares and hands its answers to the listener.
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.opensdk.sdk.b.d;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.base.a_2;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class KwaiOpenAPI implements IKwaiOpenAPI {
    /** Action of the intent that carries a request to the receiving app. */
    public static final String ACTION_REQUEST = "com.kwai.opensdk.sdk.action.REQUEST";
    /** APIs with a listener, by session id: where answers go. */
    private static final Map<String, KwaiOpenAPI> LISTENING = new ConcurrentHashMap<>();

    private final Context context;
    private final String sessionId = UUID.randomUUID().toString();
    private String appId;
    private OpenSdkConfig config;
    private b_2 listener;

    public KwaiOpenAPI(Context context) {
        this.context = context;
    }

    @Override
    public void updateKwaiAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public void setOpenSdkConfig(OpenSdkConfig config) {
        this.config = config;
    }

    @Override
    public void addKwaiAPIEventListerer(b_2 listener) {
        this.listener = listener;
        LISTENING.put(sessionId, this);
    }

    @Override
    public void removeKwaiAPIEventListerer() {
        listener = null;
        LISTENING.remove(sessionId);
    }

    @Override
    public String getOpenAPISessionId() {
        return sessionId;
    }

    @Override
    public boolean isAppSupportUri(Context context, a_2 req) {
        String pkg = d.a(context, req);
        return pkg != null && d.versionCode(context, pkg) >= d.uriMinVersion;
    }

    /** Starts the receiving app with the request; false when no receiving app is installed. */
    @Override
    public boolean sendReq(a_2 req, Activity activity) {
        String pkg = d.a(activity, req);
        if (pkg == null) {
            return false;
        }
        Bundle extras = new Bundle();
        req.toBundle(extras);
        extras.putString("appId", appId);
        extras.putString("caller", activity.getPackageName());
        activity.startActivity(new Intent(ACTION_REQUEST).setPackage(pkg).putExtras(extras));
        return true;
    }

    /**
     * The receiving app's answer to a request intent it got: reaches the listener of the API
     * that sent it. False when that API has no listener any more.
     */
    public static boolean answer(Intent request, int code, String text) {
        KwaiOpenAPI api = LISTENING.get(String.valueOf(request.getStringExtra("session")));
        b_2 target = api == null ? null : api.listener;
        if (target == null) {
            return false;
        }
        target.a(new com.kwai.opensdk.sdk.model.base.b_2(code, text));
        return true;
    }
}
