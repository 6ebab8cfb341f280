// Stand-in for the azeroth logger: keeps each event as "sdk key value" so a run can read them back.
package com.kwai.middleware.azeroth.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryLogger implements IKwaiLogger {
    public final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    public void addCustomEvent(CustomEvent event) {
        events.add(event.commonParams.sdkName + " " + event.key + " " + event.value);
    }

    @Override
    public void addCustomStatEvent(String sdkName, String key, String value) {
        events.add(sdkName + " " + key + " " + value);
    }
}
