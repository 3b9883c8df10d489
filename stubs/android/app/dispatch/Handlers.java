// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package app.dispatch;

import android.os.Handler;

public final class Handlers {
    public static void prepare() {
    }

    public static void post(Handler handler, Runnable task) {
        handler.post(task);
    }
}
