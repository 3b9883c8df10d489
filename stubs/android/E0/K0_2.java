// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

import android.view.KeyEvent;

public class K0_2 {
    public final Holder g = new Holder();
    public final G0_2.Callbacks h = new G0_2.Callbacks();
    public Object s;

    public static final class Holder {
        public final Listeners e = new Listeners();
    }

    public static final class Listeners {
        public void l(A0_2 controller) {
        }
    }

    public boolean g(A0_2 controller) {
        return false;
    }

    public void a(KeyEvent event, boolean b) {
    }

    public boolean h() {
        return false;
    }
}
