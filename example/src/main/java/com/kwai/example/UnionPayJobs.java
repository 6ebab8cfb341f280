package com.kwai.example;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.widgets.ClearableEditLayout;
import com.unionpay.mobile.android.widgets.IconTitleRow;
import com.unionpay.mobile.android.widgets.UPWidget;
import com.unionpay.sdk.core.resource.ResourceManager;
import com.unionpay.sdk.core.ui.widget.CardInputView;
import com.unionpay.sdk.core.ui.widget.ContentView;
import com.unionpay.sdk.core.ui.widget.FooterBar;
import com.unionpay.sdk.core.ui.widget.LayoutType;
import com.unionpay.sdk.core.ui.widget.PayFormView;
import com.unionpay.sdk.tsm.connect.InitCallback;
import com.unionpay.sdk.tsm.connect.RemoteApdu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A payment app's screens using the pay widgets, and a client of the secure element service. */
class UnionPayJobs {
    static void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<String>();

        // 1. ClearableEditLayout
        ClearableEditLayout edit = new ClearableEditLayout(activity);
        activity.setContentView(edit);
        edit.setTitle("Card no.");
        edit.setOnInputActionListener(new ClearableEditLayout.OnInputActionListener() {
            public void onInputClick() { events.add("inputClick"); }
            public void onCleared() { events.add("cleared"); }
            public void onFocusStateChanged(boolean hasFocus) { }
        });
        edit.setOnFocusStateListener(hasFocus -> events.add("focus=" + hasFocus));
        EditText field = find(edit, EditText.class);
        ImageView clear = find(edit, ImageView.class);
        edit.setText("6222 0212");
        String before = vis(clear);
        field.requestFocus();
        String focused = vis(clear);
        field.performClick();
        clear.performClick();
        Host.print("edit.clear", "before focus " + before + ", with focus and text " + focused + ", after clear text='"
                + edit.getText() + "' button " + vis(clear) + ", events " + events);
        edit.setText("12");
        edit.setText(null);
        edit.disableInput();
        edit.disableSoftKeyboard();
        Host.print("edit.disable", "text=" + edit.getText() + " button " + vis(clear) + " keyListener="
                + field.getKeyListener() + " showSoftInputOnFocus=" + field.getShowSoftInputOnFocus());

        // 2. IconTitleRow
        events.clear();
        IconTitleRow row = new IconTitleRow(activity, "Checkout", () -> events.add("back"));
        row.getChildAt(0).performClick();
        row.setTitle("Confirm payment");
        row.setIconVisibility(View.VISIBLE);
        String withIcon = "icon " + vis(row.getChildAt(3)) + " arrow " + vis(row.getChildAt(2));
        row.setIconVisibility(View.GONE);
        row.hideAction();
        Host.print("titleRow", "height=" + row.getLayoutParams().height + " colour=#"
                + Integer.toHexString(((ColorDrawable) row.getBackground()).getColor()) + " title='"
                + ((TextView) row.getChildAt(1)).getText() + "' actions=" + events + " setIconVisibility(VISIBLE): "
                + withIcon + ", (GONE): arrow " + vis(row.getChildAt(2)) + ", action after hideAction "
                + vis(row.getChildAt(0)));

        // 3. Secure keypad
        List<String> finished = new ArrayList<String>();
        UPWidget keypad = new UPWidget(activity, finished::add);
        EditText shown = (EditText) keypad.getChildAt(0);
        StringBuilder trace = new StringBuilder();
        for (int key : new int[] { 4, 8, 1, 5, 9, 2, 7, 20, 6, 10 }) {
            keypad.findViewById(key).performClick();
            trace.append(key).append("->").append(shown.getText()).append(' ');
        }
        Host.print("keypad", trace + "finish got " + finished);

        // 4. PayFormView
        ResourceManager rm = ResourceManager.getInstance(activity);
        Drawable icon = rm.getDrawable(1029, -1, -1);
        Drawable bg = rm.getDrawable(2014, -1, -1);
        JSONArray fields = new JSONArray("[{\"key\":\"pan\",\"hint\":\"Card number\"},{\"key\":\"phone\",\"hint\":\"Phone\"}]");
        List<Map<String, Object>> cards = List.of(Map.of("name", "Debit *1234"), Map.of("name", "Credit *5678"));
        events.clear();
        PayFormView card = PayFormView.create(activity, fields, cards, icon, bg, "Pay 88.00");
        card.setExpandable(true);
        PayFormView.Listener listener = new PayFormView.Listener() {
            public void onInputChanged(ContentView view, String text) { events.add("input " + text); }
            public void onHeaderClick(ContentView view) { events.add("header"); }
            public void onTypeSelected(int type) { events.add("type " + type); }
            public void onCardSelected(int index, Map<String, Object> c) { events.add("card " + c.get("name")); }
        };
        card.setListener(listener);
        card.setJsonData(new JSONObject("{\"pan\":\"6222021234\",\"phone\":\"13800000000\"}"));
        CardInputView cardView = (CardInputView) card.getChildAt(0);
        ((ViewGroup) cardView.getChildAt(3)).getChildAt(0).performClick();
        Host.print("payForm.create", "children=" + names(card) + " card=" + names(cardView) + " footer entries="
                + (((FooterBar) card.getChildAt(1)).getChildCount() - 1) + " events=" + events);

        PayFormView simple = PayFormView.createSimple(activity, icon, bg);
        simple.setJsonOptions(new JSONObject("{\"hint\":\"SMS code\",\"maxLength\":6}"));
        ((EditText) ((ViewGroup) simple.getChildAt(0)).getChildAt(2)).setText("12345678");
        Host.print("payForm.createSimple", "children=" + names(simple) + " getInputText=" + simple.getInputText());

        PayFormView alt = PayFormView.createAlt(activity, fields, cards, icon, bg, "ignored");
        Host.print("payForm.createAlt", "children=" + names(alt) + " pan='"
                + ((EditText) ((ViewGroup) alt.getChildAt(0)).getChildAt(3)).getText() + "'");

        events.clear();
        PayFormView later = PayFormView.createIconOnly(activity, icon);
        String empty = "children before rebuild=" + later.getChildCount();
        later.setMode(LayoutType.SIMPLE).setFlags(LayoutType.SIMPLE | LayoutType.CARD | LayoutType.EXTRA).rebuild();
        later.setListener(listener);
        FooterBar footer = (FooterBar) later.getChildAt(1);
        StringBuilder labels = new StringBuilder();
        for (int i = 1; i < footer.getChildCount(); i++) {
            labels.append(((TextView) footer.getChildAt(i)).getText()).append(';');
            footer.getChildAt(i).performClick();
        }
        Host.print("payForm.createIconOnly", empty + ", after rebuild " + names(later) + " footer " + labels
                + " taps " + events);
        Host.print("payForm.images", "1029 #" + Integer.toHexString(((GradientDrawable) icon).getColor().getDefaultColor())
                + ", 2014 #" + Integer.toHexString(((GradientDrawable) bg).getColor().getDefaultColor()));

        // 5. Binder interfaces: a secure element service answering in this process
        events.clear();
        InitCallback callback = new InitCallback.Stub() {
            public void onInitFailure() { events.add("initFailure"); }
            public void onInitSuccess() { events.add("initSuccess"); }
        };
        boolean[] ready = { false };
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                data.enforceInterface("com.unionpay.mobile.tsm.connect.IRemoteApdu");
                events.add("code " + code);
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString(data.readString().startsWith("00A4") ? "9000" : "6D00");
                } else if (code == 3) {
                    ready[0] = true;
                } else if (code == 4) {
                    IBinder client = data.readStrongBinder();
                    Parcel in = Parcel.obtain();
                    Parcel out = Parcel.obtain();
                    client.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), out, 0);
                    events.add("callback is " + out.readString());
                    in.writeInterfaceToken("com.unionpay.mobile.tsm.connect.IInitCallback");
                    client.transact(ready[0] ? 2 : 1, in, Parcel.obtain(), 0);
                }
                return true;
            }
        };
        RemoteApdu apdu = RemoteApdu.Stub.asInterface(service);
        String answer = apdu.exchangeApdu("00A4040008A000000333010101", 500);
        apdu.setWaitTime(1000);
        apdu.registerCallback(callback);
        apdu.init();
        apdu.registerCallback(callback);
        Host.print("remoteApdu", "proxy=" + (apdu != service) + " exchangeApdu=" + answer + " events=" + events);
        RemoteApdu local = new RemoteApdu.Stub() {
            { attachInterface(this, "com.unionpay.mobile.tsm.connect.IRemoteApdu"); }
            public IBinder asBinder() { return this; }
            public String exchangeApdu(String cmd, int waitMs) { return "9000"; }
            public void setWaitTime(int waitMs) { }
            public void init() { }
            public void registerCallback(InitCallback cb) { }
        };
        Host.print("remoteApdu (service in this process)", "asInterface gives it back=" + (RemoteApdu.Stub.asInterface(local.asBinder()) == local));
    }

    private static String vis(View view) {
        return view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
    }

    private static String names(ViewGroup group) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(group.getChildAt(i).getClass().getSimpleName());
        }
        return names.toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
