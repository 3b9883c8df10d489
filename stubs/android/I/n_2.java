// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package I;

import android.content.Context;

public final class n_2 {
    public final Context a;
    public boolean v;
    public B.g_2 i;
    public boolean j;
    public boolean k;

    public n_2(Context context) {
        this.a = context;
    }
}
