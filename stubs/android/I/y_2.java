// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package I;

public final class y_2 {
    public y_2(E_2 player, int kind) {
    }
}
