// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package I;

import android.os.Looper;

public final class E_2 {
    public boolean F;
    public final Looper p = Looper.getMainLooper();
    public final Messages n = new Messages();
    public final long A = 500L;

    public static final class Messages {
        public void e(int what) {
        }
    }

    public void j0(y_2 condition, long timeoutMs) {
        F = true;
    }
}
