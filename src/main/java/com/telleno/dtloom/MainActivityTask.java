package com.telleno.dtloom;

import android.net.Uri;
import android.webkit.WebView;

import collections.ListsKt;

/**
 * 2: runs after a page finished. The page is ready for chat links from then on, and a link parked
 * while it loaded is opened now.
 */
public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final WebView view;

    public MainActivityTask(MainActivity activity, WebView view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        activity.chatReady = true;
        Uri pending = activity.pendingChatUri;
        if (pending != null) {
            activity.pendingChatUri = null;
            String id = ListsKt.lastOrNull(pending.getPathSegments());
            if (id != null) {
                activity.openChat(id);
            }
        }
    }
}
