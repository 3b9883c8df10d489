/*
 * Runs one of several MainActivity actions when posted as a Runnable, for example through
 * runOnUiThread as WebVoiceBridge does with selector 1. Selectors 0 and 1 both clear the WebView
 * cache, 2 dismisses the locked-call UI with true, 3 starts an update check, and any other value
 * dismisses with false.
 */
package com.telleno.dtloom;

import android.webkit.WebView;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainActivityRunnable implements Runnable {

    public final int selector;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity mainActivity, int i) {
        this.selector = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.selector) {
            case 0:
                WebView webView = mainActivity.webView;
                // Passing true also removes the disk-cached files, not only the in-memory cache.
                webView.clearCache(true);
                break;
            case 1:
                WebView webView2 = mainActivity.webView;
                webView2.clearCache(true);
                break;
            case 2:
                mainActivity.dismissLockedCall(true);
                break;
            case 3:
                UpdateChecker updateChecker = mainActivity.updateBridge;
                // With no update bridge there is nothing to check, and the runnable does nothing.
                if (updateChecker != null) {
                    CheckUpdateContinuation task = new CheckUpdateContinuation(updateChecker, null);
                    // Launches CheckUpdateContinuation on the checker's own scope with the default
                    // start, so run returns without waiting for the check.
                    BuildersKt.launch(updateChecker.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                    break;
                }
                break;
            default:
                mainActivity.dismissLockedCall(false);
                break;
        }
    }
}
