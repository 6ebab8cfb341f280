/*
 * Adds an EditText and a note TextView to the ContentView body when buildBody runs, then applies
 * whatever options and extra JSON were stored before that. Setters called before buildBody only
 * store their JSON; called afterwards, they update the views at once. Either order therefore gives
 * the same display.
 */
package com.unionpay.sdk.core.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * One input field under the header. Options give its hint ("hint") and length limit ("maxLength");
 * the extra gives a note shown below it ("note").
 */
public final class SimpleContentView extends ContentView {
    private JSONObject options;
    private JSONObject extra;
    private EditText input;
    private TextView noteView;

    public SimpleContentView(Context context) {
        super(context);
    }

    public void setOptions(JSONObject options) {
        this.options = options;
        if (input != null) {
            applyOptions();
        }
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
        if (noteView != null) {
            // A null extra, or one without "note", clears the note, because optString returns an
            // empty string for a missing key.
            noteView.setText(extra == null ? "" : extra.optString("note"));
        }
    }

    public String getText() {
        // Null until buildBody has created the field.
        return input == null ? null : input.getText().toString();
    }

    @Override
    protected void buildBody() {
        input = new EditText(context);
        input.setSingleLine();
        watch(input);
        addView(input);
        noteView = new TextView(context);
        addView(noteView);
        applyOptions();
        // Goes through setExtra so the note follows the same null handling as later updates.
        setExtra(extra);
    }

    private void applyOptions() {
        input.setHint(options == null ? "" : options.optString("hint"));
        // optInt gives 0 for a missing key. A zero or negative limit installs an empty filter
        // array, which removes any earlier limit. For example, maxLength 6 caps input at six
        // characters.
        int max = options == null ? 0 : options.optInt("maxLength");
        input.setFilters(max > 0 ? new InputFilter[] { new InputFilter.LengthFilter(max) } : new InputFilter[0]);
    }
}
