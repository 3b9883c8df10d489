package com.telleno.dtloom;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

/** DTLoomMic: the page holds the microphone foreground service while it records. */
public final class WebMicBridge {
    public final MainActivity activity;

    public WebMicBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void beginCapture() {
        try {
            activity.startForegroundService(new Intent(activity, MicForegroundService.class));
        } catch (Exception e) {
            Log.w("MicFgs", "beginCapture failed: " + e.getMessage());
        }
    }

    @JavascriptInterface
    public final void endCapture() {
        try {
            activity.startService(new Intent(activity, MicForegroundService.class).setAction(MicForegroundService.ACTION_END));
        } catch (Exception e) {
            Log.w("MicFgs", "endCapture failed: " + e.getMessage());
        }
    }
}
