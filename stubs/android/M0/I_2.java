// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package M0;

import java.util.List;

public class I_2 extends G_2 {
    public static final G_2 h = new I_2();

    public static I_2 k(List<?> items) {
        return new I_2();
    }
}
