/*
 * Checks three payment widgets inside a Robolectric activity: ClearableEditLayout's clear button,
 * listeners, input filters and keyboard suppression; IconTitleRow's size, colour and visibility
 * switches; and UPWidget's masked digit keypad. Every listener appends to the shared calls list,
 * and each test compares the whole list, so both order and missing or extra events count. JUnit
 * makes a new instance for each test, so the activity and calls start fresh every time.
 */
package com.unionpay.mobile.android.widgets;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.unionpay.sdk.core.config.Dimens;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<String>();

    /**
     * The layout is made the activity's content so its edit text can take focus. Focus reaches
     * calls only through the separate focus listener, because onFocusStateChanged on the action
     * listener is left empty.
     */
    private ClearableEditLayout edit() {
        ClearableEditLayout layout = new ClearableEditLayout(activity);
        activity.setContentView(layout);
        layout.setOnInputActionListener(new ClearableEditLayout.OnInputActionListener() {
            public void onInputClick() { calls.add("click"); }
            public void onCleared() { calls.add("cleared"); }
            public void onFocusStateChanged(boolean hasFocus) { }
        });
        layout.setOnFocusStateListener(hasFocus -> calls.add("focus " + hasFocus));
        return layout;
    }

    @Test
    public void clearableEditLayout() {
        ClearableEditLayout layout = edit();
        assertEquals(View.VISIBLE, layout.setTitle("Card").getVisibility());
        // The clear button appears only once there is both text and focus; setText(null) is then
        // ignored, leaving "6222".
        layout.setText("6222");
        assertTrue(layout.editText.requestFocus());
        assertEquals(View.VISIBLE, layout.clearButton.getVisibility());
        layout.setText(null);
        assertEquals("6222", layout.getText());
        // Clearing empties the text, hides the button and reports "cleared"; a later click on the
        // edit text reports "click".
        layout.clearButton.performClick();
        assertEquals("", layout.getText());
        assertEquals(View.GONE, layout.clearButton.getVisibility());
        layout.editText.performClick();
        assertEquals(List.of("focus true", "cleared", "click"), calls);

        // Filters are appended, not replaced: the one added last ends up last in the edit text's
        // array.
        InputFilter last = new InputFilter.AllCaps();
        layout.addInputFilter(new InputFilter.LengthFilter(3));
        layout.addInputFilter(last);
        InputFilter[] filters = layout.editText.getFilters();
        assertSame(last, filters[filters.length - 1]);

        // Suppressing the keyboard acts in two places: the window's soft-input state becomes
        // always hidden, and the edit text stops showing the keyboard on focus.
        layout.disableSoftKeyboard();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        assertFalse(layout.editText.getShowSoftInputOnFocus());
    }

    @Test
    public void clearButtonNeedsTextFocusAndEditing() {
        ClearableEditLayout layout = edit();
        // Focus, non-empty text and an editable field must all hold; each check below removes one
        // of them.
        layout.setText("1");
        assertEquals(View.GONE, layout.clearButton.getVisibility()); // no focus
        layout.editText.requestFocus();
        layout.clearText();
        assertEquals(View.GONE, layout.clearButton.getVisibility()); // no text
        layout.setText("1");
        assertEquals(View.VISIBLE, layout.clearButton.getVisibility());
        // disableInput removes the key listener, so text set afterwards still leaves the button
        // hidden.
        layout.disableInput();
        assertEquals(View.GONE, layout.clearButton.getVisibility());
        layout.setText("12");
        assertEquals(View.GONE, layout.clearButton.getVisibility()); // not editable
        assertNull(layout.editText.getKeyListener());
    }

    @Test
    public void iconTitleRow() {
        // The row is sized and coloured from Dimens; its children sit at fixed positions: action
        // at 0, title at 1, arrow at 2, icon at 3.
        IconTitleRow row = new IconTitleRow(activity, "Pay", () -> calls.add("action"));
        assertEquals(Dimens.titleBarHeight, row.getLayoutParams().height);
        assertEquals(Dimens.titleBarColor, ((ColorDrawable) row.getBackground()).getColor());
        View action = row.getChildAt(0), arrow = row.getChildAt(2), icon = row.getChildAt(3);
        action.performClick();
        assertEquals(List.of("action"), calls);
        row.setTitle("Order");
        assertEquals("Order", ((TextView) row.getChildAt(1)).getText().toString());
        // Icon and arrow alternate: a visible icon hides the arrow, and an invisible icon brings
        // the arrow back.
        row.setIconVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, arrow.getVisibility());
        row.setIconVisibility(View.INVISIBLE);
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertEquals(View.VISIBLE, arrow.getVisibility());
        row.hideAction();
        assertEquals(View.GONE, action.getVisibility());
    }

    @Test
    public void keypadKeepsAtMostSixDigitsAndDeletes() {
        // Keys are found by view id. Seven digits show six masks, as the seventh is dropped; then
        // delete (5), digit 0 (6), delete (5), delete (4) leaves four masks.
        UPWidget widget = new UPWidget(activity, calls::add);
        press(widget, 20, 1, 2, 3, 4, 5, 6, 7); // DEL on nothing, then 7 digits
        assertEquals("******", widget.inputView.getText().toString());
        press(widget, 20, 0, 20, 20);
        assertEquals("****", widget.inputView.getText().toString());
        assertEquals(4, widget.inputCount);
        // The remaining digits, 1234, go to the callback when this key is pressed; the deleted and
        // dropped ones never do.
        press(widget, 10);
        assertEquals(List.of("1234"), calls);
    }

    /**
     * Clicks each key in the given order, so the sequence of ids is the sequence of presses.
     */
    private static void press(UPWidget widget, int... keys) {
        for (int key : keys) {
            widget.findViewById(key).performClick();
        }
    }
}
