/*
 * Supplies objects on demand as a Function0. Selector 0 builds a new VoiceStore rooted at the
 * MainActivity's files directory on each call. Any other selector delegates to
 * WebHapticBridge.createVibrator.
 */
package com.telleno.dtloom;

import kotlin.jvm.functions.Function0;

import java.io.File;

public final class LazyProvider implements Function0 {

    public final int selector;
    public final Object target;

    public LazyProvider(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        int i = this.selector;
        Object obj = this.target;
        switch (i) {
            case 0:
                File filesDir = ((MainActivity) obj).getFilesDir();
                return new VoiceStore(filesDir);
            default:
                return WebHapticBridge.createVibrator((WebHapticBridge) obj);
        }
    }
}
