// Stand-in for the azeroth middleware (second version): the app context the host gives it and a logger that keeps events.
package com.kwai.middleware.azeroth;

import android.content.Context;

import com.kwai.middleware.azeroth.logger.MemoryLogger;

public final class Azeroth2 {
    public static final Azeroth2 INSTANCE = new Azeroth2();
    private final MemoryLogger logger = new MemoryLogger();
    private Context appContext;

    private Azeroth2() {
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public MemoryLogger getLogger() {
        return logger;
    }
}
