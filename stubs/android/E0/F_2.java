// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

public final class F_2 implements Runnable {
    public final J.d_2 a;
    public final int b;

    public F_2(J.d_2 a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void run() {
    }
}
