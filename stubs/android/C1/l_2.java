// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package C1;

import android.content.Context;

public final class l_2 {
    public static Provider g(Context context) {
        return null;
    }

    public static final class Provider {
        public w.m_2 a;
    }
}
