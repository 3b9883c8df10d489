// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package B0;

public final class f_2 {
    public final Object g;

    public f_2(Object context) {
        this.g = context;
    }
}
