/*
 * Immutable value that RomReferrerQuery builds from one provider row. The four named columns
 * become fields, each null when the provider lacks that column, and the remaining columns arrive
 * as a map.
 */
package com.kwai.sdk.rom.referrer;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of the app store's referrer provider; columns other than the four named ones are extra
 * params.
 */
public class ReferrerBean {
    private final String packageName;
    private final String referrer;
    private final String installTime;
    private final String downloadStartTime;
    private final Map<String, String> extraParams;

    public ReferrerBean(String packageName, String referrer, String installTime,
            String downloadStartTime, Map<String, String> extraParams) {
        this.packageName = packageName;
        this.referrer = referrer;
        this.installTime = installTime;
        this.downloadStartTime = downloadStartTime;
        // The map is kept as passed, not copied; getExtraParams copies it on the way out.
        this.extraParams = extraParams;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getInstallTime() {
        return installTime;
    }

    public String getDownloadStartTime() {
        return downloadStartTime;
    }

    /** A new map of the extra columns each call, so callers may add to it. */
    public Map<String, String> getExtraParams() {
        return new HashMap<>(extraParams);
    }

    @Override
    public String toString() {
        // Space-separated fields for logs, with the extra map in its own toString form.
        return packageName + " " + referrer + " " + installTime + " " + downloadStartTime + " " + extraParams;
    }
}
