/*
 * Accepts WebView download requests only for http and https URLs, guesses a file name from the
 * URL, Content-Disposition and MIME type, and hands the job to FileTransferRunnable on the UI
 * thread.
 */
package com.telleno.dtloom;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/** Hands the main WebView's http(s) downloads to the system DownloadManager, as DTLoom.downloadHttp does. */
public final class DownloadStartListener implements DownloadListener {
    public final MainActivity activity;

    public DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Other schemes, such as blob: or data:, are ignored here.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            return;
        }
        String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        // Kind 2 falls to FileTransferRunnable's default branch, the download.
        activity.runOnUiThread(new FileTransferRunnable(url, activity, name, mimeType, 2));
    }
}
