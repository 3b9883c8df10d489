// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package A0;

public final class k_2 {
    public Object h;

    public k_2(Object loader) {
        this.h = loader;
    }
}
