/*
 * Shows a dialog in a translucent theme whose only content is a plain text view holding the title
 * string and the message string, separated by a line break.
 */
package com.kwai.middleware.facerecognition.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.kwai.library.widget.dialog.KwaiDialog;
import com.kwai.sdk.R;

public class FaceRecognitionDialog extends KwaiDialog {

    public FaceRecognitionDialog(@NonNull Context context, @StringRes int titleId, @StringRes int messageId) {
        super(context, R.style.Theme_FaceRecognition_Translucent);
        TextView text = new TextView(context);
        text.setText(context.getString(titleId) + "\n" + context.getString(messageId));
        setContentView(text);
    }
}
