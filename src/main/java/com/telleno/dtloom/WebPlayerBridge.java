package com.telleno.dtloom;

import android.webkit.JavascriptInterface;

/** DTLoomPlayer: the page plays stored voice clips by id. */
public final class WebPlayerBridge {
    public final AudioPlayerController controller;

    public WebPlayerBridge(AudioPlayerController controller) {
        this.controller = controller;
    }

    @JavascriptInterface
    public final boolean play(String id) {
        return id != null && controller.play(id);
    }

    @JavascriptInterface
    public final void pause() {
        controller.pause();
    }

    @JavascriptInterface
    public final void resume() {
        controller.resume();
    }

    @JavascriptInterface
    public final void stop() {
        controller.stop();
    }
}
