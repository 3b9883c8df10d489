/*
 * Keeps at most one MediaPlayer, held in scope together with the id of its clip, and reports each
 * change to the page. play resolves the id, ends the current clip, installs the new player in
 * scope and starts it. pause, resume and stop run a command on scope under its lock through apply;
 * the static commands return the state to report, or null for none. Player callbacks end in
 * finish, which acts only if their player is still the one in scope, so a stopped or replaced
 * player is not released a second time.
 */
package com.telleno.dtloom;

import android.media.MediaPlayer;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import kotlin.jvm.functions.Function1;
import playback.PlaybackScope;

/**
 * Plays stored voice clips on the device's player. The resolver turns a clip id into its file,
 * and every state change reaches the page as a 'dtloom-player-state' event with detail {state, id}.
 */
public final class AudioPlayerController {
    public final MainActivity activity;
    public final WebView webView;
    public final Function1 resolver;
    /**
     * The monitor of this object guards player and clipId in play, apply and finish.
     */
    public final PlaybackScope scope = new PlaybackScope();

    public AudioPlayerController(MainActivity activity, WebView webView, Function1 resolver) {
        this.activity = activity;
        this.webView = webView;
        this.resolver = resolver;
    }

    /** False when the id resolves to no file; the clip playing before is stopped first. */
    public final boolean play(String id) {
        File file = (File) resolver.invoke(id);
        if (file == null) {
            return false;
        }
        // Any earlier clip is ended before the new player takes its place in scope.
        stop();
        MediaPlayer player = new MediaPlayer();
        // The player goes into scope before its listeners are set and it starts, so an early
        // completion or error already matches it in finish.
        synchronized (scope) {
            scope.player = player;
            scope.clipId = id;
        }
        player.setOnCompletionListener(mp -> finish(mp, id, "ended"));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener and only "error" is reported.
        player.setOnErrorListener((mp, what, extra) -> {
            finish(mp, id, "error");
            return true;
        });
        try {
            player.setDataSource(file.getPath());
            // prepare is synchronous and blocks the calling thread until the file is ready.
            player.prepare();
            player.start();
            dispatchState("playing", id);
        } catch (Exception e) {
            Log.w("AudioPlayer", "play failed " + id + ": " + e.getMessage());
            finish(player, id, "error");
        }
        return true;
    }

    public final void pause() {
        apply(new AudioPlayerStateMapper(0));
    }

    public final void resume() {
        apply(new AudioPlayerStateMapper(1));
    }

    public final void stop() {
        apply(new AudioPlayerLambda(this, 0));
    }

    public final void release() {
        stop();
    }

    /** Runs a command on the current player and reports the state it returns, if any. */
    private void apply(Function1 command) {
        String id;
        Object state;
        // The id is read before the command runs because a stop clears clipId, so the event still
        // names the clip that was stopped; the event goes out after the lock is released.
        synchronized (scope) {
            id = scope.clipId;
            state = command.invoke(scope);
        }
        if (state != null) {
            dispatchState((String) state, id);
        }
    }

    /** Releases a player that ended or failed, if it is still the current one. */
    private void finish(MediaPlayer player, String id, String state) {
        synchronized (scope) {
            // A player that was stopped or replaced meanwhile is no longer in scope and was
            // released by whoever removed it, so it is left alone and nothing is reported.
            if (scope.player != player) {
                return;
            }
            scope.player = null;
            scope.clipId = null;
        }
        player.release();
        dispatchState(state, id);
    }

    public static Object stopCommand(AudioPlayerController controller, PlaybackScope scope) {
        MediaPlayer player = scope.player;
        if (player == null) {
            return null;
        }
        scope.player = null;
        scope.clipId = null;
        // stop throws IllegalStateException on a player in a state that cannot stop; release still
        // runs.
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
        }
        player.release();
        return "stopped";
    }

    public static Object pauseCommand(PlaybackScope scope) {
        MediaPlayer player = scope.player;
        // Null, and so no event, when nothing plays or the clip is already paused.
        if (player == null || !player.isPlaying()) {
            return null;
        }
        player.pause();
        return "paused";
    }

    public static Object resumeCommand(PlaybackScope scope) {
        MediaPlayer player = scope.player;
        // Null when there is no player or it already plays, so resume never reports a second
        // "playing".
        if (player == null || player.isPlaying()) {
            return null;
        }
        player.start();
        return "playing";
    }

    public final void dispatchState(String state, String id) {
        JSONObject detail = new JSONObject();
        try {
            // put with a null value removes the key, so a report with no current clip carries only
            // the state, e.g. {"state":"stopped"}.
            detail.put("state", state);
            detail.put("id", id);
        } catch (JSONException ignored) {
        }
        String script = "window.dispatchEvent(new CustomEvent('dtloom-player-state', {detail: " + detail + "}))";
        // Posted to the WebView's thread because callers and player callbacks may run on other
        // threads, while evaluateJavascript must run on the UI thread.
        webView.post(() -> webView.evaluateJavascript(script, null));
    }
}
