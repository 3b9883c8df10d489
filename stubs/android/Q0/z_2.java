// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package Q0;

import java.util.concurrent.Executor;

public class z_2 {
    public Object g;

    public void a(Runnable listener, Executor executor) {
        executor.execute(listener);
    }
}
