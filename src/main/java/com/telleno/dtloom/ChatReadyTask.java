package com.telleno.dtloom;

import android.net.Uri;

import kotlin.collections.CollectionsKt;

/**
 * Runs after a page finished. The page is ready for chat links from then on, and a link parked
 * while it loaded is opened now.
 */
public final class ChatReadyTask implements Runnable {
    public final MainActivity activity;

    public ChatReadyTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.chatReady = true;
        Uri pending = activity.pendingChatUri;
        if (pending != null) {
            activity.pendingChatUri = null;
            String id = CollectionsKt.lastOrNull(pending.getPathSegments());
            if (id != null) {
                activity.openChat(id);
            }
        }
    }
}
