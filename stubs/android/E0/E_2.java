// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

import android.os.Looper;

public final class E_2 extends Q0.z_2 {
    public E_2(Looper looper) {
    }
}
