/*
 * Template for the pay form's sections. build clears the view and adds an optional header, a label
 * and then whatever buildBody adds; build may be rerun after settings change. Subclasses decide on
 * the header through hasHeader and hook their fields to the Callback through watch.
 */
package com.unionpay.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A form's content: a header (icon and title, tapping it tells the Listener), a label, then the
 * body the subclass builds. Edits in the body's fields are reported to the Callback.
 */
public abstract class ContentView extends LinearLayout {
    public static interface Callback {
        void onInputChanged(ContentView view, String text);
    }

    public static interface Listener {
        void onHeaderClick(ContentView view);
    }

    protected final Context context;
    protected Listener listener;
    protected Callback callback;
    protected String title;
    protected String label;
    protected Drawable icon;
    /**
     * Set by build when it makes a header; until then setIcon and setTitle only store their
     * values.
     */
    protected ImageView iconView;
    protected TextView titleView;

    protected ContentView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setLabel(String label) {
        // The label view is not kept, so a new label shows only after the next build.
        this.label = label;
    }

    /** Lays out the header, the label and the body. */
    public void build() {
        // Clears the previous build, so a rerun does not stack a second header and body.
        removeAllViews();
        if (hasHeader()) {
            LinearLayout header = new LinearLayout(context);
            iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            header.addView(iconView);
            titleView = new TextView(context);
            titleView.setText(title);
            header.addView(titleView);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHeaderClick(ContentView.this);
                    }
                }
            });
            addView(header);
        }
        TextView labelView = new TextView(context);
        labelView.setText(label);
        addView(labelView);
        // Runs last, so the body sits below the label; subclasses can rely on the header and label
        // already being added.
        buildBody();
    }

    /**
     * Subclasses return false to drop the header; the label is always added.
     */
    protected boolean hasHeader() {
        return true;
    }

    protected abstract void buildBody();

    /** Reports the field's edits to the Callback. */
    protected void watch(EditText field) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callback != null) {
                    // Sends the field's whole text after every change, including changes made by
                    // setText, not just the typed characters.
                    callback.onInputChanged(ContentView.this, s.toString());
                }
            }
        });
    }
}
