package playback;

import android.media.MediaPlayer;

/** The player that plays the current clip, and that clip's id. */
public final class PlaybackScope {
    public MediaPlayer player;
    public String clipId;
}
