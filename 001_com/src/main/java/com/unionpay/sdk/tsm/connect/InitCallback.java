/*
 * Binder callback through which a remote service reports whether initialization failed or
 * succeeded. A subclass of Stub implements the two methods, and Stub turns each incoming
 * transaction into a call to one of them.
 */
package com.unionpay.sdk.tsm.connect;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface InitCallback extends IInterface {
    public abstract void onInitFailure() throws RemoteException;

    public abstract void onInitSuccess() throws RemoteException;

    public static abstract class Stub extends Binder implements InitCallback {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object directly to
            // callers in the same process.
            attachInterface(this, "com.unionpay.mobile.tsm.connect.IInitCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 calls onInitFailure and code 2 calls onInitSuccess. Before each call,
         * enforceInterface checks the caller's descriptor token; afterwards, writeNoException
         * writes the reply header the caller reads. Other codes go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.unionpay.mobile.tsm.connect.IInitCallback");
                break;
            case 1:
                data.enforceInterface("com.unionpay.mobile.tsm.connect.IInitCallback");
                onInitFailure();
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.unionpay.mobile.tsm.connect.IInitCallback");
                onInitSuccess();
                reply.writeNoException();
                break;
            default:
                return super.onTransact(code, data, reply, flags);
            }
            return true;
        }
    }
}
