/*
 * Pairs a permission name with the text explaining it; PermissionManager builds these from the
 * settings and neither value changes afterwards.
 */
package com.kwai.sdk.combus.bean;

/**
 * A permission name and the text that tells the player why it is asked for.
 */
public class PermissionBean {
    private final String code;
    private final String desc;

    public PermissionBean(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
