package com.telleno.dtloom;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

/** DTLoomBrowser: the page opens an http(s) link the way outside links go. */
public final class WebBrowserBridge {
    public final MainActivity activity;

    public WebBrowserBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void open(String url) {
        Uri uri = url != null ? Uri.parse(url) : null;
        String scheme = uri != null ? uri.getScheme() : null;
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            Log.w("dtloom-links", "browser bridge refused: " + url);
            return;
        }
        try {
            if (DtLoomApp.isPieOrLater) {
                activity.startActivity(new Intent(activity, ShadeActivity.class).putExtra("dtloom_shade_url", url));
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (ActivityNotFoundException e) {
            Log.w("MainActivity", "no handler for external url: " + uri);
        }
    }
}
