// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Executor;

public class w0_2 {
    public final HashMap<Object, Object> g = new HashMap<>();
    public Context a_3;
    public Executor e;
}
