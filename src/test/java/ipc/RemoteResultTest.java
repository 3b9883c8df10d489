/*
 * Tests for RemoteResult and its binder pieces. A copy rebuilt from a parcel forwards send to the
 * original's onResult, with or without a bundle. A ResultCallback obtained for a binder with no
 * local interface reaches a ResultStub through a transaction. A RemoteResult that was never
 * parcelled records nothing on send.
 */
package ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteResultTest {
    /**
     * Records each code and bundle in call order, so tests can check both how many results arrived
     * and what they held.
     */
    static final class Recorder extends RemoteResult {
        final List<Object[]> results = new ArrayList<>();

        @Override
        public void onResult(int code, Bundle bundle) {
            results.add(new Object[]{code, bundle});
        }
    }

    static RemoteResult throughParcel(RemoteResult original) {
        Parcel parcel = Parcel.obtain();
        // After writing, the position is reset to 0; without the reset, CREATOR would read from
        // the end of the data.
        original.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RemoteResult copy = RemoteResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void aParcelledCopyDeliversToTheOriginalWithAndWithoutABundle() {
        Recorder original = new Recorder();
        RemoteResult copy = throughParcel(original);
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");

        copy.send(7, bundle);
        // A null bundle is sent second to show that it arrives as null and that the order of sends
        // is kept.
        copy.send(8, null);

        assertEquals(2, original.results.size());
        assertEquals(7, original.results.get(0)[0]);
        assertEquals("v", ((Bundle) original.results.get(0)[1]).getString("k"));
        assertEquals(8, original.results.get(1)[0]);
        assertNull(original.results.get(1)[1]);
    }

    @Test
    public void theProxyWritesTheTransactionTheStubReads() throws Exception {
        Recorder original = new Recorder();
        ResultStub stub = new ResultStub(original);
        // A binder that hides its local interface, as one from another process would.
        android.os.Binder remote = new android.os.Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                // Binder.transact on the stub calls its onTransact, so the stub reads the parcel
                // that the caller wrote.
                return stub.transact(code, data, reply, flags);
            }
        };
        Bundle bundle = new Bundle();
        bundle.putInt("n", 3);

        // Because the binder exposes no local interface, the test name says this call goes through
        // the proxy: deliver's code and bundle cross as a transaction to the stub.
        ResultCallback.asInterface(remote).deliver(5, bundle);

        assertEquals(5, original.results.get(0)[0]);
        assertEquals(3, ((Bundle) original.results.get(0)[1]).getInt("n"));
    }

    @Test
    public void anObjectNeverParcelledDropsSend() {
        Recorder original = new Recorder();
        // send on an object that never went through a parcel records nothing, as the empty result
        // list shows.
        original.send(1, null);
        assertEquals(0, original.results.size());
    }
}
