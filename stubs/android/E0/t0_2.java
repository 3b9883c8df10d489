// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

public final class t0_2 {
    public final String a;
    public final int b;

    public t0_2(String a, int b) {
        this.a = a;
        this.b = b;
    }
}
