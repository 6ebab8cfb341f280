// Stand-in for the share service's settings: five switches, kept as the caller sets them.
package com.kwai.opensdk.sdk.model.base;

public class OpenSdkConfig {
    public final boolean[] switches;

    private OpenSdkConfig(boolean[] switches) {
        this.switches = switches;
    }

    public static class b_2 {
        private final boolean[] switches = new boolean[5];

        public b_2 a(boolean on) { switches[0] = on; return this; }
        public b_2 b(boolean on) { switches[1] = on; return this; }
        public b_2 c(boolean on) { switches[2] = on; return this; }
        public b_2 d(boolean on) { switches[3] = on; return this; }
        public b_2 e(boolean on) { switches[4] = on; return this; }

        public OpenSdkConfig a() {
            return new OpenSdkConfig(switches.clone());
        }
    }
}
