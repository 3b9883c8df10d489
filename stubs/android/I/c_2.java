// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package I;

public final class c_2 {
    public Object c;

    public void a() {
    }

    public void c(int state) {
    }
}
