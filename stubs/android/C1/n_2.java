// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package C1;

public final class n_2 {
    public n_2(int kind) {
    }
}
