// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

public class G0_2 {
    public Object c;
    public Object b;

    public static final class Callbacks {
        public void G(int code, L0_2 task, Object info, boolean b) {
        }
    }
}
