// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

import android.content.Context;

public final class v0_2 {
    public v0_2(Context service, C0_2 session) {
    }
}
