package com.kwai.sdk.allin.kanas;

public final class R {
    public static final class string {
        public static int com_crashlytics_android_build_id = 2132082689;
    }
}
