// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package Q0;

public final class t_2 implements Runnable {
    public t_2(int kind, z_2 future, Object callback) {
    }

    @Override
    public void run() {
    }
}
