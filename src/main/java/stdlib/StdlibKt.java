package stdlib;

import android.net.Uri;

import com.telleno.dtloom.MainActivity;

import java.io.Closeable;
import java.util.Set;

/** Standard-library helpers in the call form the app uses, and the app's rule for trusted URLs. */
public final class StdlibKt {
    private StdlibKt() {
    }

    public static <T> Set<T> setOf(T[] elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }

    public static Object createFailure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(closeable, cause);
    }

    /** The app's own origin: https and a host in MainActivity.allowedHosts. */
    public static boolean isTrustedUrl(Uri uri) {
        return uri != null && "https".equals(uri.getScheme()) && MainActivity.allowedHosts.contains(uri.getHost());
    }
}
