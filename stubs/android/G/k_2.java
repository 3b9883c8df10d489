// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package G;

import android.content.Context;

public final class k_2 {
    public k_2(Context context) {
    }
}
