/*
 * Defines the one-way Binder callback for connection events, each carrying an int event code and
 * two strings named node and address. Proxy marshals the three values after the interface token.
 * Stub.onTransact unmarshals them in the same order and calls onEvent on the receiving object.
 * asInterface chooses between direct local use and a Proxy.
 */
package com.evlavio.blingvpn.coreservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICoreServiceConnectedEventCallback extends IInterface {

    abstract class Stub extends Binder implements ICoreServiceConnectedEventCallback {
        private static final String DESCRIPTOR = "com.evlavio.blingvpn.coreservice.ICoreServiceConnectedEventCallback";

        public Stub() {
            super();

            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static ICoreServiceConnectedEventCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);

            if (localInterface != null && localInterface instanceof ICoreServiceConnectedEventCallback) {
                return (ICoreServiceConnectedEventCallback) localInterface;
            }

            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads run readInt then two
                    // readString calls, matching Proxy.onEvent's write order.
                    onEvent(
                            data.readInt(),
                            data.readString(),
                            data.readString()
                    );
                    return true;

                // Descriptor query from the framework, answered without an interface token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICoreServiceConnectedEventCallback {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {

                return this.remote;
            }

            public void onEvent(int event, String node, final String address) throws RemoteException {

                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(event);
                    data.writeString(node);
                    data.writeString(address);

                    // Returns when transact succeeds or no fallback exists, so only a false result
                    // with sDefaultImpl set reaches the fallback call; the finally block still
                    // recycles the parcel on this early return.
                    if (this.remote.transact(TRANSACTION_onEvent, data, null, IBinder.FLAG_ONEWAY)
                            || getDefaultImpl() == null) {
                        return;
                    }

                    getDefaultImpl().onEvent(event, node, address);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Static fallback shared by every proxy of this interface, read through
             * getDefaultImpl.
             */
            public static ICoreServiceConnectedEventCallback sDefaultImpl;
        }

        static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public static ICoreServiceConnectedEventCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    void onEvent(int event, String node, String address) throws RemoteException;
}
