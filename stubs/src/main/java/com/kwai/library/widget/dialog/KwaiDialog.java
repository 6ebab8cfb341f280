// Stand-in for the Kwai dialog widget: a Dialog with the theme it is given.
package com.kwai.library.widget.dialog;

import android.app.Dialog;
import android.content.Context;

public class KwaiDialog extends Dialog {
    public KwaiDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
