// Stand-in for the web container host's entry point: holds the config the host initialises it with.
package com.kwai.yoda;

import android.app.Application;

public class Yoda {
    private static final Yoda INSTANCE = new Yoda();
    private Config config;

    public static Yoda get() {
        return INSTANCE;
    }

    /** The host's init; null leaves the container uninitialised. */
    public void init(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        public final Application application;

        public Config(Application application) {
            this.application = application;
        }
    }
}
