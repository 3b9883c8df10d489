// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package I;

public final class W_2 {
    public boolean p;
    public Object b;
    public long q;
    public long r;
    public long s;

    public W_2 a() {
        return this;
    }

    public W_2 g(int state) {
        return this;
    }

    public W_2 b(Object id) {
        return this;
    }
}
