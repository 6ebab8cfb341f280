/*
 * Checks the Binder glue of RemoteApdu and InitCallback. asInterface gives null for null, the
 * object itself when it is attached locally under the descriptor, and otherwise a proxy that
 * marshals each call. The fake service decodes each transaction by code and records it, which pins
 * the wire format: code 1 sends a string and an int and returns a string, code 2 an int, code 3
 * nothing, and code 4 the callback's binder. InitCallback.Stub is checked from the receiving side
 * by feeding it parcels directly.
 */
package com.unionpay.sdk.tsm.connect;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private static final String APDU = "com.unionpay.mobile.tsm.connect.IRemoteApdu";
    private final List<String> calls = new ArrayList<String>();
    private final InitCallback.Stub callback = new InitCallback.Stub() {
        public void onInitFailure() { calls.add("failure"); }
        public void onInitSuccess() { calls.add("success"); }
    };

    @Test
    public void asInterfaceGivesLocalObjectOrProxy() throws Exception {
        assertNull(RemoteApdu.Stub.asInterface(null));
        RemoteApdu local = new RemoteApdu.Stub() {
            { attachInterface(this, APDU); }
            public IBinder asBinder() { return this; }
            public String exchangeApdu(String cmd, int waitMs) { return null; }
            public void setWaitTime(int waitMs) { }
            public void init() { }
            public void registerCallback(InitCallback callback) { }
        };
        assertSame(local, RemoteApdu.Stub.asInterface((IBinder) local));

        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The proxy must write the interface token first; the reply starts with the
                // no-exception header, which the proxy reads before any result.
                data.enforceInterface(APDU);
                String args = code == 1 ? data.readString() + "," + data.readInt()
                        : code == 2 ? "" + data.readInt() : code == 4 ? "" + (data.readStrongBinder() == callback) : "";
                calls.add(code + ":" + args);
                reply.writeNoException();
                if (code == 1) reply.writeString("9000");
                return true;
            }
        };
        RemoteApdu proxy = RemoteApdu.Stub.asInterface(service);
        assertNotSame(service, proxy);
        assertEquals("9000", proxy.exchangeApdu("00A4", 300));
        proxy.setWaitTime(500);
        proxy.init();
        proxy.registerCallback(callback);
        assertEquals(List.of("1:00A4,300", "2:500", "3:", "4:true"), calls);
    }

    @Test
    public void initCallbackAnswersCodes() throws Exception {
        String token = "com.unionpay.mobile.tsm.connect.IInitCallback";
        // Code 1 calls onInitFailure and code 2 onInitSuccess; each parcel carries the token the
        // stub checks.
        for (int code : new int[] { 1, 2 }) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken(token);
            assertTrue(callback.transact(code, data, reply, 0));
            reply.readException();
        }
        assertEquals(List.of("failure", "success"), calls);
        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION replies with the descriptor, and an unknown code such as 99
        // returns false.
        callback.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        assertEquals(token, reply.readString());
        assertFalse(callback.transact(99, Parcel.obtain(), Parcel.obtain(), 0));
    }
}
