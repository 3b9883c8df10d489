// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

public class C0_2 {
    public static final Object b = new Object();
    public static final HashMap<Object, C0_2> c = new HashMap<>();
    public final Impl a;

    public static final class Impl {
        public final String i;
        public final Token j = new Token();
        public Object u;
        public final B.i0_2 player;

        Impl(String id, B.i0_2 player) {
            this.i = id;
            this.player = player;
        }

        public void q() {
        }
    }

    public static final class Token {
        public final TokenInfo a = new TokenInfo();
    }

    public static final class TokenInfo {
        public boolean k() {
            return false;
        }
    }

    public C0_2(Context context, I.x_2 player, M0.d0_2 customLayout, C1.n_2 callback, Bundle extras, Bundle hints, A0.k_2 bitmapLoader) {
        a = new Impl(String.valueOf(System.identityHashCode(this)), player);
        synchronized (b) {
            c.put(a.i, this);
        }
    }

    public B.i0_2 a() {
        return a.player;
    }
}
