// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package Q0;

public class F_2 extends z_2 {
    public boolean cancel(boolean interrupt) {
        g = new a_2();
        return true;
    }

    public boolean m(Throwable error) {
        g = new a_2();
        return true;
    }

    public boolean n(Object value) {
        g = value;
        return true;
    }

    public boolean l(Object value) {
        g = value;
        return true;
    }
}
