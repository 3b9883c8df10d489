// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

public final class D1_2 {
    public static void i(Object callback, B0_2 command) {
    }
}
