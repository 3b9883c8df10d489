// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package J;

public final class d_2 {
    public final E.A_2 n = new E.A_2();
}
