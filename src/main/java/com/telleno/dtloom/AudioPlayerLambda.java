/*
 * Packs two unrelated one-argument callbacks into one Function1, picked by selector. Selector 0
 * passes a PlaybackScope to AudioPlayerController.stopCommand with the stored controller. Any
 * other selector looks a voice up by string in the stored MainActivity's store.
 */
package com.telleno.dtloom;

import kotlin.jvm.functions.Function1;

import playback.PlaybackScope;

public final class AudioPlayerLambda implements Function1 {

    public final int selector;
    public final Object target;

    public AudioPlayerLambda(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.selector;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                return AudioPlayerController.stopCommand((AudioPlayerController) obj2, (PlaybackScope) obj);
            default:
                MainActivity mainActivity = (MainActivity) obj2;
                String str = (String) obj;
                // While currentChatId is null the lookup returns null without touching the store.
                if (mainActivity.currentChatId == null) {
                    return null;
                }
                return mainActivity.getStore().findVoice(str);
        }
    }
}
