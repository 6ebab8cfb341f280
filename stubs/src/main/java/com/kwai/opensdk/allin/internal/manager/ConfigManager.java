// Stand-in for the all-in host: its switches, read from the properties the host was given.
package com.kwai.opensdk.allin.internal.manager;

import com.kwai.opensdk.allin.internal.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ConfigManager {
    private static boolean flag(String key) {
        return Boolean.parseBoolean(GlobalData.getPropertieByKey(key, "false"));
    }

    public static boolean isUE4Engine() {
        return flag("allin_ue4_engine");
    }

    public static boolean isCertForce() {
        return flag("allin_cert_force");
    }

    public static boolean isCertRequired() {
        return flag("allin_cert_required");
    }

    public static boolean needAntiAddiction() {
        return flag("allin_anti_addiction");
    }

    public static boolean isDisableMoblieLogin() {
        return flag("allin_disable_mobile_login");
    }

    /** The property allin_temp_scope, comma separated. */
    public static Collection<String> getTempScope() {
        String value = GlobalData.getPropertieByKey("allin_temp_scope", "");
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
    }
}
