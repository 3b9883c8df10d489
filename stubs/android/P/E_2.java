// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package P;

public class E_2 {
    public void m(int windowIndex, A_2 id, w_2 data) {
    }
}
