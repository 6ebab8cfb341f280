/*
 * Binder interface for sending APDU command strings to a remote service and getting a response
 * string back, for setting a wait time, for starting initialization and for registering an
 * InitCallback. asInterface returns the local object when the service is in the same process.
 * Otherwise it wraps the binder in a Proxy that turns each call into a Parcel sent under a fixed
 * transaction code: 1 for exchangeApdu, 2 for setWaitTime, 3 for init and 4 for registerCallback.
 * The code numbers and the order in which arguments are written must match what the service reads.
 */
package com.unionpay.sdk.tsm.connect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface RemoteApdu extends IInterface {
    public abstract String exchangeApdu(String cmd, int waitMs) throws RemoteException;

    public abstract void setWaitTime(int waitMs) throws RemoteException;

    public abstract void init() throws RemoteException;

    public abstract void registerCallback(InitCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements RemoteApdu {
        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * new Proxy otherwise.
         */
        public static RemoteApdu asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.unionpay.mobile.tsm.connect.IRemoteApdu");
            if ((iin != null) && ((iin instanceof RemoteApdu))) {
                return (RemoteApdu) iin;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements RemoteApdu {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * The token, then cmd, then waitMs are written in the order the service reads them.
             * Flag 0 makes the call synchronous. readException rethrows any remote exception
             * before the result is read. The finally block recycles both parcels even when the
             * call throws.
             */
            public String exchangeApdu(String cmd, int waitMs) throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.unionpay.mobile.tsm.connect.IRemoteApdu");
                    data.writeString(cmd);
                    data.writeInt(waitMs);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Sends only the token and the int under code 2, with no reply value beyond the
             * exception header.
             */
            public void setWaitTime(int waitMs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.unionpay.mobile.tsm.connect.IRemoteApdu");
                    data.writeInt(waitMs);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void init() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.unionpay.mobile.tsm.connect.IRemoteApdu");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(InitCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.unionpay.mobile.tsm.connect.IRemoteApdu");
                    // A null callback is sent as a null binder. Otherwise the service gets the
                    // callback's binder and can reach onInitFailure or onInitSuccess through
                    // InitCallback codes 1 and 2.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
