/*
 * Binder on the receiving end of ResultCallback. It answers the descriptor query and unpacks
 * transaction code 1 into an int and an optional Bundle, which it passes to the wrapped
 * RemoteResult's onResult. Other codes go to the base Binder.
 */
package ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public final class ResultStub extends Binder implements ResultCallback {
    public static final int ZERO_CODE = 0;
    public final RemoteResult target;

    public ResultStub(RemoteResult target) {
        this.target = target;
        // attachInterface lets a caller in the same process get this object directly from
        // queryLocalInterface, without parceling.
        attachInterface(this, ResultCallback.DESCRIPTOR);
    }

    @Override // ipc.ResultCallback
    public final void deliver(int i, Bundle bundle) {
        this.target.getClass();
        this.target.onResult(i, bundle);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel data, Parcel reply, int i2) throws RemoteException {
        String str = ResultCallback.DESCRIPTOR;
        // Only user transaction codes must carry the interface token; system codes such as the
        // descriptor query skip the check.
        if (i >= IBinder.FIRST_CALL_TRANSACTION && i <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(str);
        }
        // The descriptor query is answered with the descriptor.
        if (i == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString(str);
            return true;
        }
        if (i != 1) {
            return super.onTransact(i, data, reply, i2);
        }
        // Wire layout for code 1: an int result code, then an int flag. A non-zero flag means a
        // Bundle follows; zero yields a null bundle.
        int iReadInt = data.readInt();
        Parcelable.Creator creator = Bundle.CREATOR;
        deliver(iReadInt, data.readInt() != 0 ? (Bundle) creator.createFromParcel(data) : null);
        return true;
    }
}
