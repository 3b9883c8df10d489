package links;

import android.net.Uri;

import stdlib.StdlibKt;

/** Which links belong to the app's own origin. */
public final class LinkPolicy {
    private LinkPolicy() {
    }

    public static boolean isOwnUrl(Uri uri) {
        return StdlibKt.isTrustedUrl(uri);
    }
}
