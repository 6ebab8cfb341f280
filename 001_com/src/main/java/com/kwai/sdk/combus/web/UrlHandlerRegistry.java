/*
 * Process-wide holder of one replaceable UrlHandler; setHandler overwrites any earlier handler,
 * and getHandler returns null until one is set.
 */
package com.kwai.sdk.combus.web;

/** Holds the UrlHandler that the web containers ask about links their own rules leave. */
public class UrlHandlerRegistry {
    private static final UrlHandlerRegistry INSTANCE = new UrlHandlerRegistry();
    /**
     * Volatile, so a handler set on one thread is seen by containers that read it on another.
     */
    private volatile UrlHandler handler;

    public static UrlHandlerRegistry getInstance() {
        return INSTANCE;
    }

    public void setHandler(UrlHandler handler) {
        this.handler = handler;
    }

    public UrlHandler getHandler() {
        return handler;
    }
}
