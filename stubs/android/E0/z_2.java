// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

public final class z_2 implements Runnable {
    public z_2(E_2 future, C_2 controller, int kind) {
    }

    @Override
    public void run() {
    }
}
