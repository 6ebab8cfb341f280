/*
 * Launches an external app to ask the user for authorization and relays the outcome to an
 * OauthListener. launch picks one of two schemes from KwaiAppHelper and adds the subclass's extras
 * from buildExtras. It then starts the intent with startActivityForResult from the current
 * activity, falling back from the first scheme to the second when no activity handles the first. A
 * successful start stores the request in the static current field. succeed and fail clear it and
 * notify the listener, and every failure is reported through LoginEventReporter first.
 */
package com.kwai.sdk.subbus.account.login.request;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.sdk.combus.ActivityLifecycleManager;
import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.log.SdkLog;
import com.kwai.sdk.combus.report.LoginEventReporter;
import com.kwai.sdk.combus.util.ResourceLookup;
import com.kwai.sdk.subbus.account.login.KwaiAppHelper;
import com.kwai.sdk.subbus.account.login.auth.listener.OauthListener;

import java.lang.ref.WeakReference;

/**
 * @Description: 调起授权的request
 */

public abstract class OauthRequest {

    /**
     * Weak, so the request does not keep the listener alive; each callback skips the call once the
     * listener is collected.
     */
    protected final WeakReference<OauthListener> listener;
    /**
     * Attached to every LoginEventReporter call made for this request.
     */
    protected String requestKey;

    public OauthRequest(OauthListener listener, String requestKey) {
        this.listener = new WeakReference<>(listener);
        this.requestKey = requestKey;
    }

    /**
     * Called once per launch; the same Bundle is also put on the fallback intent.
     */
    protected abstract Bundle buildExtras();

    public void launch() {
        // check activiyt exists？
        Activity activity = ActivityLifecycleManager.getInstance().getCurrentActivity();
        // With no usable activity, launch returns silently: neither the listener nor the reporter
        // is told.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int requestCode = 0;

        if (!KwaiAppHelper.isOauthEnabled() || !KwaiAppHelper.isKwaiInstalled(AppContext.getContext())){
            notifyFailure(-10002);
            return;
        }

        Pair<String, String> oauthScheme = KwaiAppHelper.getOauthSchemes();

        SdkLog.info("GameOauthRequest", " oauthScheme first :"+ oauthScheme.first);
        SdkLog.info("GameOauthRequest", " oauthScheme second :"+ oauthScheme.second);

        Intent intent;
        boolean isFirstKsSchema = true;

        // The first scheme wins whenever it is non-empty; isFirstKsSchema records which one was
        // chosen, for the fallback decision below.
        if(!TextUtils.isEmpty(oauthScheme.first)){
            intent =  new Intent("android.intent.action.VIEW", Uri.parse(oauthScheme.first));
            //若已安装啪啪，优先级高
            intent.setPackage("com.smile.gifmaker");
            isFirstKsSchema = true;
        }else if(!TextUtils.isEmpty(oauthScheme.second)){
            //直接用极速版
            intent = new Intent("android.intent.action.VIEW", Uri.parse(oauthScheme.second));
            intent.setPackage("com.kuaishou.nebula");
            isFirstKsSchema = false;
        }else{
            SdkLog.info("GameOauthRequest"," has no schema");
            notifyFailure(-10002);
            return;
        }

        SdkLog.info("GameOauthRequest","intent:"+intent.toString());


        // Reported only after a scheme is chosen, so the early failures above produce a result
        // report without a request report.
        LoginEventReporter.reportLoginOauthRequest(true,requestKey);

        Bundle extras = buildExtras();
        intent.putExtras(extras);

        try {
            // The activity can start finishing after the first check; then launch stops without
            // notifying anyone.
            if (activity.isFinishing()) {
                SdkLog.info("GameOauthRequest", "Please don't finish activity");
                return;
            }
            activity.startActivityForResult(intent, requestCode);
            // set transition value when open Kwai
            activity.overridePendingTransition(ResourceLookup.getAnimId(activity, "kwai_fade_in"), 0);

            // Set only after startActivityForResult returned, so a failed start never leaves
            // current pointing at this request.
            current = this;
        } catch (ActivityNotFoundException e) {
            SdkLog.info("GameOauthRequest", "Kwai activity not found");

            // The fallback is tried only when the first scheme was used and a second exists; e.g.
            // an empty first scheme with a failing second ends here with -10002.
            if(!isFirstKsSchema || TextUtils.isEmpty(oauthScheme.second)){
                notifyFailure(-10002);
                return;
            }

            //若打开啪啪失败，尝试直接打开极速版
            intent = new Intent("android.intent.action.VIEW", Uri.parse(oauthScheme.second));
            intent.setPackage("com.kuaishou.nebula");
            intent.putExtras(extras);

            try {
                if (activity.isFinishing()) {
                    SdkLog.info("GameOauthRequest", "Please don't finish activity");
                    return;
                }
                activity.startActivityForResult(intent, requestCode);
                // set transition value when open Kwai
                activity.overridePendingTransition(ResourceLookup.getAnimId(activity, "kwai_fade_in"), 0);

                current = this;
            } catch (ActivityNotFoundException ee) {
                SdkLog.info("GameOauthRequest", "second Kwai activity not found");
                notifyFailure(-10002);
            } catch (SecurityException ee) {
                SdkLog.info("GameOauthRequest", "" + ee.getMessage());
                notifyFailure(-10002);
            }
        } catch (SecurityException e) {
            SdkLog.info("GameOauthRequest", "" + e.getMessage());
            notifyFailure(-10002);
        }
    }

    // request that is waiting for the authorization result
    public static OauthRequest current;

    public void succeed(String code) {
        // An empty code is reported as -10002 but is still passed on to onSuccess as is.
        if (TextUtils.isEmpty(code)) {
            LoginEventReporter.reportLoginOauthResult(true,-10002,requestKey);
        } else {
            LoginEventReporter.reportLoginOauthResult(true,1,requestKey);
        }

        current = null;

        if (this.listener.get() != null) {
            this.listener.get().onSuccess(code);
        }
    }

    public void fail(int errorCode) {
        current = null;
        notifyFailure(errorCode);
    }

    /**
     * The result code is reported and then passed to onFail.
     */
    private void notifyFailure(int resultCode) {
        LoginEventReporter.reportLoginOauthResult(true,resultCode,requestKey);

        if (this.listener.get() != null) {
            this.listener.get().onFail(resultCode);
        }
    }
}
