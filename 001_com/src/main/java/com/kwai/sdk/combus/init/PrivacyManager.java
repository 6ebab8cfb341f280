/*
 * Answers whether privacy is agreed, requiring init first and then deferring to
 * PermissionRemindManager.
 */
package com.kwai.sdk.combus.init;

import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.permission.PermissionRemindManager;

/**
 * Privacy is agreed when the game's or the all-in host's flag is set: PermissionRemindManager's
 * check, false before init gives a context.
 */
public class PrivacyManager {

    public static boolean isAgreed() {
        // The context check short-circuits, so PermissionRemindManager is not consulted before
        // init.
        return AppContext.getContext() != null && PermissionRemindManager.getInstance().isPrivacyAgreed();
    }
}
