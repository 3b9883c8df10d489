/*
 * Parcelable result receiver. When first written to a parcel, it creates a ResultStub binder
 * around itself, so a remote holder of that binder can call back into onResult here. send forwards
 * a code and bundle through the binder; it does nothing when no binder exists and drops remote
 * failures.
 */
package ipc;

import shared.ParcelCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class RemoteResult implements Parcelable {
    public static final Parcelable.Creator<RemoteResult> CREATOR = new ParcelCreator();
    public ResultCallback binder;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    // Called when a result arrives through the binder; subclasses override it.
    public void onResult(int i, Bundle bundle) {
    }

    public final void send(int i, Bundle bundle) {
        ResultCallback callback = this.binder;
        if (callback != null) {
            try {
                callback.deliver(i, bundle);
            } catch (RemoteException unused) {
            }
        }
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // Synchronized so that concurrent writes create only one stub, and every parcel carries
        // the same binder.
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new ResultStub(this);
            }
            parcel.writeStrongBinder(this.binder.asBinder());
        }
    }
}
