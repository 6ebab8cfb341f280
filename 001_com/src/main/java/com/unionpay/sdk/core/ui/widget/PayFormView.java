/*
 * Builds a vertical form with one content view chosen by the layout mode (card input, simple input
 * or embedded card), placed below a top margin, and a footer bar below it in every mode except the
 * embedded card. The static factories fill the fields and, apart from createIconOnly, call
 * rebuild, which drops the current children and builds new ones from the stored fields.
 * setJsonData, setJsonOptions and setJsonExtra store their value and also push it into the live
 * content view when that view has the matching type. The other setters only store a value that the
 * next rebuild reads. setListener and setIcon act only on views that already exist, so call them
 * after rebuild.
 */
package com.unionpay.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.unionpay.sdk.core.resource.ResourceManager;
import com.unionpay.sdk.core.config.Dimens;
import com.unionpay.sdk.core.res.strings.UiStrings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayFormView extends LinearLayout {
    /**
     * Joins every callback type the child views take, so setListener can hand one object to the
     * content view, the card input and the footer.
     */
    public static interface Listener extends ContentView.Callback, ContentView.Listener, FooterBar.Listener,
            CardInputView.CardListener {
    }

    /**
     * Chooses which content view rebuild creates; it is compared with ==, so it must equal one
     * LayoutType value exactly.
     */
    private int mode;
    /**
     * Handed to the footer; rebuild first clears the current mode's bits, so a factory that sets
     * flags equal to mode leaves the footer with 0 unless setFlags adds other bits.
     */
    private int flags;
    private String title;
    private Drawable icon;
    private boolean expandable;
    private JSONArray itemArray;
    private JSONObject jsonData;
    private JSONObject jsonOptions;
    private JSONObject jsonExtra;
    private List<Map<String, Object>> itemMaps;

    private Drawable background;

    private Context context;

    private ContentView content;
    private FooterBar footer;

    public static PayFormView create(Context context, JSONArray array, List<Map<String, Object>> maps, Drawable icon,
            Drawable background, String title) {
        PayFormView card = new PayFormView(context);
        card.background = background;
        card.mode = card.flags = LayoutType.CARD;
        card.icon = icon;
        card.itemArray = array;
        card.itemMaps = maps;
        card.title = title;
        card.rebuild();
        return card;
    }

    /**
     * No item data is given; options and extra stay null until setJsonOptions or setJsonExtra
     * forwards them to the live simple view.
     */
    public static PayFormView createSimple(Context context, Drawable icon, Drawable background) {
        PayFormView card = new PayFormView(context);
        card.background = background;
        card.mode = card.flags = LayoutType.SIMPLE;
        card.icon = icon;
        card.rebuild();
        return card;
    }

    /**
     * The title is stored, but rebuild passes empty strings in this mode and adds no footer, so
     * the title and background have no visible effect.
     */
    public static PayFormView createAlt(Context context, JSONArray array, List<Map<String, Object>> maps, Drawable icon,
            Drawable background, String title) {
        PayFormView card = new PayFormView(context);
        card.background = background;
        card.mode = card.flags = LayoutType.EMBEDDED_CARD;
        card.icon = icon;
        card.itemArray = array;
        card.itemMaps = maps;
        card.title = title;
        card.rebuild();
        return card;
    }

    /**
     * rebuild is not called here, so the view has no children and content and footer stay null;
     * the forwarding setters and setListener do nothing until rebuild runs.
     */
    public static PayFormView createIconOnly(Context context, Drawable icon) {
        PayFormView card = new PayFormView(context);
        card.icon = icon;
        return card;
    }

    private PayFormView(Context context) {
        super(context);
        mode = flags = LayoutType.DEFAULT;
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Read only by the next rebuild, which clears the current mode's bits before the footer sees
     * the value.
     */
    public PayFormView setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    /**
     * Changes nothing on screen until rebuild is called.
     */
    public PayFormView setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns null in any mode other than the simple one, or before a rebuild.
     */
    public String getInputText() {
        return ((content != null) && (content instanceof SimpleContentView)) ? ((SimpleContentView) content).getText() : null;
    }

    // 可以直接复用card，替换数据
    public PayFormView setJsonData(JSONObject data) {
        // Stored so a later card-mode rebuild applies it again; an embedded-card rebuild ignores
        // it and passes null.
        jsonData = data;
        if ((content != null) && (content instanceof CardInputView)) {
            ((CardInputView) content).setData(jsonData);
        }
        return this;
    }

    /**
     * Only the card branch of rebuild reads this; the live view is not updated.
     */
    public PayFormView setExpandable(boolean expand) {
        expandable = expand;
        return this;
    }

    public PayFormView setJsonOptions(JSONObject data) {
        jsonOptions = data;
        if ((content != null) && (content instanceof SimpleContentView)) {
            ((SimpleContentView) content).setOptions(jsonOptions);
        }
        return this;
    }

    public PayFormView setJsonExtra(JSONObject data) {
        jsonExtra = data;
        if ((content != null) && (content instanceof SimpleContentView)) {
            ((SimpleContentView) content).setExtra(jsonExtra);
        }
        return this;
    }

    public PayFormView setItemArray(JSONArray array) {
        // Views that already exist keep their old items until rebuild.
        itemArray = array;
        return this;
    }

    public PayFormView setItemMaps(List<Map<String, Object>> maps) {
        itemMaps = maps;
        return this;
    }

    public PayFormView setTitle(String title) {
        this.title = title;
        return this;
    }

    public PayFormView setFooterBackground(Drawable background) {
        // At the next rebuild this one drawable is used for every footer entry.
        this.background = background;
        return this;
    }

    /**
     * Needs content to be a CardInputView, which is the case after a rebuild in card or
     * embedded-card mode.
     */
    public void updateText(String title) {
        ((CardInputView) content).setText(title);
    }

    /**
     * The same object serves as listener and callback. Each rebuild makes new views, so set the
     * listener again after every rebuild.
     */
    public PayFormView setListener(Listener listener) {
        if (content != null) {
            content.setListener(listener);
            content.setCallback(listener);
            if (content instanceof CardInputView) {
                ((CardInputView) content).setCardListener(listener);
            }
        }
        if (footer != null) {
            footer.setListener(listener);
        }
        return this;
    }

    public PayFormView setIcon(Drawable icon) {
        // Only the content view's icon changes; the icon field keeps its old value, so the footer
        // and the next rebuild still use the original icon.
        if (content != null) {
            content.setIcon(icon);
        }
        return this;
    }

    public void selectCard(int index) {
        if ((content != null) && (content instanceof CardInputView)) {
            ((CardInputView) content).selectCard(index);
        }
    }

    public void rebuild() {
        // Cleared first, views included, so a mode matching no branch adds no content view and the
        // forwarding setters then do nothing.
        content = null;
        removeAllViews();
        if (mode == LayoutType.CARD) {
            // x & ~x is 0, so with flags equal to CARD (as create sets them) flags becomes 0,
            // while any other bits added through setFlags remain.
            flags &= ~LayoutType.CARD;
            CardInputView card = new CardInputView(context, itemMaps, title);
            card.setTitle(UiStrings.cardTitle);
            card.setLabel(UiStrings.cardLabel);
            // Card mode applies the stored data; the embedded branch below passes null in its
            // place.
            card.setData(jsonData);
            card.setItems(itemArray);
            card.setExpandable(expandable);
            card.setCardBackground(ResourceManager.getInstance(context).getDrawable(2014, -1, -1));
            ResourceManager resources = ResourceManager.getInstance(context);
            card.setIcons(resources.getDrawable(1015, -1, -1),
                    resources.getDrawable(1016, -1, -1),
                    resources.getDrawable(1002, -1, -1));
            content = card;
        } else if (mode == LayoutType.SIMPLE) {
            flags &= ~LayoutType.SIMPLE;
            SimpleContentView simple = new SimpleContentView(context);
            simple.setTitle(UiStrings.simpleTitle);
            simple.setLabel(UiStrings.simpleLabel);
            simple.setOptions(jsonOptions);
            simple.setExtra(jsonExtra);
            content = simple;
        } else if (mode == LayoutType.EMBEDDED_CARD) {
            flags &= ~LayoutType.EMBEDDED_CARD;
            // The stored title is not used here; this mode shows empty title and hint text.
            CardInputView card = new CardInputView(context, itemMaps, "");
            card.setTitle("");
            card.setLabel(UiStrings.cardLabel);
            card.setData(null);
            card.setItems(itemArray);
            card.setMode(LayoutType.EMBEDDED_CARD);
            card.setHint("");
            card.setCardBackground(ResourceManager.getInstance(context).getDrawable(2014, -1, -1));
            ResourceManager resources = ResourceManager.getInstance(context);
            card.setIcons(resources.getDrawable(1015, -1, -1),
                    resources.getDrawable(1016, -1, -1),
                    resources.getDrawable(1002, -1, -1));
            content = card;
        }

        if (content != null) {
            // build runs after every setter, so it sees the full configuration before the view is
            // attached.
            content.build();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = Dimens.itemMargin;
            addView(content, params);
        }

        // the embedded card form has no footer
        if (mode == LayoutType.EMBEDDED_CARD) {
            return;
        }

        // Added after the content view, so it appears below it.
        footer = new FooterBar(context);
        footer.setIcon(icon);
        footer.setFlags(flags);

        // Labels are given for every layout type, not just the current mode, so the footer has
        // text for each key it may show.
        Map<Integer, String> labels = new HashMap<Integer, String>();
        labels.put(LayoutType.CARD, UiStrings.cardTitle);
        // A null or empty secondary title falls back to the default; for example "" makes the
        // footer use secondaryDefaultTitle.
        if ((UiStrings.secondaryTitle != null) && !TextUtils.isEmpty(UiStrings.secondaryTitle)) {
            labels.put(LayoutType.SECONDARY, UiStrings.secondaryTitle);
        } else {
            labels.put(LayoutType.SECONDARY, UiStrings.secondaryDefaultTitle);
        }
        labels.put(LayoutType.SIMPLE, UiStrings.simpleTitle);
        if ((UiStrings.embeddedCardTitle != null) && !TextUtils.isEmpty(UiStrings.embeddedCardTitle)) {
            labels.put(LayoutType.EMBEDDED_CARD, UiStrings.embeddedCardTitle);
        } else {
            labels.put(LayoutType.EMBEDDED_CARD, UiStrings.embeddedCardDefaultTitle);
        }
        labels.put(LayoutType.EXTRA, UiStrings.extraTitle);
        footer.setLabels(labels);

        Map<Integer, Drawable> backgrounds = new HashMap<Integer, Drawable>();
        // The same drawable, possibly null, goes under all five keys.
        backgrounds.put(LayoutType.CARD, background);
        backgrounds.put(LayoutType.SECONDARY, background);
        backgrounds.put(LayoutType.SIMPLE, background);
        backgrounds.put(LayoutType.EMBEDDED_CARD, background);
        backgrounds.put(LayoutType.EXTRA, background);
        footer.setBackgrounds(backgrounds);

        // setTitle returns the footer, so refresh runs after the icon, flags, labels, backgrounds
        // and title are all set.
        footer.setTitle(UiStrings.footerTitle).refresh();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(footer, params);
    }
}
