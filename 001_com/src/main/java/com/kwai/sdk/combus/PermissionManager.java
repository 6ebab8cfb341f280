/*
 * Reads from the host settings whether the active report may be sent and which permissions have a
 * description to show.
 */
package com.kwai.sdk.combus;

import com.kwai.sdk.combus.bean.PermissionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the host's settings allow: the active report, and the description shown for each
 * permission (settings "permission.&lt;permission name&gt;").
 */
public class PermissionManager {

    public static boolean isActiveReportAllowed() {
        // Only the exact text "true" allows the report; an unset setting gives "" and so false.
        return "true".equals(AppContext.getSetting("active_report"));
    }

    /**
     * Each setting named "permission.X" becomes a bean with code X and the setting's text; for
     * example "permission.android.permission.CAMERA" gives code "android.permission.CAMERA". Order
     * follows the name set, not the order given; with no such settings the list is empty.
     */
    public static List<PermissionBean> getPermissions() {
        List<PermissionBean> permissions = new ArrayList<>();
        for (String key : AppContext.getSettingNames()) {
            if (key.startsWith("permission.")) {
                String code = key.substring("permission.".length());
                permissions.add(new PermissionBean(code, AppContext.getSetting(key)));
            }
        }
        return permissions;
    }
}
