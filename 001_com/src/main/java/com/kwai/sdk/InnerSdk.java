/*
 * Answers whether the user has agreed to the privacy policy, for callers outside the common base,
 * by asking PrivacyManager.
 */
package com.kwai.sdk;

import com.kwai.sdk.combus.init.PrivacyManager;

public class InnerSdk {

    /**
     * The same question as PrivacyManager.isAgreed.
     */
    public static boolean isAgreePrivacy() {
        return PrivacyManager.isAgreed();
    }
}
