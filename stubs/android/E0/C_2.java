// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

public class C_2 {
    public final Impl c = new Impl();

    public static final class Impl {
        public boolean D() {
            return false;
        }

        public Q1 G() {
            return Q1.b;
        }

        public Q0.z_2 O(P1 command, Bundle extras) {
            return a.a_2.v(new T1(0));
        }
    }

    public C_2(Context context, C0_2.Token token, Bundle hints, v0_2 listener, Looper looper, E_2 future, A0.k_2 loader) {
    }

    public void I() {
    }
}
