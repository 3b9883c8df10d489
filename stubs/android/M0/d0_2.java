// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package M0;

public final class d0_2 {
    public static final d0_2 k = new d0_2();
}
