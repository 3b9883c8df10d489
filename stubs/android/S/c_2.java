// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package S;

public final class c_2 {
    public Object b;
    public boolean c;
}
