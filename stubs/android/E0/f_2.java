// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

public final class f_2 implements Runnable {
    public f_2(w0_2 manager, E_2 future, v0_2 listener, C0_2 session, int kind) {
    }

    @Override
    public void run() {
    }
}
