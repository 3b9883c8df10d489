// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package D;

public final class c_2 {
    public static final c_2 c = new c_2();
}
