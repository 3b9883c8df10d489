// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package I;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public final class x_2 implements B.i0_2 {
    public AudioTrack O;
    public final Toggle A = new Toggle();
    public final c_2 B_3 = new c_2();
    public final E_2 k = new E_2();
    public final Listeners l = new Listeners();
    public final Wrapper i = new Wrapper();
    public final S.e t = new S.h_2();
    public final J.d_2 r = new J.d_2();
    public W_2 f0 = new W_2();
    public final Object h = new R.o_2();
    public Surface Q;
    public D.c_2 X;
    public boolean b0;

    public static final class Toggle {
        public void c(boolean on) {
        }
    }

    public static final class Listeners {
        public void f(int event, Object value) {
        }

        public void d() {
        }
    }

    public static final class Wrapper {
        public final Handler a = new Handler(Looper.getMainLooper());
    }

    public static final class Timeline {
        public int o() {
            return 0;
        }
    }

    public x_2(n_2 builder) {
    }

    public boolean p() {
        return false;
    }

    public Timeline q() {
        return new Timeline();
    }

    public void t0() {
    }
}
