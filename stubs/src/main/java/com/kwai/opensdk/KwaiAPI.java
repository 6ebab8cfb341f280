// Stand-in for the channel SDK: the service behind IKwaiAPI. Sign-in and bind answers arrive
// through handleResponse (the channel app or page answers), which then closes the activity it was
// given; visitors sign in only when init allowed tourists; pay answers unpaid unless setPaid ran.
package com.kwai.opensdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.opensdk.common.data.GameToken;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.opensdk.login.KwaiLoginType;
import com.kwai.opensdk.pay.IPayListener;
import com.kwai.opensdk.pay.PayParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiAPI implements IKwaiAPI {
    /** The action the channel app answers sign-ins on. */
    public static final String ACTION_AUTH = "com.kwai.opensdk.action.AUTH";
    public static final String FLOAT_TAG = "kwai_float";
    public static final int CODE_TOKEN_INVALID = -1;
    public static final int CODE_TOURIST_DENIED = -2;

    private ILoginListener loginListener;
    private IBindListener bindListener;
    private IPayListener payListener;
    private ILiveListener liveListener;
    private KwaiLoginListenerType pending;
    private KwaiLoginType pendingType;
    private boolean bindPending;
    private GameToken current;
    private String paidSignature, paidOrderId;

    /**
     * Returns a fixed string in this stub, not the version of a real SDK build.
     */
    @Override public String getSdkVersion() { return "1.0.0"; }
    @Override public void registerLoginListener(ILoginListener listener) { loginListener = listener; }
    @Override public void registerBindListener(IBindListener listener) { bindListener = listener; }
    @Override public void registerPayListener(IPayListener listener) { payListener = listener; }
    @Override public void registerLiveListener(ILiveListener listener) { liveListener = listener; }

    @Override
    public void login(Activity activity) {
        login(activity, isKwaiAppSupportAPI() ? KwaiLoginType.APP : KwaiLoginType.H5);
    }

    @Override
    public void login(Activity activity, KwaiLoginType type) {
        request(activity, KwaiLoginListenerType.LOGIN, type);
    }

    @Override
    public void refreshToken(Activity activity) {
        request(activity, KwaiLoginListenerType.REFRESH, KwaiLoginType.H5);
    }

    @Override
    public void autoLogin(Activity activity) {
        request(activity, KwaiLoginListenerType.AUTO_LOGIN, KwaiLoginType.H5);
    }

    private void request(Activity activity, KwaiLoginListenerType listenerType, KwaiLoginType type) {
        if (type == KwaiLoginType.VISITOR && !KwaiAPIFactory.touristAllow) {
            loginListener.onFail(CODE_TOURIST_DENIED, "visitor login not allowed");
            loginListener.onFail(CODE_TOURIST_DENIED, "visitor login not allowed", listenerType);
            return;
        }
        pending = listenerType;
        pendingType = type;
        if (type == KwaiLoginType.APP) {
            activity.startActivity(new Intent(ACTION_AUTH).putExtra("app_id", KwaiAPIFactory.appId));
        }
    }

    @Override
    public void logoff() {
        current = null;
    }

    @Override
    public void bind(Activity activity) {
        bindPending = true;
    }

    /** Marks the next pay as paid by the user, answered with this signature and order id. */
    public void setPaid(String signature, String orderId) {
        paidSignature = signature;
        paidOrderId = orderId;
    }

    @Override
    public void pay(Activity activity, PayParams params) {
        if (paidSignature == null) {
            String cpOrderId = null;
            try {
                cpOrderId = new JSONObject(params.mOrder.mBizContent).optString("out_order_no", null);
            } catch (JSONException e) {
                // biz_content that is not JSON names no order
            }
            payListener.onPayFailure("FAILURE", "not paid", cpOrderId);
            return;
        }
        String signature = paidSignature, orderId = paidOrderId;
        paidSignature = paidOrderId = null;
        payListener.onCallPayClientSuccess(signature, orderId);
    }

    @Override
    public void requestLive(Activity activity, String gameId, String gameToken) {
        if (liveListener == null) {
            return;
        }
        if (current != null && current.getGameId().equals(gameId) && current.getGameToken().equals(gameToken)) {
            liveListener.onSuccess(new LiveInfo(gameId));
        } else {
            liveListener.onFail(CODE_TOKEN_INVALID, "game token not signed in");
        }
    }

    /**
     * Draws a plain 96-pixel square tagged FLOAT_TAG in this stub, not the SDK's own floating
     * button, and adds it at most once per content view.
     */
    @Override
    public void showFloatView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = content.findViewWithTag(FLOAT_TAG);
        if (view == null) {
            view = new View(activity);
            view.setTag(FLOAT_TAG);
            view.setBackgroundColor(Color.rgb(255, 120, 0));
            content.addView(view, new FrameLayout.LayoutParams(96, 96));
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloatView(Activity activity) {
        View view = activity.findViewById(android.R.id.content).findViewWithTag(FLOAT_TAG);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isKwaiAppInstalled() {
        return !KwaiAPIFactory.context.getPackageManager().queryIntentActivities(new Intent(ACTION_AUTH), 0).isEmpty();
    }

    @Override
    public boolean isKwaiAppSupportAPI() {
        return isKwaiAppInstalled();
    }

    @Override
    public boolean isSupportAPI(KwaiLoginType type) {
        return type != KwaiLoginType.APP || isKwaiAppSupportAPI();
    }

    @Override
    public void handleResponse(Intent intent, Activity activity) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b == null || !(b.containsKey("error_code") || b.containsKey("game_id"))) {
            throw new IllegalArgumentException("cannot read response " + intent);
        }
        answer(b);
        activity.finish();
    }

    private void answer(Bundle b) {
        int code = b.getInt("error_code", 0);
        String msg = b.getString("error_msg");
        if (bindPending) {
            bindPending = false;
            if (code == 0) {
                bindListener.onSuccess();
            } else {
                bindListener.onFail(code, msg);
            }
            return;
        }
        KwaiLoginListenerType type = pending == null ? KwaiLoginListenerType.LOGIN : pending;
        KwaiLoginType loginType = pendingType == null ? KwaiLoginType.H5 : pendingType;
        pending = null;
        statistics(code);
        if (code != 0) {
            loginListener.onFail(code, msg);
            loginListener.onFail(code, msg, type);
            return;
        }
        GameToken token = new GameToken(b.getString("game_id"), b.getString("game_token"), b.getString("token_sign"),
                b.getString("open_id"), loginType.ordinal(), loginType == KwaiLoginType.VISITOR,
                type != KwaiLoginListenerType.LOGIN);
        boolean switched = current != null && !current.getGameId().equals(token.getGameId());
        current = token;
        if (switched) {
            loginListener.onSwitchAccount(token);
        } else {
            loginListener.onSuccess(token);
        }
        loginListener.onSuccess(token, type);
    }

    private void statistics(int code) {
        if (KwaiAPIFactory.configListener != null) {
            Map<String, String> map = new HashMap<>();
            map.put("result", code == 0 ? "1" : String.valueOf(code));
            KwaiAPIFactory.configListener.onStatistics("kwai_login", map);
        }
    }
}
