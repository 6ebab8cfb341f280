// Stand-in for the analytics SDK: a task event.
package com.kwai.kanas.interfaces;

public class Task {
    public String action, details, params, sessionId;
    public boolean realtime;
    public int operationType, status, type;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Task task = new Task();

        public Builder action(String value) { task.action = value; return this; }
        public Builder details(String value) { task.details = value; return this; }
        public Builder realtime(boolean value) { task.realtime = value; return this; }
        public Builder params(String value) { task.params = value; return this; }
        public Builder operationType(int value) { task.operationType = value; return this; }
        public Builder sessionId(String value) { task.sessionId = value; return this; }
        public Builder status(int value) { task.status = value; return this; }
        public Builder type(int value) { task.type = value; return this; }

        public Task build() {
            return task;
        }
    }
}
