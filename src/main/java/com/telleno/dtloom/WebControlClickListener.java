/*
 * Forwards call-control clicks into the page loaded in MainActivity's WebView: selector 0 toggles
 * mute and any other selector hangs up.
 */
package com.telleno.dtloom;

import android.view.View;
import android.webkit.WebView;

public final class WebControlClickListener implements View.OnClickListener {

    public final int selector;
    public final MainActivity activity;

    public WebControlClickListener(MainActivity mainActivity, int i) {
        this.selector = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                MainActivity mainActivity = this.activity;
                WebView webView = mainActivity.webView;
                // The && guard makes the script do nothing when the page has not defined the
                // function, and the null callback discards its return value.
                webView.evaluateJavascript("window.dtloomToggleMute && window.dtloomToggleMute()", null);
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                WebView webView2 = mainActivity2.webView;
                webView2.evaluateJavascript("window.dtloomHangupCall && window.dtloomHangupCall()", null);
                // Hangup also dismisses the locked-call UI natively, without waiting for the page.
                mainActivity2.dismissLockedCall(true);
                return;
        }
    }
}
