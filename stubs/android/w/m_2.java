// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package w;

import java.util.concurrent.Executor;

public class m_2 {
    public final Object j = new Object();
    public Executor l;

    public void a(j_2 callback) {
    }
}
