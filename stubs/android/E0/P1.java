// Stand-in (minified name kept) for a media3 / futures / emoji-font internal: only the members that PlaybackService and DispatchTask use.
package E0;

import android.os.Bundle;

public final class P1 {
    public final int a;
    public final String b;

    public P1(String b, Bundle extras) {
        this.a = 0;
        this.b = b;
    }
}
