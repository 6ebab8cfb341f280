// Stand-in for the analytics SDK: an element-show event.
package com.kwai.kanas.interfaces;

public class Element {
    public String action, details, params;
    public boolean realtime;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Element element = new Element();

        public Builder action(String value) { element.action = value; return this; }
        public Builder details(String value) { element.details = value; return this; }
        public Builder realtime(boolean value) { element.realtime = value; return this; }
        public Builder params(String value) { element.params = value; return this; }

        public Element build() {
            return element;
        }
    }
}
