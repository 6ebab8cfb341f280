// Stand-in for the analytics SDK: a page view.
package com.kwai.kanas.interfaces;

public class Page {
    public int actionType, status;
    public String name, params, details;
    public long createDuration;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Page page = new Page();

        public Builder actionType(int value) { page.actionType = value; return this; }
        public Builder name(String value) { page.name = value; return this; }
        public Builder status(int value) { page.status = value; return this; }
        public Builder createDuration(long value) { page.createDuration = value; return this; }
        public Builder params(String value) { page.params = value; return this; }
        public Builder details(String value) { page.details = value; return this; }

        public Page build() {
            return page;
        }
    }
}
