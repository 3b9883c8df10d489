// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package L;

public class m_2 {
    public void s(int windowIndex, Object id, Exception error) {
    }
}
