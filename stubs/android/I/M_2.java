// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package I;

public class M_2 {
    public Host c;

    public static final class Host {
        public x_2 m;
        public Queue j;
    }

    public static final class Queue {
        public Object a;
        public Object b;
        public Object d;
        public P.A_2 e;
        public P.A_2 f;

        public void d(Object timeline) {
        }
    }
}
