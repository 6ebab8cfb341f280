package com.kwai.sdk.combus.init;

import com.kwai.sdk.combus.AppContext;
import com.kwai.sdk.combus.util.SpUtils;

/**
 * Privacy is agreed when the game's or the all-in host's flag is "true" in the shared store.
 */
public class PrivacyManager {

    public static boolean isAgreed() {
        if (AppContext.getContext() == null) {
            return false;
        }
        return "true".equals(SpUtils.getString(AppContext.getContext(), "all_config_channel", "game_in_privacy_agree", "false"))
                || "true".equals(SpUtils.getString(AppContext.getContext(), "all_config_channel", "all_in_privacy_agree", "false"));
    }
}
