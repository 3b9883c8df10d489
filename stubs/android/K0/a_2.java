// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package K0;

public class a_2 {
    public void u(Throwable error) {
    }
}
