// Stand-in for the share service's app lookup: which installed app receives a request.
package com.kwai.opensdk.sdk.b;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kwai.opensdk.sdk.model.base.a_2;

import java.util.LinkedHashMap;
import java.util.Map;

public class d {
    /** Package of each receiving app, by the name a request lists it under. */
    public static final Map<String, String> PACKAGES = new LinkedHashMap<>();
    /** Receiving app versions from this one on take content uris; older ones take file paths. */
    public static long uriMinVersion = 100;

    static {
        PACKAGES.put("kwai_app", "com.share.receiver");
        PACKAGES.put("nebula_app", "com.share.receiver.lite");
    }

    /** The package of the first installed receiving app the request lists, else null. */
    public static String a(Context context, a_2 req) {
        for (String platform : req.platforms()) {
            String pkg = PACKAGES.get(platform);
            if (pkg != null && versionCode(context, pkg) >= 0) {
                return pkg;
            }
        }
        return null;
    }

    /** The installed version of a package, -1 when it is not installed. */
    public static long versionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
