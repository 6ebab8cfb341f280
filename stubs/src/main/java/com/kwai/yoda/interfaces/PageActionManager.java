// Stand-in for the web container host's page actions: what a page asks its container to do.
package com.kwai.yoda.interfaces;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.kwai.yoda.model.LaunchModel;

public interface PageActionManager {
    void backOrClose();

    void close();

    void openPage(LaunchModel launchModel);

    void openFileChooser(String acceptType, boolean capture,
            ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> openFileChooser);

    void fileChoosed(Uri... uris);
}
