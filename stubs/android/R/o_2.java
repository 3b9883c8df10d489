// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package R;

public final class o_2 {
    public final Object c = new Object();
    public L.A_2 h;
    public Object a;
    public Object b;
}
