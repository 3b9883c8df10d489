// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E;

public final class A_2 {
    public void c(Runnable task) {
        task.run();
    }
}
