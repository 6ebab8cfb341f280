// Stand-in for the all-in host: base of user plugins; a plugin lists the methods it supports.
package com.kwai.opensdk.allin.internal.plugins;

public class IUserImpl {
    protected static String[] methods = {};

    public boolean isMethodSupport(String method) {
        for (String name : methods) {
            if (name.equals(method)) {
                return true;
            }
        }
        return false;
    }
}
