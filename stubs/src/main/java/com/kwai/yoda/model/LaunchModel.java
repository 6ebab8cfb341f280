// Stand-in for the web container host's launch model: the page's url and look, travelling in the intent.
package com.kwai.yoda.model;

import android.graphics.Color;

import java.io.Serializable;

public class LaunchModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private int titleColor = Color.BLACK;
    private int topBarBgColor = Color.WHITE;
    private int webViewBgColor = Color.WHITE;

    private LaunchModel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTopBarBgColor() {
        return topBarBgColor;
    }

    public int getWebViewBgColor() {
        return webViewBgColor;
    }

    public static class Builder {
        private final LaunchModel model;

        public Builder(String url) {
            model = new LaunchModel(url);
        }

        /** The stand-in has no error page and no slide back: both settings are taken and left. */
        public Builder setEnableErrorPage(boolean enable) {
            return this;
        }

        public Builder setSlideBackBehavior(String behavior) {
            return this;
        }

        public Builder setTitleColor(int color) {
            model.titleColor = color;
            return this;
        }

        public Builder setTopBarBgColor(int color) {
            model.topBarBgColor = color;
            return this;
        }

        public Builder setWebViewBgColor(int color) {
            model.webViewBgColor = color;
            return this;
        }

        public LaunchModel build() {
            return model;
        }
    }
}
