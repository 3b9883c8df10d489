package com.telleno.dtloom;

import android.webkit.JavascriptInterface;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/** DTLoomUpdate: the page starts an update check and, once an update is announced, its install. */
public final class WebUpdateBridge {
    public final UpdateChecker updater;

    public WebUpdateBridge(UpdateChecker updater) {
        this.updater = updater;
    }

    @JavascriptInterface
    public final void check() {
        updater.activity.runOnUiThread(new MainActivityRunnable(updater.activity, 3));
    }

    /** Does nothing until a verified APK has been downloaded. */
    @JavascriptInterface
    public final void install() {
        File file = updater.downloadFile;
        if (file != null) {
            BuildersKt.launch(updater.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new InstallApkContinuation(updater, file, null));
        }
    }
}
