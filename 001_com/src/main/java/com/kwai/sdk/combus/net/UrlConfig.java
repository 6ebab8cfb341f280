/*
 * Holds the two policy page addresses in static fields; both are "" until setPolicyUrls is called,
 * and each call replaces both.
 */
package com.kwai.sdk.combus.net;

/**
 * Addresses of the policy pages the privacy dialog links to. They are settings the host gives.
 */
public class UrlConfig {
    private static String privacyPolicyUrl = "";
    private static String userAgreementUrl = "";

    public static void setPolicyUrls(String privacyPolicy, String userAgreement) {
        // Values are stored as given, so passing null leaves the getter returning null.
        privacyPolicyUrl = privacyPolicy;
        userAgreementUrl = userAgreement;
    }

    public static String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public static String getUserAgreementUrl() {
        return userAgreementUrl;
    }
}
