// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package L;

public final class l_2 {
    public int a;
    public Object b;
}
