/*
 * Defines the one-way Binder callback carrying service state changes as three ints: state, error
 * code and progress. Proxy writes them after the interface token under FIRST_CALL_TRANSACTION.
 * Stub reads them in the same order before calling onStateChanged on the receiver. asInterface
 * returns the in-process object directly when there is one and a Proxy otherwise.
 */
package com.evlavio.blingvpn.coreservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICoreServiceStateCallback extends IInterface {
    abstract class Stub extends Binder implements ICoreServiceStateCallback {
        private static final String DESCRIPTOR = "com.evlavio.blingvpn.coreservice.ICoreServiceStateCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public static ICoreServiceStateCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);

            if (localInterface != null && localInterface instanceof ICoreServiceStateCallback) {
                return (ICoreServiceStateCallback) localInterface;
            }

            return new ICoreServiceStateCallback.Stub.Proxy(binder);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Case order does not affect matching: FIRST_CALL_TRANSACTION runs its own branch,
            // INTERFACE_TRANSACTION has an empty case that leaves the switch for the descriptor
            // write below, and any other code returns from Binder.onTransact.
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // FIRST_CALL_TRANSACTION itself is the code for onStateChanged; Proxy sends the
                // same value.
                case FIRST_CALL_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);

                    // Reads follow Proxy.onStateChanged's write order; all three are ints, so a
                    // misordering would go unnoticed at runtime.
                    int state = data.readInt();
                    int errorCode = data.readInt();
                    int progress = data.readInt();

                    onStateChanged(state, errorCode, progress);

                    return true;
                case INTERFACE_TRANSACTION:
            }
            // interface descriptor query
            reply.writeString(DESCRIPTOR);

            return true;
        }

        private static class Proxy implements ICoreServiceStateCallback {
            public static ICoreServiceStateCallback sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {

                return this.remote;
            }

            public void onStateChanged(int state, int errorCode, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    data.writeInt(errorCode);
                    data.writeInt(progress);

                    // The fallback runs only when transact returns false and sDefaultImpl is set;
                    // every other path returns, with the parcel still recycled in finally.
                    if (this.remote.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY) || getDefaultImpl() == null) {
                        return;
                    }

                    getDefaultImpl().onStateChanged(state, errorCode, progress);
                } finally {
                    data.recycle();
                }
            }
        }

        public static ICoreServiceStateCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    void onStateChanged(int state, int errorCode, int progress) throws RemoteException;
}
