// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package L;

public final class A_2 {
    public Object b;
    public Object c;
    public Object d;
}
