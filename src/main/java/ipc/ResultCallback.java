package ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The binder interface a RemoteResult is reached through. */
public interface ResultCallback extends IInterface {
    String DESCRIPTOR = "ipc.ResultCallback";

    void deliver(int code, Bundle bundle) throws RemoteException;

    /** The local stub itself, or a proxy that writes the transaction ResultStub.onTransact reads. */
    static ResultCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ResultCallback) {
            return (ResultCallback) local;
        }
        return new ResultCallback() {
            @Override
            public void deliver(int code, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
