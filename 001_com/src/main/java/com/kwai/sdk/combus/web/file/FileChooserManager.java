/*
 * Keeps at most one pending page callback, in either the single-Uri or the Uri-array form. Each
 * request first answers any older one with null, then starts the system picker. The host activity
 * must pass its results to onActivityResult so that answer can deliver them.
 */
package com.kwai.sdk.combus.web.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Opens the device's file picker for a page's file input and answers the page with the chosen
 * file, or with null when none was chosen. The host activity hands its results to onActivityResult.
 */
public class FileChooserManager {
    /**
     * Results with any other request code are left for the host to handle; onActivityResult
     * returns false for them.
     */
    public static final int REQUEST_CODE = 0x4643;
    private static final FileChooserManager INSTANCE = new FileChooserManager();
    private ValueCallback<Uri> singleCallback;
    private ValueCallback<Uri[]> multiCallback;

    public static FileChooserManager getInstance() {
        return INSTANCE;
    }

    public void openFileChooser(Activity activity, ValueCallback<Uri> callback) {
        answer(null);
        singleCallback = callback;
        startPicker(activity);
    }

    public void showFileChooser(Activity activity, ValueCallback<Uri[]> callback) {
        answer(null);
        multiCallback = callback;
        startPicker(activity);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        // A cancelled pick, or one with no data, answers null. A picked content Uri goes to the
        // single callback as it is and to the array callback as a one-element array.
        answer(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        return true;
    }

    private void startPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // With no picker app, the request is answered null at once, so the page is not left
            // waiting.
            answer(null);
        }
    }

    /** Each page request is answered once; a pending one is answered empty before a new one. */
    private void answer(Uri uri) {
        if (singleCallback != null) {
            singleCallback.onReceiveValue(uri);
            singleCallback = null;
        }
        if (multiCallback != null) {
            multiCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            multiCallback = null;
        }
    }
}
