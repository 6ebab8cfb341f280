// Stand-in for the azeroth logger's common params: the reporting SDK's name.
package com.kwai.middleware.azeroth.logger;

public class CommonParams {
    public final String sdkName;

    private CommonParams(String sdkName) {
        this.sdkName = sdkName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String sdkName;

        public Builder sdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public CommonParams build() {
            return new CommonParams(sdkName);
        }
    }
}
