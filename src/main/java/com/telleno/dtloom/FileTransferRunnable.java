package com.telleno.dtloom;

import android.app.Activity;

/**
 * kind selects the WebHapticBridge file job for the source URL or data: 0 shares it, 1 saves it to
 * Downloads, and any other value downloads it.
 */
public final class FileTransferRunnable implements Runnable {
    public final int kind;
    public final String source;
    public final String result;
    public final String type;
    public final Activity activity;

    /**
     * This constructor always uses kind 1, the save.
     */
    public FileTransferRunnable(String source, Activity activity, String result, String type) {
        this.kind = 1;
        this.source = source;
        this.result = result;
        this.type = type;
        this.activity = activity;
    }

    public FileTransferRunnable(String source, Activity activity, String result, String type, int kind) {
        this.kind = kind;
        this.source = source;
        this.activity = activity;
        this.result = result;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WebHapticBridge.shareFromUrl(this.source, this.activity, this.result, this.type);
                return;
            case 1:
                WebHapticBridge.saveBlobToDownloads(this.source, this.activity, this.result, this.type);
                return;
            default:
                WebHapticBridge.downloadFile(this.source, this.activity, this.result, this.type);
                return;
        }
    }
}
