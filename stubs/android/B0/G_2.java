// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package B0;

public final class G_2 {
    public int h;
    public Object i;
}
