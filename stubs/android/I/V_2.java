// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package I;

public class V_2 {
    public Host h;

    public static class Host {
        public void m(int windowIndex, P.A_2 id, P.w_2 data) {
        }

        public void s(int windowIndex, P.A_2 id, Exception error) {
        }
    }
}
