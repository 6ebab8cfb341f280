/*
 * Sends share and profile requests through one lazily created open-API client and delivers each
 * response to a single stored callback. Every public share method first calls initIfNeed, which
 * builds the client, sets the app id and config, and registers one listener that both reports a
 * result event and maps the response code to a callback method. Each request gets the client's
 * session id and a transaction type before sendReq. Media shares pass their file as a granted
 * content URI or an absolute path, as chosen by getUri. removeListener drops the client and the
 * callback, so addShareListener must be called again afterwards.
 */
package com.kwai.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.kwai.opensdk.sdk.a.a.f;
import com.kwai.opensdk.sdk.a.a.j;
import com.kwai.opensdk.sdk.a.b.g;
import com.kwai.opensdk.sdk.b.d;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.base.a_2;
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.kwai.opensdk.sdk.openapi.b_2;
import com.kwai.sdk.KwaiSdk;
import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.report.EventReporter;
import com.kwai.sdk.init.annotation.ModuleProvider;
import com.kwai.sdk.subbus.share.IShare;
import com.kwai.sdk.subbus.share.IShareCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ModuleProvider(interfaceClass = {IShare.class})
public class KwaiShare implements IShare {

    /**
     * 日志标签
     */
    private static final String TAG = "ShareManager";

    /**
     * 任务类型，profile展示
     */
    private static final String TRANSACTION_PROFILE = "showProfile";

    /**
     * 任务类型，普通分享
     */
    private static final String TRANSACTION_MESSAGE = "sharemessage";

    /**
     * 任务类型，分享给好友分享
     */
    private static final String TRANSACTION_BUDDY = "sharemessageToBuddy";

    /**
     * 任务类型，编辑单张照片
     */
    private static final String TRANSACTION_SINGLE_PICTURE_EDIT = "SinglePictureEdit";

    /**
     * 任务类型，编辑单段视频
     */
    private static final String TRANSACTION_SINGLE_VIDEO_CLIP = "SingleVideoClip";

    /**
     * 任务类型，编辑单段视频 AI生成
     */
    private static final String TRANSACTION_SINGLE_VIDEO_AI_CUT = "AICutMedias";

    /**
     * 上报结果码，1，成功
     */
    private static final String SHARE_SUCCESS = "1";

    /**
     * 上报结果码，2，失败
     */
    private static final String SHARE_FAIL = "2";

    /**
     * 上报结果码，3，取消
     */
    private static final String SHARE_CANCEL = "3";

    // Response code handled as plain success; the listener treats 100 as publish success, and -1
    // only changes the reported event result.
    private static final int SUCCESS = 1;
    // These codes key the messages in mResultStrMap, which are used only when a failed response
    // carries no message text of its own.
    private static final int ERR_UNAUTHORIZED_CMD = 20088;
    private static final int ERR_UN_ACCESSIBLE_USERID = 20089;
    private static final int ERR_INVALID_CMD = 20090;
    private static final int ERR_INCONSISTENT_OPENID_LOGIN_USERID = 20091;
    private static final int ERR_TARGET_NOT_BUDDY = 20092;
    private static final int ERR_INVALID_TARGET_OPEN_ID = 20094;

    // Null means not yet initialized: initIfNeed creates it and removeListener sets it back to
    // null.
    private IKwaiOpenAPI mKwaiOpenAPI;
    // Keyed by response code; filled by initResultStrMap during initIfNeed.
    private Map<Integer, String> mResultStrMap = new HashMap<>();
    // Receives every response outcome; while null, responses are only logged and reported.
    private IShareCallback mCallback;

    // The null check makes repeat calls cheap, so each entry point can call this first; getUri
    // also needs the client it creates.
    private void initIfNeed() {
        if (mKwaiOpenAPI != null) return;

        initResultStrMap();
        mKwaiOpenAPI = new KwaiOpenAPI(AppContext.getContext());
        OpenSdkConfig config = new OpenSdkConfig.b_2()
                .a(true)
                .b(true)
                .d(true)
                .c(true)
                .e(false)
                .a();
        // App id and config are set before the listener is added and before any request can be
        // sent.
        mKwaiOpenAPI.updateKwaiAppId(AppContext.getAppId());
        mKwaiOpenAPI.setOpenSdkConfig(config);
        mKwaiOpenAPI.addKwaiAPIEventListerer(new b_2() {
            @Override
            public void a(com.kwai.opensdk.sdk.model.base.b_2 baseResp) {
                Logger.log(TAG, "onRespResult: " + baseResp.a + "=======" + baseResp.b);
                // Code 1 is never reported. Other codes map to reported results: 100 to "1", -1 to
                // "3", and anything else to "2". For example, 20092 reports result "2".
                if (baseResp.a != SUCCESS) {
                    Map<String, String> event = new HashMap<>();
                    // The trace id is the current time in milliseconds, as a string.
                    event.put("traceId", System.currentTimeMillis() + "");
                    int result = baseResp.a;
                    if (result == 100) {
                        event.put("result", SHARE_SUCCESS);
                    } else if (result == -1) {
                        event.put("result", SHARE_CANCEL);
                    } else {
                        event.put("result", SHARE_FAIL);
                    }
                    EventReporter.reportEventNoTrace("allin_sdk_kwai_share_result", event);
                }
                // 1 calls onSuccess and 100 calls onPublishSuccess. Any other code, including -1,
                // calls onFail.
                if (mCallback != null) {
                    int code = baseResp.a;
                    if (code == SUCCESS) {
                        mCallback.onSuccess();
                    } else if (code == 100) {
                        mCallback.onPublishSuccess();
                    } else {
                        String failMsg;
                        // The failure message prefers the response text. For example, code 20092
                        // with empty text gives the mapped "targetOpenId不是好友" message, while -1
                        // with empty text is not in the map and falls back to the generic retry
                        // message.
                        if (!TextUtils.isEmpty(baseResp.b)) {
                            failMsg = "分享失败：" + baseResp.b;
                        } else {
                            failMsg = mResultStrMap.get(baseResp.a);
                        }

                        if (TextUtils.isEmpty(failMsg)) {
                            failMsg = "分享失败，请重试";
                        }

                        mCallback.onFail(failMsg);
                    }
                }
            }
        });
    }

    // HashMap.put overwrites existing keys, so running this again after re-initialization still
    // leaves the same six entries.
    private void initResultStrMap() {
        mResultStrMap.put(ERR_UNAUTHORIZED_CMD, "分享失败：未授权的cmd");
        mResultStrMap.put(ERR_UN_ACCESSIBLE_USERID, "分享失败：无法获取openId对应的userId");
        mResultStrMap.put(ERR_INVALID_CMD, "分享失败：无效的cmd");
        mResultStrMap.put(ERR_INCONSISTENT_OPENID_LOGIN_USERID, "分享失败：登录userId 和 openId对应的userId不一致");
        mResultStrMap.put(ERR_TARGET_NOT_BUDDY, "分享失败：targetOpenId不是好友");
        mResultStrMap.put(ERR_INVALID_TARGET_OPEN_ID, "分享失败：无效的targetOpenId");
    }

    // Fills only the transaction type, both open ids and the message body; shareMessage adds the
    // session id and the string array afterwards.
    private a_2 createBuddyReq(String openId, String targetOpenId, String url, String title, String desc, byte[] iconData) {
        com.kwai.opensdk.sdk.a.b.e buddyReq = new com.kwai.opensdk.sdk.a.b.e();
        buddyReq.a = TRANSACTION_BUDDY;
        buddyReq.g = openId;
        buddyReq.f = targetOpenId;
        buddyReq.e = createMsg(url, title, desc, iconData);
        return buddyReq;
    }

    // Same as createBuddyReq but without open ids, for sharing that has no target friend.
    private a_2 createNormalReq(String url, String title, String desc, byte[] iconData) {
        com.kwai.opensdk.sdk.a.b.c normalReq = new com.kwai.opensdk.sdk.a.b.c();
        normalReq.a = TRANSACTION_MESSAGE;
        normalReq.e = createMsg(url, title, desc, iconData);
        return normalReq;
    }

    // The url goes into a nested object held in msg.d. Title, description and icon bytes are
    // stored as passed; shareMessage has already rejected empty values.
    private com.kwai.opensdk.sdk.a.b.a_2 createMsg(String url, String title, String desc, byte[] iconData) {
        com.kwai.opensdk.sdk.a.b.a_2 msg = new com.kwai.opensdk.sdk.a.b.a_2();
        msg.d = new com.kwai.opensdk.sdk.a.b.b_2();
        ((com.kwai.opensdk.sdk.a.b.b_2) msg.d).a = url;
        msg.a = title;
        msg.b = desc;
        msg.c = iconData;
        return msg;
    }

    // Shows a toast and stops when targetOpenId is empty and the activity is still running.
    // Otherwise it sends a profile request for that id.
    @Override
    public void showProfile(Activity activity, final String targetOpenId) {
        initIfNeed();
        if (TextUtils.isEmpty(targetOpenId) && activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, "TargetOpenId is null, 请先设置", Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.log(TAG, "shareMessage: --" + targetOpenId);
        g profileReq = new g();
        profileReq.b = mKwaiOpenAPI.getOpenAPISessionId();
        profileReq.a = TRANSACTION_PROFILE;
        profileReq.e = targetOpenId;
        profileReq.a(new String[]{"kwai_app", "nebula_app"});
        mKwaiOpenAPI.sendReq(profileReq, activity);
    }

    /**
     * 分享消息
     *
     * @param activity     activity
     * @param openId       openId
     * @param targetOpenId targetOpenId，为空时普通分享，否则分享给该好友
     * @param url          分享网址
     * @param title        分享标题
     * @param description  分享描述
     * @param thumbData    缩略图的二进制数组
     */
    @Override
    public void shareMessage(Activity activity, String openId, String targetOpenId, String url, String title, String description, byte[] thumbData) {
        initIfNeed();
        Logger.log(TAG, "shareMessage: "+openId+"--"+targetOpenId+"--"+thumbData);
        // All four of url, title, description and thumbData are required; openId and targetOpenId
        // are not checked here.
        if (TextUtils.isEmpty(url)
                || TextUtils.isEmpty(title)
                || TextUtils.isEmpty(description)
                || thumbData == null) {
            Toast.makeText(activity, "参数不能为空，请先设置", Toast.LENGTH_SHORT).show();
            Logger.log(TAG, "shareMessage error because params is null.");
            return;
        }

        a_2 req;
        // An empty targetOpenId selects a normal share; any other value selects a buddy share that
        // also carries openId.
        if (TextUtils.isEmpty(targetOpenId)) {
            req = createNormalReq(url, title, description, thumbData);
        } else {
            req = createBuddyReq(openId, targetOpenId, url, title, description, thumbData);
        }
        // Both request kinds share the base type a_2, so the session id and string array are set
        // once after the branch.
        req.b = mKwaiOpenAPI.getOpenAPISessionId();
        req.a(new String[]{"kwai_app", "nebula_app"});
        mKwaiOpenAPI.sendReq(req, activity);
    }

    /**
     * 分享单张图片
     *
     * @param activity Activity
     * @param imgFile  图片文件
     * @param data     附带数据，为空时不设置
     * @param topic    话题，为空时不设置
     */
    @Override
    public void shareImg(Activity activity, File imgFile, String data, String topic) {
        // initIfNeed must run before getUri, which dereferences mKwaiOpenAPI.
        initIfNeed();
        com.kwai.opensdk.sdk.a.a.g req = new com.kwai.opensdk.sdk.a.a.g();
        req.b = mKwaiOpenAPI.getOpenAPISessionId();
        req.a = TRANSACTION_SINGLE_PICTURE_EDIT;
        req.a(new String[]{"kwai_app", "nebula_app"});
        req.e = new f();
        ArrayList<String> imgs = new ArrayList<>();
        // req is passed in after its transaction type and string array are set, so getUri works
        // with the configured request.
        imgs.add(getUri(activity,imgFile,req));
        req.e.a = imgs;
        if (!TextUtils.isEmpty(data)) {
            req.c_3 = data;
        }
        if (!TextUtils.isEmpty(topic)) {
            // The topic gets a leading '#', so "travel" becomes "#travel"; an empty topic leaves
            // the field unset.
            req.e.b = "#" + topic;
        }
        mKwaiOpenAPI.sendReq(req, activity);
        // This event records that a request was sent, tagged by share type; the outcome is
        // reported separately by the listener as allin_sdk_kwai_share_result.
        Map<String, String> event = new HashMap<>();
        event.put("traceId", String.valueOf(System.currentTimeMillis()));
        event.put("type", "single_img");
        EventReporter.reportEventNoTrace("allin_sdk_kwai_share", event);
    }

    /**
     * 单视频分享
     *
     * @param activity  Activity
     * @param videoFile 视频文件
     * @param data      附带数据，为空时不设置
     * @param topic     话题，为空时不设置
     */
    @Override
    public void shareSingleVideo(Activity activity, File videoFile, String data, String topic) {
        // Follows the same steps as shareImg, with a video request class, the video clip
        // transaction and event type single_video.
        initIfNeed();
        j req = new j();
        req.b = mKwaiOpenAPI.getOpenAPISessionId();
        req.a = TRANSACTION_SINGLE_VIDEO_CLIP;
        req.a(new String[]{"kwai_app", "nebula_app"});
        req.e = new f();
        ArrayList<String> videos = new ArrayList<>();
        videos.add(getUri(activity,videoFile,req));
        req.e.a = videos;
        if (!TextUtils.isEmpty(data)) {
            req.c_3 = data;
        }
        if (!TextUtils.isEmpty(topic)) {
            req.e.b = "#" + topic;
        }
        mKwaiOpenAPI.sendReq(req, activity);
        Map<String, String> event = new HashMap<>();
        event.put("traceId", String.valueOf(System.currentTimeMillis()));
        event.put("type", "single_video");
        EventReporter.reportEventNoTrace("allin_sdk_kwai_share", event);
    }

    /**
     * AI剪辑视频分享
     *
     * @param activity  Activity
     * @param videoFile 视频文件
     * @param data      附带数据，为空时不设置
     * @param topic     话题，为空时不设置
     */
    @Override
    public void shareVideoAICut(Activity activity, File videoFile, String data, String topic) {
        // Follows the same steps as shareImg, with the AI cut transaction and event type
        // single_video_ai_cut.
        initIfNeed();
        com.kwai.opensdk.sdk.a.a.a_2 req = new com.kwai.opensdk.sdk.a.a.a_2();
        req.b = mKwaiOpenAPI.getOpenAPISessionId();
        req.a = TRANSACTION_SINGLE_VIDEO_AI_CUT;
        req.a(new String[]{"kwai_app", "nebula_app"});
        req.e = new f();
        ArrayList<String> videos = new ArrayList<>();
        videos.add(getUri(activity,videoFile,req));
        req.e.a = videos;
        if (!TextUtils.isEmpty(data)) {
            req.c_3 = data;
        }
        if (!TextUtils.isEmpty(topic)) {
            req.e.b = "#" + topic;
        }
        mKwaiOpenAPI.sendReq(req, activity);
        Map<String, String> event = new HashMap<>();
        event.put("traceId", String.valueOf(System.currentTimeMillis()));
        event.put("type", "single_video_ai_cut");
        EventReporter.reportEventNoTrace("allin_sdk_kwai_share", event);
    }

    @Override
    public void removeListener() {
        // Unregisters the listener before dropping the client, so the next share call runs
        // initIfNeed again and builds a fresh client and listener.
        if (mKwaiOpenAPI != null) {
            mKwaiOpenAPI.removeKwaiAPIEventListerer();
            mKwaiOpenAPI = null;
        }
        // The callback is cleared as well, so the caller must call addShareListener again to
        // receive results.
        if(mCallback!=null){
            mCallback = null;
        }
    }


    // Needs a non-null activity and an initialized mKwaiOpenAPI. When the client reports URI
    // support, the file becomes a content URI and the value from d.a(activity, req) is used as the
    // target package for a read grant. Otherwise the absolute path is passed.
    public String getUri(Activity activity,File file,a_2 req){
        String uri;
        if (mKwaiOpenAPI.isAppSupportUri(activity.getApplicationContext(),req)) {
            Logger.log(TAG,"快手版本支持Uri做为参数");
            Uri fileUri = KwaiSdk.getShareFileUri(activity, file);
            Logger.log(TAG,fileUri.toString());
            // Without this read grant, the receiving app could not open the content URI.
            activity.grantUriPermission(d.a(activity, req), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = fileUri.toString();
        } else {
            Logger.log(TAG,"快手版本不支持Uri做为参数");
            uri = file.getAbsolutePath();
        }
        return uri;
    }

    // Only one callback is held, and each call replaces the previous one.
    @Override
    public void addShareListener(IShareCallback callback) {
        mCallback = callback;
    }


}
