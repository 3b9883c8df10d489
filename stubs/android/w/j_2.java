// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package w;

import java.util.concurrent.ThreadPoolExecutor;

public final class j_2 {
    public j_2(K0.a_2 callback, ThreadPoolExecutor executor) {
    }
}
