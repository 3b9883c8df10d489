// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package B;

public final class g_2 {
    public g_2(int a, int b, int c, int d, int e) {
    }
}
