// Stand-in for the report component's report object and its builder d_2 (obfuscated names kept).
package com.kwai.component.kanas;

import android.os.Bundle;

public class d {
    private final LogType type;
    private final String name;
    private final Bundle params;
    private final boolean realtime;
    private final String sessionId;
    private final String source;
    private final int a;
    private final int b;
    private final int c;

    private d(d_2 builder) {
        type = builder.type;
        name = builder.name;
        params = builder.params;
        realtime = builder.realtime;
        sessionId = builder.sessionId;
        source = builder.source;
        a = builder.a;
        b = builder.b;
        c = builder.c;
    }

    /** A builder for a plain event. */
    public static d_2 a() {
        return new d_2(LogType.EVENT);
    }

    /** A builder for a custom event whose bundle holds its JSON payload under "value". */
    public static d_2 a(String name, String json) {
        Bundle bundle = new Bundle();
        bundle.putString("value", json);
        return new d_2(LogType.CUSTOM).a(name).b(bundle);
    }

    /** The event name. */
    public String b() {
        return name;
    }

    public LogType f() {
        return type;
    }

    public Bundle j() {
        return params;
    }

    public String source() {
        return source;
    }

    @Override
    public String toString() {
        return type + " " + name + " " + params + (source == null ? "" : " source=" + source)
                + " realtime=" + realtime + " session=" + sessionId + " [" + a + "," + b + "," + c + "]";
    }

    public static class d_2 {
        private final LogType type;
        private String name;
        private Bundle params = new Bundle();
        private boolean realtime;
        private String sessionId;
        private String source;
        private int a;
        private int b;
        private int c;

        d_2(LogType type) {
            this.type = type;
        }

        public d_2 a(String name) {
            this.name = name;
            return this;
        }

        public d_2 b(Bundle params) {
            this.params = params;
            return this;
        }

        public d_2 a(boolean realtime) {
            this.realtime = realtime;
            return this;
        }

        public d_2 c(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public d_2 b(String source) {
            this.source = source;
            return this;
        }

        public d_2 a(int value) {
            a = value;
            return this;
        }

        public d_2 b(int value) {
            b = value;
            return this;
        }

        public d_2 c(int value) {
            c = value;
            return this;
        }

        public d a() {
            return new d(this);
        }
    }
}
