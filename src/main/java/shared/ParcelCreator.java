package shared;

import android.os.Parcel;
import android.os.Parcelable;

import ipc.RemoteResult;
import ipc.ResultCallback;

/** 22: a RemoteResult read back from a Parcel, holding the binder it carries. */
public final class ParcelCreator implements Parcelable.Creator<RemoteResult> {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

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
