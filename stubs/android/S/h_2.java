// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package S;

import java.util.concurrent.CopyOnWriteArrayList;

public final class h_2 implements e {
    public final Listeners b = new Listeners();

    public static final class Listeners {
        public final CopyOnWriteArrayList<c_2> a = new CopyOnWriteArrayList<>();
    }
}
