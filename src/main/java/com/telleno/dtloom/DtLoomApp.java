/*
 * On API 28 and later, gives the WebView in the process whose name ends in ":shade" its own data
 * directory suffix; other processes and older releases skip this. It also holds a fixed list of
 * channel names.
 */
package com.telleno.dtloom;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import androidx.compose.runtime.internal.StabilityInferred;

import app.dispatch.WebViewSetup;

@StabilityInferred(parameters = 1)
public final class DtLoomApp extends Application {
    public static final boolean isPieOrLater = Build.VERSION.SDK_INT >= 28;

    public static final String[] CHANNELS = {"DTLoom", "DTLoomUpdate", "DTLoomPlayer", "DTLoomVoice", "DTLoomMic", "DTLoomCall", "DTLoomUi"};

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        if (!isPieOrLater) {
            return;
        }
        String processName = getProcessName();
        // getProcessName needs API 28, which is why the early return above comes first. A failed
        // suffix call is logged and then rethrown rather than swallowed.
        if (processName != null && processName.endsWith(":shade")) {
            try {
                WebViewSetup.setDataDirectorySuffix();
            } catch (IllegalStateException e) {
                Log.e("dtloom-shade", "setDataDirectorySuffix too late: " + e.getMessage());
                throw e;
            }
        }
    }
}
