/*
 * Drives payment widgets in a Robolectric activity and prints what each did: a clearable edit
 * field, a title row with a back action, a secure keypad, a form built from JSON field specs and
 * card maps, and a client talking to a Binder service through RemoteApdu and InitCallback. One
 * events list is shared by the widget listeners and cleared before each section, so each print
 * shows only that section's events. Views are reached by child index or view id, so the prints
 * depend on each widget's own layout.
 */
package com.kwai.example;

import android.app.Activity;
import android.os.Binder;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.unionpay.mobile.android.widgets.*;
import com.unionpay.sdk.core.resource.ResourceManager;
import com.unionpay.sdk.core.ui.widget.*;
import com.unionpay.sdk.tsm.connect.InitCallback;
import com.unionpay.sdk.tsm.connect.RemoteApdu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.*;

/** A payment app's screens using the pay widgets, and a client of the secure element service. */
class UnionPayJobs {
    static void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The lambdas can capture this list because the variable is never reassigned, only
        // cleared.
        List<String> events = new ArrayList<String>();

        // 1. ClearableEditLayout
        ClearableEditLayout edit = new ClearableEditLayout(activity);
        // Set as the content view so the layout sits in the activity's window before focus is
        // requested and the clear button tapped.
        activity.setContentView(edit);
        edit.setTitle("Card no.");
        edit.setOnInputActionListener(new ClearableEditLayout.OnInputActionListener() {
            public void onInputClick() { events.add("inputClick"); }
            public void onCleared() { events.add("cleared"); }
            public void onFocusStateChanged(boolean hasFocus) { }
        });
        edit.setText("6222 0212");
        // The print shows what getText returns after the text is set to null.
        edit.setText(null);
        Host.print("edit.setText(null)", "text='" + edit.getText() + "'");
        // find returns null when no such view exists, and the lines below then throw
        // NullPointerException.
        EditText field = find(edit, EditText.class);
        ImageView clear = find(edit, ImageView.class);
        field.requestFocus();
        // Read after focus and before the tap, so the print compares the button before and after
        // clearing.
        boolean shown = clear.getVisibility() == View.VISIBLE;
        clear.performClick();
        Host.print("edit.clear", "button shown with focus and text=" + shown + ", after the tap text='" + edit.getText()
                + "' shown=" + (clear.getVisibility() == View.VISIBLE) + " events " + events);

        // 2. IconTitleRow
        events.clear();
        IconTitleRow row = new IconTitleRow(activity, "Checkout", () -> events.add("back"));
        // Child 0 is clicked as the back control and child 1 cast to TextView; a different child
        // order clicks something else or throws ClassCastException.
        row.getChildAt(0).performClick();
        row.setTitle("Confirm payment");
        Host.print("titleRow", "title='" + ((TextView) row.getChildAt(1)).getText() + "' actions=" + events);

        // 3. Secure keypad
        List<String> finished = new ArrayList<String>();
        UPWidget keypad = new UPWidget(activity, finished::add);
        // Each number is a view id inside the keypad, clicked in this order; an id the keypad
        // lacks gives null and the click throws.
        for (int key : new int[] { 4, 8, 1, 5, 9, 2, 7, 20 }) {
            keypad.findViewById(key).performClick();
        }
        // Read before the click on view 10, so the print shows what the field displayed then,
        // while finished shows what the callback received.
        String masked = ((EditText) keypad.getChildAt(0)).getText().toString();
        keypad.findViewById(10).performClick();
        Host.print("keypad", "shown '" + masked + "', finish got " + finished);

        // 4. PayFormView
        ResourceManager rm = ResourceManager.getInstance(activity);
        JSONArray fields = new JSONArray("[{\"key\":\"pan\",\"hint\":\"Card number\"},{\"key\":\"phone\",\"hint\":\"Phone\"}]");
        List<Map<String, Object>> cards = List.of(Map.of("name", "Debit *1234"), Map.of("name", "Credit *5678"));
        events.clear();
        // Both drawables come from ResourceManager by number with -1 for both sizes; List.of and
        // Map.of make the card data immutable.
        PayFormView form = PayFormView.create(activity, fields, cards, rm.getDrawable(1029, -1, -1), rm.getDrawable(2014, -1, -1), "Pay 88.00");
        form.setListener(new PayFormView.Listener() {
            public void onInputChanged(ContentView view, String text) { events.add("input " + text); }
            public void onHeaderClick(ContentView view) { events.add("header"); }
            public void onTypeSelected(int type) { events.add("type " + type); }
            public void onCardSelected(int index, Map<String, Object> c) { events.add("card " + c.get("name")); }
        });
        form.setJsonData(new JSONObject("{\"pan\":\"6222021234\",\"phone\":\"13800000000\"}"));
        ((ViewGroup) ((CardInputView) form.getChildAt(0)).getChildAt(3)).getChildAt(0).performClick();
        Host.print("payForm", "events=" + events);

        // 5. Binder interfaces: a secure element service answering through transactions
        events.clear();
        // Every call must carry the IRemoteApdu token or enforceInterface throws
        // SecurityException; writeNoException goes first so the caller's exception check passes
        // before it reads the result.
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                data.enforceInterface("com.unionpay.mobile.tsm.connect.IRemoteApdu");
                reply.writeNoException();
                if (code == 1) {
                    // The command sent below starts with "00A4", so exchangeApdu returns "9000";
                    // any other command gets "6D00".
                    reply.writeString(data.readString().startsWith("00A4") ? "9000" : "6D00");
                } else if (code == 4) {
                    Parcel in = Parcel.obtain();
                    in.writeInterfaceToken("com.unionpay.mobile.tsm.connect.IInitCallback");
                    // Calls the client's binder back at once, on the same thread, so events is
                    // filled before the print.
                    data.readStrongBinder().transact(2, in, Parcel.obtain(), 0);
                }
                return true;
            }
        };
        // This Binder attaches no local interface, so each call is marshalled through Parcels into
        // onTransact.
        RemoteApdu apdu = RemoteApdu.Stub.asInterface(service);
        String answer = apdu.exchangeApdu("00A4040008A000000333010101", 500);
        apdu.registerCallback(new InitCallback.Stub() {
            public void onInitFailure() { events.add("initFailure"); }
            public void onInitSuccess() { events.add("initSuccess"); }
        });
        Host.print("remoteApdu", "exchangeApdu=" + answer + " callback heard " + events);
    }

    /** The first view of the type inside view. */
    private static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children and the loop stops at the first hit, so
        // the result is the first match in pre-order; a non-matching leaf gives null.
        T found = type.isInstance(view) ? type.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }
}
