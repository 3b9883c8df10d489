package app.dispatch;

import android.webkit.WebView;

/** Gives the shade process its own WebView data directory. */
public final class WebViewSetup {
    private WebViewSetup() {
    }

    public static void setDataDirectorySuffix() {
        WebView.setDataDirectorySuffix("shade");
    }
}
