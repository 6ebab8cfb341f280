// Stand-in for the azeroth logger's custom event: key, value and business under common params.
package com.kwai.middleware.azeroth.logger;

public class CustomEvent {
    public final CommonParams commonParams;
    public final String key;
    public final String value;
    public final String biz;

    private CustomEvent(Builder builder) {
        commonParams = builder.commonParams;
        key = builder.key;
        value = builder.value;
        biz = builder.biz;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private CommonParams commonParams;
        private String key;
        private String value;
        private String biz;

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder biz(String biz) {
            this.biz = biz;
            return this;
        }

        public CustomEvent build() {
            return new CustomEvent(this);
        }
    }
}
