/*
 * Client-side Binder plumbing for a remote service that accepts a callback binder and game-info
 * strings. Stub.asInterface turns an IBinder into a DataForwardService: it returns the in-process
 * object when one is registered under the descriptor, and otherwise a Proxy that marshals each
 * call into a Parcel transaction.
 */
package com.belmeno.mgpa.gradish;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface DataForwardService extends IInterface{

    void registerCallback(DataForwardCallback callback);
    void updateGameInfo(String gameInfo);

    public abstract static class Stub extends Binder implements DataForwardService{

        public static DataForwardService asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                // The same descriptor string is written as the interface token in both Proxy
                // methods, so the lookup string and the token must stay identical.
                IInterface localInterface = binder.queryLocalInterface("com.belmeno.mgpa.dataforwardsdk.IDataForward");
                return localInterface != null && localInterface instanceof DataForwardService?(DataForwardService)localInterface:new Proxy(binder);
            }
        }

        public static class Proxy implements DataForwardService{

            private final IBinder remoteBinder;

            public Proxy(IBinder binder)
            {
                remoteBinder = binder;
            }
            @Override
            public void registerCallback(DataForwardCallback callback) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.belmeno.mgpa.dataforwardsdk.IDataForward");
                    // A null callback is sent as a null binder rather than skipped.
                    data.writeStrongBinder(callback != null?callback.asBinder():null);
                    // Transaction code 1 selects registration on the remote side. Flags 0 make
                    // this a blocking two-way call, but the reply parcel is never read.
                    remoteBinder.transact(1, data, reply, 0);
                } catch (Throwable e) {
                    // Any failure, including a dead remote, is only printed, so the caller cannot
                    // tell that the call failed.
                    e.printStackTrace();
                } finally {
                    // Both parcels come from the pool and are returned here on success or failure,
                    // so neither may be used after this point.
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public IBinder asBinder() {
                return this.remoteBinder;
            }

            @Override
            public void updateGameInfo(String gameInfo) {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.belmeno.mgpa.dataforwardsdk.IDataForward");
                    data.writeString(gameInfo);
                    // Transaction code 2; a null gameInfo is written as a null string.
                    remoteBinder.transact(2, data, reply, 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
