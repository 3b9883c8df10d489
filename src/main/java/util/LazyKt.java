package util;

import java.io.InputStream;
import java.io.OutputStream;

/** Stream copy in the call form the app uses. */
public final class LazyKt {
    private LazyKt() {
    }

    public static long copyTo(InputStream in, OutputStream out) {
        return kotlin.io.ByteStreamsKt.copyTo(in, out, 8192);
    }
}
