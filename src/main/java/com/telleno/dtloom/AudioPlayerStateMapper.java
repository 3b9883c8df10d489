/*
 * Wraps pause and resume in a single Function1 over a PlaybackScope: selector 0 returns
 * AudioPlayerController.pauseCommand's result and every other selector returns resumeCommand's.
 * The argument is cast before the switch, so a wrong type fails in both cases.
 */
package com.telleno.dtloom;

import kotlin.jvm.functions.Function1;

import playback.PlaybackScope;

public final class AudioPlayerStateMapper implements Function1 {

    public final int selector;

    public AudioPlayerStateMapper(int i) {
        this.selector = i;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.selector;
        PlaybackScope scope = (PlaybackScope) obj;
        switch (i) {
            case 0:
                return AudioPlayerController.pauseCommand(scope);
            default:
                return AudioPlayerController.resumeCommand(scope);
        }
    }
}
