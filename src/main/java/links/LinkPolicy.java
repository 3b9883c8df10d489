package links;

import android.net.Uri;

import com.telleno.dtloom.MainActivity;

/** Which links belong to the app's own origin. */
public final class LinkPolicy {
    private LinkPolicy() {
    }

    /** https and a host in MainActivity.allowedHosts. */
    public static boolean isOwnUrl(Uri uri) {
        return uri != null && "https".equals(uri.getScheme()) && MainActivity.allowedHosts.contains(uri.getHost());
    }
}
