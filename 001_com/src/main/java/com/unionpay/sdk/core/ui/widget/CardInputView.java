/*
 * Setters only store configuration until ContentView.build runs buildBody, which lays out the text
 * line, a card list filled by fillCards, and one EditText per item. setItems, setMode, setIcons,
 * setCardBackground and setHint therefore take effect only if called before build, while setText,
 * setData and selectCard also update a view already built. Field edits reach the ContentView
 * Callback through watch, and a card tap both reselects and tells the CardListener.
 */
package com.unionpay.sdk.core.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Card form: a text line, the saved cards (item maps, shown by their "name"; the selected one
 * marked), then the input fields (items: objects with "key" and "hint", filled from the data by
 * key). Unless expandable, only the selected saved card is listed. EMBEDDED_CARD mode has no
 * header.
 */
public final class CardInputView extends ContentView {
    /**
     * Called after a row tap, once the selection has moved and the rows have been redrawn.
     */
    public static interface CardListener {
        void onCardSelected(int index, Map<String, Object> card);
    }

    /**
     * Never null; the list passed in is kept, not copied, so later changes to it show on the next
     * fillCards.
     */
    private final List<Map<String, Object>> cards;
    private String text;
    private String hint;
    private JSONObject data;
    private JSONArray items;
    private boolean expandable;
    private int mode = LayoutType.CARD;
    private int selected = 0;
    private Drawable cardBackground;
    private Drawable selectedIcon;
    private Drawable unselectedIcon;
    private Drawable textIcon;
    private CardListener cardListener;
    private TextView textView;
    private LinearLayout cardList;
    /**
     * Rebuilt by each buildBody; when item keys repeat, only the last field stays reachable here,
     * so setData fills only that one.
     */
    private final Map<String, EditText> fields = new HashMap<String, EditText>();

    public CardInputView(Context context, List<Map<String, Object>> cards, String text) {
        super(context);
        this.cards = cards == null ? new ArrayList<Map<String, Object>>() : cards;
        this.text = text;
    }

    public void setData(JSONObject data) {
        this.data = data;
        // Before build the map is empty and data is only stored; buildBody calls back here to fill
        // the new fields. Each setText also fires the field's watcher, so the Callback hears every
        // filled value.
        for (Map.Entry<String, EditText> field : fields.entrySet()) {
            // Null data empties every field, and a key missing from the data gives "" from
            // optString.
            field.getValue().setText(data == null ? "" : data.optString(field.getKey()));
        }
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    /**
     * Read only when fillCards runs, at build or on the next selectCard.
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setText(String text) {
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setCardBackground(Drawable background) {
        this.cardBackground = background;
    }

    public void setIcons(Drawable selectedIcon, Drawable unselectedIcon, Drawable textIcon) {
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
        this.textIcon = textIcon;
    }

    public void setCardListener(CardListener cardListener) {
        this.cardListener = cardListener;
    }

    /** Selects the saved card at index; out-of-range values are ignored. */
    public void selectCard(int index) {
        // With three cards, selectCard(3) or selectCard(-1) does nothing, while selectCard(1)
        // moves the mark and redraws the rows if the list is built.
        if (index < 0 || index >= cards.size()) {
            return;
        }
        selected = index;
        if (cardList != null) {
            fillCards();
        }
    }

    @Override
    protected boolean hasHeader() {
        return mode != LayoutType.EMBEDDED_CARD;
    }

    @Override
    protected void buildBody() {
        setBackgroundDrawable(cardBackground);
        LinearLayout line = new LinearLayout(context);
        textView = new TextView(context);
        textView.setText(text);
        textView.setHint(hint);
        line.addView(textView);
        ImageView textIconView = new ImageView(context);
        textIconView.setImageDrawable(textIcon);
        line.addView(textIconView);
        addView(line);

        cardList = new LinearLayout(context);
        cardList.setOrientation(LinearLayout.VERTICAL);
        addView(cardList);
        fillCards();

        // build may run again; its removeAllViews drops the old field views, and this clear drops
        // their map entries.
        fields.clear();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not JSON objects are skipped, and a null items array gives no
            // fields.
            if (item == null) {
                continue;
            }
            EditText field = new EditText(context);
            field.setSingleLine();
            field.setHint(item.optString("hint"));
            watch(field);
            addView(field);
            fields.put(item.optString("key"), field);
        }
        // Fills the fields just made from the data stored earlier.
        setData(data);
    }

    private void fillCards() {
        cardList.removeAllViews();
        for (int i = 0; i < cards.size(); i++) {
            // A collapsed list shows one row: with three cards, selected 1 and expandable false,
            // only card 1 is drawn.
            if (!expandable && i != selected) {
                continue;
            }
            final int index = i;
            LinearLayout row = new LinearLayout(context);
            ImageView mark = new ImageView(context);
            mark.setImageDrawable(i == selected ? selectedIcon : unselectedIcon);
            row.addView(mark);
            TextView name = new TextView(context);
            // A card with no "name" entry shows the text "null".
            name.setText(String.valueOf(cards.get(i).get("name")));
            row.addView(name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectCard redraws the rows, replacing the one just tapped, before the
                    // listener hears of it.
                    selectCard(index);
                    if (cardListener != null) {
                        cardListener.onCardSelected(index, cards.get(index));
                    }
                }
            });
            cardList.addView(row);
        }
    }
}
