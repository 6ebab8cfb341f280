/*
 * Builds a vertical footer from values stored by its setters. refresh() discards all children,
 * adds a row with the icon and title, then adds one clickable text entry for each LayoutType bit
 * present in flags, in the fixed order of TYPES. Setters only store values, so changes appear only
 * after the next refresh(). Each entry's click handler reads the listener field at click time, so
 * a listener set after refresh() still receives taps.
 */
package com.unionpay.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Below the content: a title row with the icon, then one entry for each layout type whose bit is
 * set in the flags, with that type's label and background. Tapping an entry tells the Listener.
 */
public final class FooterBar extends LinearLayout {
    public static interface Listener {
        void onTypeSelected(int layoutType);
    }

    /**
     * Fixes the display order of entries. A bit set in flags but absent here is never shown; for
     * example, flags 0b10001 yields a CARD entry then an EXTRA entry.
     */
    private static final int[] TYPES = { LayoutType.CARD, LayoutType.SECONDARY, LayoutType.SIMPLE,
            LayoutType.EMBEDDED_CARD, LayoutType.EXTRA };

    private final Context context;
    private Drawable icon;
    private int flags;
    private String title;
    /**
     * Looked up by type bit. A missing key gives a null label or background, so that entry shows
     * empty text or no background.
     */
    private Map<Integer, String> labels = new HashMap<Integer, String>();
    private Map<Integer, Drawable> backgrounds = new HashMap<Integer, Drawable>();
    private Listener listener;

    public FooterBar(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setLabels(Map<Integer, String> labels) {
        this.labels = labels;
    }

    public void setBackgrounds(Map<Integer, Drawable> backgrounds) {
        this.backgrounds = backgrounds;
    }

    public FooterBar setTitle(String title) {
        this.title = title;
        return this;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Lays out the title row and the entries anew. */
    public void refresh() {
        // Clears earlier children so that repeated refresh calls do not stack duplicate rows.
        removeAllViews();
        LinearLayout titleRow = new LinearLayout(context);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        titleRow.addView(iconView);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleRow.addView(titleView);
        addView(titleRow);
        for (final int type : TYPES) {
            // A type that shares no bit with flags is skipped, so flags 0 (DEFAULT) leaves only
            // the title row.
            if ((flags & type) == 0) {
                continue;
            }
            TextView entry = new TextView(context);
            entry.setText(labels.get(type));
            entry.setBackgroundDrawable(backgrounds.get(type));
            // The loop variable type is final for each iteration, so every handler reports its own
            // entry's bit and not the last one's.
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTypeSelected(type);
                    }
                }
            });
            addView(entry);
        }
    }
}
