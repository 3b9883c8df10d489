package com.telleno.dtloom;

import android.webkit.JavascriptInterface;

/** DTLoomCall: the page asks for the call action that a call link left. */
public final class WebCallBridge {
    public final MainActivity activity;

    public WebCallBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final boolean hasPendingAction() {
        return activity.consumePendingCall();
    }

    /** The live call action as PendingCallIntent.toKey() JSON, or "" when there is none. */
    @JavascriptInterface
    public final String getPendingAction() {
        if (!activity.consumePendingCall()) {
            return "";
        }
        synchronized (activity.stateLock) {
            PendingCallIntent pending = activity.pendingCall;
            return pending != null ? pending.toKey() : "";
        }
    }
}
