// Stand-in for the first face verification SDK: device meta info, and a verify that asks the certification service the run sets up.
package com.alipay.face.api;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ZIMFacade {
    private static final Map<String, String[]> certifications = new ConcurrentHashMap<>();
    private static Context appContext;
    private static String deviceToken;

    private final Context context;

    ZIMFacade(Context context) {
        this.context = context;
    }

    public static synchronized void install(Context context) {
        appContext = context.getApplicationContext();
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString();
        }
    }

    /** The service's side: the answer its check gives for this certify id (1000 passes). */
    public static void certify(String certifyId, int code, String reason) {
        certifications.put(certifyId, new String[] {String.valueOf(code), reason});
    }

    public static String getMetaInfos(Context context) {
        try {
            return new JSONObject()
                    .put("deviceType", "android")
                    .put("deviceModel", Build.MODEL)
                    .put("appName", context.getPackageName())
                    .put("apdidToken", deviceToken == null ? "" : deviceToken)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers at once, on the calling thread, from the table that certify fills, with no camera
     * capture; the real SDK runs its face-capture screen and answers through the callback later.
     * An unknown certify id gives code 2006.
     */
    public void verify(String certifyId, boolean multiVerify, Map<String, String> extParams, ZIMCallback callback) {
        if (appContext == null) {
            throw new IllegalStateException("ZIMFacade.install was not called");
        }
        String[] answer = certifications.get(certifyId);
        ZIMResponse response = new ZIMResponse();
        if (answer == null) {
            response.code = 2006;
            response.reason = "Z5128";
            response.msg = "unknown certifyId " + certifyId;
        } else if (Integer.parseInt(answer[0]) == 1000) {
            response.code = 1000;
            response.deviceToken = deviceToken;
            if ("true".equals(extParams.get("ext_params_key_use_video"))) {
                File video = new File(context.getCacheDir(), "zim_" + certifyId + ".mp4");
                try {
                    video.createNewFile();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                response.videoFilePath = video.getAbsolutePath();
            }
        } else {
            response.code = Integer.parseInt(answer[0]);
            response.reason = answer[1];
            response.msg = "verify failed";
        }
        callback.response(response);
    }
}
