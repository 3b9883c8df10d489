// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

public final class d0_2 {
    public static Object b(Object player, Object items, P.A_2 first, B.o0_2 b) {
        return null;
    }
}
