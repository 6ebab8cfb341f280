/*
 * Bridges the AllIn plugin layer to the Kwai open SDK through one static IKwaiAPI. initSDK must
 * run first: it initialises the factory from the properties, creates the API and registers login,
 * bind and pay listeners. Those listeners turn SDK results into AllInServer calls such as
 * checkUserInfo, checkPayInfo, onLoginFail and onPayFail. The static helpers (login, loginV2, pay,
 * bind and the float-view methods) all work through sApi and the last activity tracked by
 * ActivityLifeCycleManager. A shared isFloatClosed flag, once set by closeFloat, stops the
 * resume/pause hook and the login callback from showing or hiding the floating view.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.kwai.opensdk.IBindListener;
import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.ILiveListener;
import com.kwai.opensdk.ILoginListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.enums.UserType;
import com.kwai.opensdk.allin.client.listener.AllInExitListener;
import com.kwai.opensdk.allin.client.model.PayModel;
import com.kwai.opensdk.allin.client.model.PayResultModel;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.fusion.ActivityLifeCycleListenerImpl;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.log.SDKReport;
import com.kwai.opensdk.allin.internal.manager.ActivityLifeCycleManager;
import com.kwai.opensdk.allin.internal.plugins.AllInUser;
import com.kwai.opensdk.allin.internal.plugins.interfaces.ISdk;
import com.kwai.opensdk.allin.internal.server.AllInServer;
import com.kwai.opensdk.allin.internal.utils.NoneUtil;
import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.opensdk.login.KwaiLoginType;
import com.kwai.opensdk.pay.IPayListener;
import com.kwai.opensdk.pay.PayOrder;
import com.kwai.opensdk.pay.PayParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function: 实现ISdk接口的，可以直接调快手SDK的接口
 */
public class KwaiSDK implements ISdk {
    private static final String CHANNEL = "ks";
    private static final String TAG = "KwaiSDK";

    /**
     * Shared by every static helper. The helpers call it without a null check, so initSDK or
     * getVersion must have created it before they run.
     */
    private static IKwaiAPI sApi;

    private static Properties sParams;
    private static ILoginListener sLoginListener;
    private static IBindListener sBindListener;
    private static IPayListener sPayListener;
    private static ILiveListener sLiveListener;

    /**
     * Starts as false and is set to true only by closeFloat; nothing in this class resets it, so
     * from then on the float view is no longer shown on resume or after login.
     */
    private static boolean isFloatClosed;

    /**
     * 初始化部分的API
     */
    @Override
    public void initSDK(Application context) {
        sParams = GlobalData.getProperties();
        // Boolean.valueOf returns false for a missing property, so an absent tourist key passes
        // false; the debug key falls back to "false" explicitly.
        KwaiAPIFactory.init(GlobalData.getContext(), sParams.getProperty(KwaiConstant.PARAM_NAME_APP_ID),
                Boolean.valueOf(sParams.getProperty(KwaiConstant.PARAM_NAME_TOURIST_ALLOW))
                , Boolean.valueOf(sParams.getProperty(KwaiConstant.PARAM_NAME_DEBUG, "false")));
        // Reuses an API already created by getVersion instead of building a second instance.
        if (sApi == null) {
            sApi = KwaiAPIFactory.createKwaiAPI();
        }
        Log.d("kwai-version", sApi.getSdkVersion());
        sLoginListener = new ILoginListener() {
            @Override
            public void onSuccess(GameToken gameToken) {
                Flog.v(TAG, " loginResult gameId:" + gameToken.getGameId());
                Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                if (NoneUtil.isValidActivity(activity)) {
                    if (!isFloatClosed) {
                        showFloatView(activity);
                    }
                }
                // Sends the token to checkUserInfo as a JSON string with game_id, game_token,
                // token_sign and result 1. onSwitchAccount sends the same payload but passes true
                // as the last argument.
                AllInServer.getInstance().checkUserInfo(CHANNEL, "{\"game_id\":\"" + gameToken.getGameId() + "\",\"game_token\":\"" + gameToken.getGameToken() + "\",\"token_sign\":\"" + gameToken.getTokenSign() + "\",\"result\":1}", false);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Flog.v(TAG, " onFail " + errorCode + " " + errorMsg);
                // The failure code is mapped first, so an SDK code of 1001 reaches onLoginFail as
                // 1005.
                AllInServer.getInstance().onLoginFail(ErrorCodeUtils.toAllInErrorCode(errorCode), errorMsg);

            }

            @Override
            public void onSwitchAccount(GameToken gameToken) {
                Flog.v(TAG, " onSwitchAccount ");
                AllInServer.getInstance().checkUserInfo(CHANNEL, "{\"game_id\":\"" + gameToken.getGameId() + "\",\"game_token\":\"" + gameToken.getGameToken() + "\",\"token_sign\":\"" + gameToken.getTokenSign() + "\",\"result\":1}", true);
                Map<String, String> reportParams = new HashMap<>();
                reportParams.put("result", "1");
                SDKReport.report("allin_sdk_switchaccount", reportParams);
            }
        };
        sBindListener = new IBindListener() {
            @Override
            public void onSuccess() {
                Flog.v(TAG, " onBindAccount ");
                // A successful bind re-runs checkUserInfo with a null payload rather than a token,
                // then reports result 1.
                AllInServer.getInstance().checkUserInfo(CHANNEL, null, false);
                Map<String, String> reportParams = new HashMap<>();
                reportParams.put("result", "1");
                SDKReport.report("allin_sdk_bind", reportParams);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

                Map<String, String> reportParams = new HashMap<>();
                reportParams.put("result", String.valueOf(errorCode));
                reportParams.put("error_msg", errorMsg);
                SDKReport.report("allin_sdk_bind", reportParams);
                // Reports login failure 2012, with the SDK code and message joined into one
                // string; for example, code 7 and message "x" give "7x".
                AllInServer.getInstance().onLoginFail(2012, errorCode + errorMsg);
            }
        };
        sPayListener = new IPayListener() {
            @Override
            public void onCallPayClientSuccess(String signature, String orderId) {
                if (Flog.debug()) {
                    Flog.d(TAG, " onCallPayClientSuccess " + signature + orderId);
                }
                // Passes the signature as "provider" and the order id as "merchant_id", together
                // with a fresh PayResultModel.
                AllInServer.getInstance().checkPayInfo(CHANNEL, "{\"provider\":\"" + signature + "\",\"merchant_id\":\"" + orderId + "\"}", new PayResultModel());

            }

            @Override
            public void onPayFailure(String errorCode, String msg, String cpOrderId) {
                if (Flog.debug()) {
                    Flog.d(TAG, " onPayFailure " + errorCode + msg + cpOrderId);
                }
                // The string code is mapped through toAllInPayErrorCode, so an unrecognised value
                // reaches onPayFail as 3002.
                AllInServer.getInstance().onPayFail(ErrorCodeUtils.toAllInPayErrorCode(errorCode), msg);
            }
        };

        // Both callbacks of this listener only log, and only when debug logging is on.
        sLiveListener = new ILiveListener() {
            @Override
            public void onSuccess(LiveInfo liveInfo) {
                if (Flog.debug()) {
                    Flog.d(TAG, "liveInfo received");
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (Flog.debug()) {
                    Flog.d(TAG, "授权失败：" + errorCode + " msg:" + errorMsg);
                }
            }
        };
        sApi.registerLoginListener(sLoginListener);
        sApi.registerBindListener(sBindListener);
        sApi.registerPayListener(sPayListener);
        // While the float is not closed, the view is shown on every resume and hidden on every
        // pause of any tracked activity.
        GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onResume(Activity activity) {
                if (!isFloatClosed) {
                    showFloatView(activity);
                }
            }

            @Override
            public void onPause(Activity activity) {
                if (!isFloatClosed) {
                    hideFloatView(activity);
                }
            }
        });


    }


    @Override
    public void onInit() {
    }

    /**
     * Logs off the Kwai account synchronously and then returns false.
     */
    @Override
    public boolean onExit(AllInExitListener listener) {
        sApi.logoff();
        return false;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }




    /**
     * Prefers the last tracked activity and falls back to the main activity. If neither is valid,
     * it reports login failure 1005 and returns without calling the SDK.
     */
    public static void login() {
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (!NoneUtil.isValidActivity(activity)) {
            activity = GlobalData.getMainActivity();
        }
        if (!NoneUtil.isValidActivity(activity)) {
            if (Flog.debug()) {
                Flog.v(TAG, " login cancel , lastActivity is null" + activity);
            }
            AllInServer.getInstance().onLoginFail(1005, "activity is null");
            return;
        }
        if (Flog.debug()) {
            Flog.v(TAG, " show loginActivity");
        }
        sApi.login(activity);
    }

    public static void logoff() {
        // The work runs on AsyncTask's executor, so this method returns before the logoff
        // finishes. onLoginOut is called only after sApi.logoff returns on the background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (Flog.debug()) {
                    Flog.d(TAG, "login off 调用");
                }
                sApi.logoff();
                AllInServer.getInstance().onLoginOut();
            }
        });

        // Written immediately on the calling thread, which is usually before the background logoff
        // has run.
        Flog.v(TAG, " logoff end");
    }

    public static void showFloatView(Activity activity) {
        if (Flog.debug()) {
            Flog.d(TAG, "kwai call showFloat");
        }
        // Exceptions thrown by the SDK are caught and logged with their message, so a float-view
        // failure does not reach the caller.
        try {
            sApi.showFloatView(activity);
        } catch (Exception e) {
            Flog.d("float", e.getMessage());
        }
    }

    public static void hideFloatView(Activity activity) {
        if (Flog.debug()) {
            Flog.d(TAG, "kwai call hideFloat");
        }
        try {
            sApi.hideFloatView(activity);
        } catch (Exception e) {
            Flog.d("float", e.getMessage());
        }
    }

    /**
     * 根据服务端下发的订单信息调起快手SDK支付
     */
    public static void pay(PayModel payModel) {
        //支付开始阶段
        if (Flog.debug()) {
            Flog.d("PAY","快手SDK支付开始");
        }

        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        // Only null is checked here; full validity is checked again just before the SDK call.
        if (activity == null) {
            AllInServer.getInstance().onPayFail(1005, "activity error");
            return;
        }
        PayParams payParams = new PayParams();
        PayOrder payOrder = new PayOrder();
        try {
            // Unparsable JSON or any missing key throws JSONException, which is reported as pay
            // failure 3013 along with the raw server info.
            JSONObject jsonObject = new JSONObject(payModel.getServerInfo());

            payOrder.mBizContent = jsonObject.getString("biz_content");
            payOrder.mMerchantId = jsonObject.getString("merchant_id");
            // The timestamp must be numeric text such as "123". A non-numeric value throws
            // NumberFormatException, which this catch does not handle.
            payOrder.mTimestamp = Long.valueOf(jsonObject.getString("timestamp"));
            payOrder.mSign = jsonObject.getString("sign");
            payOrder.mVersion = jsonObject.getString("version");
            payOrder.mFormat = jsonObject.getString("format");

            payParams.mOrder = payOrder;

        } catch (JSONException e) {
            Flog.logException(e);
            AllInServer.getInstance().onPayFail(3013, "orderInfo:" + payModel.getServerInfo());
            return;
        }

        if (Flog.debug()) {
            Flog.d("PAY","快手SDK支付参数正常");
        }

        // The last activity is fetched again, since it may have changed during parsing; if it is
        // not valid, pay failure 1005 is reported instead.
        if (NoneUtil.isValidActivity(ActivityLifeCycleManager.getInstance().getLastActivity())) {
            sApi.pay(ActivityLifeCycleManager.getInstance().getLastActivity(), payParams);
        } else {
            AllInServer.getInstance().onPayFail(1005, "activity error");
        }

    }

    /**
     * A null listener skips registration, but the live request is still sent.
     */
    public static void requestLive(Activity activity, String gameId, String gameToken, ILiveListener liveListener) {
        if (null != liveListener) {
            sApi.registerLiveListener(liveListener);
        }
        sApi.requestLive(activity, gameId, gameToken);
    }

    /**
     * Maps VISITOR to VISITOR, PHONE to H5 and CHANNEL to APP; any other type leaves the value
     * null and passes it to the SDK as is.
     */
    public static void loginV2(UserType.Login type) {
        KwaiLoginType kwaiLoginType = null;
        if (type == UserType.Login.VISITOR) {
            kwaiLoginType = KwaiLoginType.VISITOR;
        } else if (type == UserType.Login.PHONE) {
            kwaiLoginType = KwaiLoginType.H5;
        } else if (type == UserType.Login.CHANNEL) {
            kwaiLoginType = KwaiLoginType.APP;
        }
        // APP login falls back to H5 when isKwaiAppSupportAPI returns false.
        if (kwaiLoginType == KwaiLoginType.APP) {
            if (!sApi.isKwaiAppSupportAPI()) {
                kwaiLoginType = KwaiLoginType.H5;
            }
        }
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        // Unlike the other helpers, this one checks only for null and isFinishing. Its failure
        // goes to AllInUser's listener with 1005, not to AllInServer.
        if (null != activity && !activity.isFinishing()) {
            sApi.login(activity, kwaiLoginType);
        } else {
            AllInUser.getInstance().getListener().onError(1005, "activity is null");
        }
    }

    public static boolean isSupportAPI() {
        // Asks specifically whether APP-type login is supported.
        return sApi.isSupportAPI(KwaiLoginType.APP);
    }

    public static void closeFloat() {
        // The flag is set before hiding, so later onResume hooks skip showFloatView even if no
        // activity is valid right now.
        isFloatClosed = true;
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (NoneUtil.isValidActivity(activity)) {
            hideFloatView(activity);
        }
    }

    public static void bind() {
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        // With no valid activity, this returns without calling the SDK or any listener.
        if (NoneUtil.isValidActivity(activity)) {
            sApi.bind(activity);
        }
    }

    /**
     * Creates the API lazily, so this can be called before initSDK, which then reuses the same
     * instance.
     */
    public String getVersion() {
        if (sApi == null) {
            sApi = KwaiAPIFactory.createKwaiAPI();
        }
        return sApi.getSdkVersion();
    }
}
