// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E;

import android.util.Log;

public final class b_2 {
    public static void i(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }

    public static void r(String tag, String message) {
        Log.i(tag, message);
    }

    public static void j(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
