/*
 * Looks up the implementation of a plugin interface through java.util.ServiceLoader, caches the
 * first instance found per interface, and returns that same instance on every later call.
 */
package com.kwai.sdk.combus;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the implementation of a plugin interface: the first one the modules on the class path
 * name in META-INF/services, made once and kept.
 */
public class PluginManager {
    private static final Map<Class<?>, Object> PLUGINS = new ConcurrentHashMap<>();

    public static <T> T getPlugin(Class<T> type) {
        Object plugin = PLUGINS.get(type);
        if (plugin == null) {
            // Loading through the interface's own class loader finds providers visible to it.
            Iterator<T> found = ServiceLoader.load(type, type.getClassLoader()).iterator();
            if (!found.hasNext()) {
                // A missing provider is an error at the first lookup, not a null to check.
                throw new IllegalStateException("no implementation of " + type.getName());
            }
            plugin = found.next();
            // Two threads may each load an instance at once; putIfAbsent keeps the first stored,
            // and the loser returns that one, so every caller gets the same object.
            Object earlier = PLUGINS.putIfAbsent(type, plugin);
            if (earlier != null) {
                plugin = earlier;
            }
        }
        return type.cast(plugin);
    }
}
