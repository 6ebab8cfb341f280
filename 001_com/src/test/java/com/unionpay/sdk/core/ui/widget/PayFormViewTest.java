/*
 * Builds PayFormView through its factory methods and checks the child views each one produces, how
 * JSON data and options reach the inputs, and which events the header, card rows, footer and text
 * changes send. Children are reached by fixed index, which pins the layout: the content view
 * first, then the footer, and inside CardInputView the header at 0, a text holder at 2, card rows
 * at 3 and the input at 4. The shared listener turns each event into a string in calls, and one
 * ResourceManager drawable serves as every icon.
 */
package com.unionpay.sdk.core.ui.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.sdk.core.resource.ResourceManager;

import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayFormViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Drawable icon = ResourceManager.getInstance(activity).getDrawable(1029, -1, -1);
    private final List<String> calls = new ArrayList<String>();

    /**
     * Each callback logs a short string; the card callback logs only the card's "name" value.
     */
    private final PayFormView.Listener listener = new PayFormView.Listener() {
        public void onInputChanged(ContentView view, String text) { calls.add("input " + text); }
        public void onHeaderClick(ContentView view) { calls.add("header"); }
        public void onTypeSelected(int layoutType) { calls.add("type " + layoutType); }
        public void onCardSelected(int index, Map<String, Object> card) { calls.add("card " + card.get("name")); }
    };

    @Test
    public void createBuildsCardFormAndFooter() throws Exception {
        JSONArray fields = new JSONArray("[{\"key\":\"pan\",\"hint\":\"Card number\"}]");
        List<Map<String, Object>> cards = List.of(Map.of("name", "Visa 1234"), Map.of("name", "Debit 9876"));
        PayFormView form = PayFormView.create(activity, fields, cards, icon, icon, "Pay 10.00");
        form.setListener(listener);
        CardInputView card = (CardInputView) form.getChildAt(0);
        assertEquals(1, ((FooterBar) form.getChildAt(1)).getChildCount()); // flags lost the CARD bit: title row only
        // The single field is keyed "pan", so setJsonData fills that input from the JSON, and the
        // fill itself reports "input 6222" before any user action.
        form.setJsonData(new JSONObject("{\"pan\":\"6222\"}"));
        EditText pan = (EditText) card.getChildAt(4);
        assertEquals("6222", pan.getText().toString());
        // updateText replaces the text of the first view inside the holder at child 2.
        form.updateText("Pay 12.00");
        TextView line = (TextView) ((LinearLayout) card.getChildAt(2)).getChildAt(0);
        assertEquals("Pay 12.00", line.getText().toString());
        // Clicking the header reports "header"; the row list then holds one row although two cards
        // were given, and clicking it selects the first card.
        card.getChildAt(0).performClick();
        LinearLayout rows = (LinearLayout) card.getChildAt(3);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        // Typing into the input reports the new text through onInputChanged.
        pan.setText("6");
        assertEquals(List.of("input 6222", "header", "card Visa 1234", "input 6"), calls);
    }

    @Test
    public void footerShowsOtherFlaggedTypes() {
        // An icon-only form starts with no children and returns null input text.
        PayFormView form = PayFormView.createIconOnly(activity, icon);
        assertEquals(0, form.getChildCount());
        assertNull(form.getInputText());
        // Mode and flags are only stored until rebuild() creates the simple content view and a
        // footer with one child for each of the three flags.
        form.setMode(LayoutType.SIMPLE).setFlags(LayoutType.SIMPLE | LayoutType.CARD | LayoutType.EXTRA).rebuild();
        SimpleContentView simple = (SimpleContentView) form.getChildAt(0);
        FooterBar footer = (FooterBar) form.getChildAt(1);
        // The listener is set after the rebuild and still hears the footer click, which reports
        // the EXTRA type.
        form.setListener(listener);
        assertEquals(3, footer.getChildCount());
        footer.getChildAt(2).performClick();
        assertEquals(List.of("type " + LayoutType.EXTRA), calls);
        ((EditText) simple.getChildAt(2)).setText("123456");
        assertEquals("123456", form.getInputText());
        // EMBEDDED_CARD rebuilds with the content view only, so the footer is gone.
        form.setMode(LayoutType.EMBEDDED_CARD).rebuild();
        assertEquals(1, form.getChildCount());
    }

    @Test
    public void createSimpleAndAlt() throws Exception {
        PayFormView simple = PayFormView.createSimple(activity, icon, icon);
        // The JSON options set the hint and a maximum length; with maxLength 6, typing "12345678"
        // keeps "123456".
        simple.setJsonOptions(new JSONObject("{\"hint\":\"SMS code\",\"maxLength\":6}"));
        EditText input = (EditText) ((SimpleContentView) simple.getChildAt(0)).getChildAt(2);
        input.setText("12345678");
        assertEquals("123456", simple.getInputText());
        assertEquals("SMS code", input.getHint().toString());

        PayFormView alt = PayFormView.createAlt(activity, new JSONArray(), List.of(), icon, icon, "t");
        assertEquals(1, alt.getChildCount()); // no footer
        assertEquals(3, ((CardInputView) alt.getChildAt(0)).getChildCount()); // no header
    }

    @Test
    public void placeholdersDifferByColourAndCardMarksShow() {
        Set<Integer> colours = new HashSet<Integer>();
        // Each resource id yields a bitmap placeholder; collecting centre pixels into a set and
        // finding six entries shows all six colours differ.
        for (int id : new int[] { 1002, 1015, 1016, 1029, 1031, 2014 }) {
            Drawable shape = ResourceManager.getInstance(activity).getDrawable(id, -1, -1);
            colours.add(centre(shape));
        }
        assertEquals(6, colours.size());

        PayFormView form = PayFormView.create(activity, new JSONArray(), List.of(Map.of("name", "a"), Map.of("name", "b")),
                icon, icon, "t");
        CardInputView card = (CardInputView) form.getChildAt(0);
        // Expanding and selecting card 1 marks the second row; measuring with 0 (unspecified)
        // specs and laying out gives the views real sizes to read.
        card.setExpandable(true);
        card.selectCard(1);
        form.measure(0, 0);
        form.layout(0, 0, form.getMeasuredWidth(), form.getMeasuredHeight());
        LinearLayout rows = (LinearLayout) card.getChildAt(3);
        ImageView unselected = (ImageView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        ImageView selected = (ImageView) ((LinearLayout) rows.getChildAt(1)).getChildAt(0);
        assertEquals(List.of(24, 24), List.of(selected.getWidth(), selected.getHeight())); // the image's own size
        // The selected and unselected marks differ in their centre colour.
        assertNotEquals(centre(selected.getDrawable()), centre(unselected.getDrawable()));
    }

    /**
     * Reads the pixel at the bitmap's midpoint; a drawable that is not a BitmapDrawable throws
     * ClassCastException.
     */
    private static int centre(Drawable image) {
        android.graphics.Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
