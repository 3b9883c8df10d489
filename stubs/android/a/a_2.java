// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package a;

import java.util.concurrent.ExecutionException;

public final class a_2 {
    public static Object t(Q0.z_2 future) throws ExecutionException {
        return future.g;
    }

    public static Q0.z_2 v(Object value) {
        Q0.F_2 future = new Q0.F_2();
        future.n(value);
        return future;
    }
}
