/*
 * Binder interface that carries forwarded text from another process into this one. A local
 * subclass of Stub implements onDataForward. Incoming transaction code 1 is unparceled into that
 * call, and every other code goes to the default Binder handling.
 */
package com.belmeno.mgpa.gradish;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback that DataForwardService.registerCallback hands to the remote side, which calls it
 * back through the Stub with the data it forwards.
 */
public interface DataForwardCallback extends IInterface {

    void onDataForward(String data);

    abstract class Stub extends Binder implements DataForwardCallback {
        public static final String DESCRIPTOR = "com.belmeno.mgpa.dataforwardsdk.IDataForwardCallback";
        public static final int TRANSACTION_ON_DATA_FORWARD = 1;

        public Stub() {
            // attachInterface makes queryLocalInterface return this object for DESCRIPTOR, so
            // callers in the same process can skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_ON_DATA_FORWARD) {
                // Rejects parcels written for another interface token; the sender must write
                // DESCRIPTOR before the string.
                data.enforceInterface(DESCRIPTOR);
                onDataForward(data.readString());
                return true;
            }
            // Other codes, including the framework's own, fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
