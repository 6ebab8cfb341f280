// Stand-in for the all-in host: its run-time switches.
package com.kwai.opensdk.allin.internal.utils;

public class Constant {
    /** True when the host runs against its test environment. */
    public static boolean isUserTest;
}
