// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

import java.util.HashSet;
import java.util.Iterator;

public final class Q1 {
    public static final Q1 b = new Q1();
    public final Commands a = new Commands();

    public static final class Commands extends HashSet<Object> {
        public Iterator<Object> h_3() {
            return iterator();
        }
    }
}
