// Stand-in for the azeroth logger interface: custom events and stat events.
package com.kwai.middleware.azeroth.logger;

public interface IKwaiLogger {
    void addCustomEvent(CustomEvent event);

    void addCustomStatEvent(String sdkName, String key, String value);
}
