// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

public final class k1_2 {
    public final int a;

    public k1_2(int a) {
        this.a = a;
    }
}
