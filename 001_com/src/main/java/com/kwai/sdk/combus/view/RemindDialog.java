/*
 * Builds a notice dialog in code rather than from a layout. A white vertical column holds a top
 * row (title centred, close mark at the end), the text, and a row of two equal-width buttons with
 * the negative on the left and the positive on the right. Setters return the dialog so calls can
 * be chained before show. Every button and the close mark dismiss the dialog after running their
 * listener, whether or not one was set.
 */
package com.kwai.sdk.combus.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.sdk.combus.util.ResourceLookup;

/**
 * A notice with a title, a text, two buttons and a close mark. Each button runs its listener and
 * then dismisses the dialog.
 */
public class RemindDialog extends Dialog {
    private final TextView titleView;
    private final TextView descView;
    private final TextView positiveView;
    private final TextView negativeView;
    private final TextView closeView;

    public RemindDialog(Context context) {
        // The theme is looked up by name; if no style "kwai_dialog" exists the lookup gives 0 and
        // Dialog falls back to its default theme.
        super(context, ResourceLookup.getStyleId(context, "kwai_dialog"));
        // Sixteen dp in pixels, used for the column's padding and the space above and below the
        // text; at density 3 it is 48 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        FrameLayout top = new FrameLayout(context);
        titleView = new TextView(context);
        // The title is centred across the full width while the close mark sits over its right end
        // in the same frame.
        top.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        closeView = new TextView(context);
        closeView.setText("×");
        top.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        descView = new TextView(context);
        descView.setPadding(0, pad, 0, pad);
        root.addView(descView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        negativeView = new TextView(context);
        negativeView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 on both buttons splits the row evenly whatever their texts are.
        buttons.addView(negativeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        positiveView = new TextView(context);
        positiveView.setGravity(Gravity.CENTER);
        buttons.addView(positiveView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // Binding null listeners at construction means every button already dismisses the dialog
        // before the caller sets any listener.
        setPositiveListener(null);
        setNegativeListener(null);
        setCloseBtnListener(null);
    }

    public RemindDialog setTitleText(CharSequence text) {
        titleView.setText(text);
        return this;
    }

    public RemindDialog setDescText(CharSequence text) {
        descView.setText(text);
        return this;
    }

    public RemindDialog setDescGravity(int gravity) {
        descView.setGravity(gravity);
        return this;
    }

    public RemindDialog setPositiveText(CharSequence text) {
        positiveView.setText(text);
        return this;
    }

    public RemindDialog setNegativeText(CharSequence text) {
        negativeView.setText(text);
        return this;
    }

    /**
     * A scrollable text scrolls within a bounded height and its links can be followed.
     */
    public RemindDialog setTextScrollable(boolean scrollable) {
        if (scrollable) {
            // Caps the text at 12 lines. LinkMovementMethod both lets the text scroll within that
            // height and makes links in it clickable.
            descView.setMaxLines(12);
            descView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Turning scrolling off removes scrolling and link handling but keeps the 12-line cap
            // if it was ever set.
            descView.setMovementMethod(null);
        }
        return this;
    }

    public RemindDialog dialogNotCancelable() {
        // Neither the back key nor a touch outside closes the dialog, so it only goes away through
        // its buttons or dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return this;
    }

    public RemindDialog setPositiveListener(View.OnClickListener listener) {
        bind(positiveView, listener);
        return this;
    }

    public RemindDialog setNegativeListener(View.OnClickListener listener) {
        bind(negativeView, listener);
        return this;
    }

    public RemindDialog setCloseBtnListener(View.OnClickListener listener) {
        bind(closeView, listener);
        return this;
    }

    private void bind(TextView view, final View.OnClickListener listener) {
        // Each call replaces the view's previous click handler, so only the latest listener runs.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismissal comes after the listener, so the listener still runs while the dialog
                // is showing.
                dismiss();
            }
        });
    }
}
