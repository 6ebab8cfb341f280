/*
 * A single static helper for sharing files through the AndroidX FileProvider.
 */
package com.kwai.sdk;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class KwaiSdk {

    /**
     * A content uri for a file to share, from the app's FileProvider
     * (authority: package name + ".fileprovider").
     */
    public static Uri getShareFileUri(Context context, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths its
        // provider declares.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
