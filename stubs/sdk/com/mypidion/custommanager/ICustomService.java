// Stand-in for the device maker's system service interface com.mypidion.custommanager.ICustomService (AIDL on the device; not served by any registry).
package com.mypidion.custommanager;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Device property access ("customservice"). Calls go through the binder as transactions 1 (set) and
 * 2 (get) with the interface token; no device here registers the service.
 */
public interface ICustomService extends IInterface {
    void setBBProperty(String key, String value) throws RemoteException;

    String getBBProperty(String key) throws RemoteException;

    /**
     * In generated AIDL code Stub extends Binder and implements the interface with an onTransact
     * for the service side; this stub keeps only asInterface and the client proxy, so nothing here
     * can answer the calls.
     */
    abstract class Stub {
        static final String DESCRIPTOR = "com.mypidion.custommanager.ICustomService";

        public static ICustomService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICustomService ? (ICustomService) local : new Proxy(binder);
        }

        private static class Proxy implements ICustomService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setBBProperty(String key, String value) throws RemoteException {
                transact(1, key, value);
            }

            @Override
            public String getBBProperty(String key) throws RemoteException {
                return transact(2, key, null);
            }

            private String transact(int code, String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    if (code == 1) data.writeString(value);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return code == 2 ? reply.readString() : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
