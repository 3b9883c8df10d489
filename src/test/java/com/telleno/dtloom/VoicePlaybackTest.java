/*
 * Robolectric tests that drive MainActivity's web view bridges. They save voice clips through the
 * DTLoomVoice interface and fetch them through the web view client's request interception. They
 * also play clips through DTLoomPlayer and compare the script each player action sends to the
 * page. Before each test, start builds a fresh activity and sets a session cookie, which saving
 * relies on. The last test checks separately that PlaybackService hands out one session, stops
 * itself when its task is removed, and drops that session from C0_2.c when destroyed.
 */
package com.telleno.dtloom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import E0.A0_2;
import E0.C0_2;

@RunWith(RobolectricTestRunner.class)
public class VoicePlaybackTest {
    /**
     * These four fields are set again by start before every test, so no test sees another test's
     * clips or player.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebVoiceBridge voice;
    WebPlayerBridge player;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Each bridge is looked up by the name the activity registered it under on its web view,
        // and cast to the type the tests call.
        voice = (WebVoiceBridge) shadowOf(activity.webView).getJavascriptInterface("DTLoomVoice");
        player = (WebPlayerBridge) shadowOf(activity.webView).getJavascriptInterface("DTLoomPlayer");
        // The session cookie on the app origin; savesWithoutCookieUidDataOrSafeIdAreRefused
        // removes it to show that saving fails without it.
        CookieManager.getInstance().setCookie("https://app.example/", "session=abc");
    }

    /**
     * The path the tests expect a saved clip to be written to, for example m1 gives voice/m1.ogg
     * under the app's files directory.
     */
    File file(String id) {
        return new File(activity.getFilesDir(), "voice/" + id + ".ogg");
    }

    DataSource clip(String id) {
        return DataSource.toDataSource(file(id).getPath());
    }

    String save(String id, String uid) {
        // Registers a 1000 ms duration with no preparation delay for this path, so the shadow
        // MediaPlayer can prepare it; the ended event after idling one second depends on this
        // length.
        ShadowMediaPlayer.addMediaInfo(clip(id), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The clip bytes are the id's own bytes, for example "m1" is sent as the Base64 of "m1",
        // so a served body can be compared to the id. The return value is the clip URL, or "" when
        // the save is refused.
        return voice.saveLocal(id, Base64.encodeToString(id.getBytes(), Base64.NO_WRAP), "OGG", uid);
    }

    int status(String id) {
        return serve(id).getStatusCode();
    }

    WebResourceResponse serve(String id) {
        return shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView,
                PageFlowTest.request("https://media.example/voice/" + id, false));
    }

    // "-" when the action sent the page no script
    String scriptAfter(Runnable action) {
        // Seeding "-" as the last evaluated script lets a test tell "no script sent" from a real
        // event. Idling the main looper after the action runs any posted callbacks before the
        // script is read.
        activity.webView.evaluateJavascript("-", null);
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    static String event(String state, String id) {
        // The expected dispatch text, matched character for character, so a change in key order or
        // quoting in the bridge breaks every event assertion.
        return "window.dispatchEvent(new CustomEvent('dtloom-player-state', {detail: {\"state\":\"" + state + "\",\"id\":\"" + id + "\"}}))";
    }

    @Test
    public void aSavedClipIsServedAndPlaysToItsEnd() throws Exception {
        assertEquals("https://media.example/voice/m1", save("m1", "u1"));
        WebResourceResponse response = serve("m1");
        assertEquals(200, response.getStatusCode());
        assertEquals("audio/ogg", response.getMimeType());
        assertEquals("private, no-store", response.getResponseHeaders().get("Cache-Control"));
        assertArrayEquals("m1".getBytes(), response.getData().readAllBytes());

        assertEquals(event("playing", "m1"), scriptAfter(() -> assertTrue(player.play("m1"))));
        // Advancing the clock one second covers the 1000 ms duration registered in save, so
        // completion fires and reports ended.
        assertEquals(event("ended", "m1"), scriptAfter(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))));
    }

    @Test
    public void pauseResumeStopReportRealChangesAndDestroyReleases() {
        save("m1", "u1");
        // Pause before anything plays, resume while already playing, and a repeated pause or stop
        // send no event; only real state changes do.
        assertEquals("-", scriptAfter(player::pause));
        scriptAfter(() -> player.play("m1"));
        assertEquals("-", scriptAfter(player::resume));
        assertEquals(event("paused", "m1"), scriptAfter(player::pause));
        assertEquals("-", scriptAfter(player::pause));
        assertEquals(event("playing", "m1"), scriptAfter(player::resume));
        assertEquals(event("stopped", "m1"), scriptAfter(player::stop));
        assertEquals("-", scriptAfter(player::stop));

        player.play("m1");
        // The shadow is taken before destroy so that the player's state can still be read after
        // the activity is gone; END means release was called.
        ShadowMediaPlayer shadow = shadowOf(activity.audioController.scope.player);
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    @Test
    public void anUnknownIdDoesNotPlayAndABadClipReportsAnError() {
        save("m1", "u1");
        assertFalse(player.play("m2"));

        save("m2", "u1");
        // The shadow throws this IOException when the data source is set, so play still returns
        // true but the page gets an error event.
        ShadowMediaPlayer.addException(clip("m2"), new IOException("corrupt"));
        assertEquals(event("error", "m2"), scriptAfter(() -> assertTrue(player.play("m2"))));
    }

    @Test
    public void servingNeedsAChatAndAStoredSafeId() {
        // Before any save there is no chat, which gives 403. After a save, an unknown id gives
        // 404, and so does "m1.ogg" even though that is the stored file name.
        assertEquals(403, status("m1"));
        save("m1", "u1");
        assertEquals(404, status("m2"));
        assertEquals(404, status("m1.ogg"));
    }

    @Test
    public void savesWithoutCookieUidDataOrSafeIdAreRefused() {
        // A blank uid, an id with a dot and a missing cookie each make saveLocal return "".
        assertEquals("", save("m1", " "));
        assertEquals("", save("a.b", "u1"));
        CookieManager.getInstance().removeAllCookies(null);
        assertEquals("", save("m1", "u1"));
    }

    @Test
    public void aNewUserWipesTheOldClipsAndPurgeAllEndsTheSession() {
        save("m1", "u1");
        player.play("m1");
        // Saving under a different uid stops the clip now playing and removes the earlier user's
        // clips.
        assertEquals(event("stopped", "m1"), scriptAfter(() -> save("m2", "u2")));
        assertEquals(404, status("m1"));
        assertEquals(200, status("m2"));

        voice.deleteLocal("m2");
        assertEquals(404, status("m2"));

        save("m3", "u2");
        // After purgeAll, serving returns 403 as it did before any save, and the file is gone from
        // disk.
        voice.purgeAll();
        assertEquals(403, status("m3"));
        assertFalse(file("m3").exists());
    }

    @Test
    public void playbackServiceGivesItsSessionStopsWithItsTaskAndReleases() {
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
        // onGetSession is called twice with new controller infos to show that the same session
        // comes back and is registered in C0_2.c.
        C0_2 session = service.get().onGetSession(new A0_2());
        assertSame(session, service.get().onGetSession(new A0_2()));
        assertTrue(C0_2.c.containsValue(session));

        service.get().onTaskRemoved(new Intent());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(C0_2.c.containsValue(session));
    }
}
