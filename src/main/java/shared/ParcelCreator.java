package shared;

import android.os.Parcel;
import android.os.Parcelable;

import ipc.RemoteResult;
import ipc.ResultCallback;

/** A RemoteResult read back from a Parcel, holding the binder it carries. */
public final class ParcelCreator implements Parcelable.Creator<RemoteResult> {
    @Override
    public RemoteResult createFromParcel(Parcel parcel) {
        RemoteResult result = new RemoteResult();
        result.binder = ResultCallback.asInterface(parcel.readStrongBinder());
        return result;
    }

    @Override
    public RemoteResult[] newArray(int size) {
        return new RemoteResult[size];
    }
}
