/*
 * Runs NtfyService end to end under Robolectric against two local servers: an AppServer that hands
 * out the ntfy config for topic "t" and a NtfyServer that takes subscriptions and publishes to
 * them. Each test starts the service through a ServiceController and waits for it to subscribe. It
 * then publishes a chat or call payload and checks the resulting notifications, ringtone,
 * incoming-call screen or overlay banner, and the intents they start. start or connect sets the
 * shared controller and service fields, so it must run before callNotification or stopRingtone.
 * tearDown destroys the service before shutting both servers.
 */
package com.telleno.dtloom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import ntfy.NtfyServer;

@RunWith(RobolectricTestRunner.class)
public class PushCallTest {
    final Application ctx = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = ctx.getSystemService(NotificationManager.class);
    AppServer app;
    NtfyServer ntfy;
    ServiceController<NtfyService> controller;
    NtfyService service;

    @Before
    public void setUp() throws Exception {
        // The AppServer gets the same "session=abc" value that connect stores in the
        // CookieManager; the boot test shows the service makes no ntfy connection until that
        // cookie is present.
        app = new AppServer("session=abc").start();
        ntfy = new NtfyServer("tok").start();
        // Tests that need a refused token replace this config, for example by putting "bad" as its
        // token.
        app.ntfyConfig = ntfy.config("t");
        // Registers media info for the default ringtone URI so the shadow MediaPlayer can play
        // that source; the call tests assert the ringtone is playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo());
        // Gives the ring stream a nonzero volume before every test.
        ctx.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    @After
    public void tearDown() throws Exception {
        // controller stays null if a test fails before start runs, so there is nothing to destroy.
        if (controller != null) {
            controller.destroy();
        }
        ntfy.shutdown();
        app.stop();
    }

    void start(Intent intent) {
        // Creates the service and delivers the intent as start id 1; later commands go through the
        // same controller with start id 2.
        controller = Robolectric.buildService(NtfyService.class, intent).create().startCommand(0, 1);
        service = controller.get();
    }

    void connect(Intent intent) throws Exception {
        CookieManager.getInstance().setCookie(NtfyService.COOKIE_URL, "session=abc");
        start(intent);
        // Blocks for up to 5 seconds until exactly one subscriber is on topic "t".
        assertTrue(ntfy.awaitSubscribers("t", 1, 5000));
    }

    /**
     * Checks the condition first, then sleeps 20 ms and idles the main looper on each turn so work
     * the service posted to it can run; fails once 10 seconds have passed.
     */
    void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds the call JSON by string concatenation, so caller and kind must not contain quotes or
     * backslashes; cid "c1" and call_id "k1" are fixed, and exp is in epoch seconds, as the
     * callers compute it.
     */
    void publishCall(String caller, String kind, long exp) {
        ntfy.publish("t", "{\"type\":\"call\",\"caller\":\"" + caller + "\",\"cid\":\"c1\",\"call_id\":\"k1\",\"kind\":\""
                + kind + "\",\"exp\":" + exp + "}");
    }

    void assertOpensMain(Intent opened, String decision, String caller, long exp) {
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("dtloom://call/" + decision, opened.getDataString());
        assertEquals(caller, opened.getStringExtra("caller_name"));
        assertEquals("c1", opened.getStringExtra("dtloom_call_cid"));
        assertEquals("k1", opened.getStringExtra("dtloom_call_id"));
        assertEquals(exp, opened.getLongExtra("dtloom_call_exp", 0));
    }

    Notification callNotification() {
        // Returns null when no call notification is posted or after it is cancelled.
        return shadowOf(notifications).getNotification(NtfyService.CALL_NOTIFICATION_ID);
    }

    void stopRingtone() {
        // Keeps the Ringtone reference before the stop command is delivered, because the service
        // may clear its field.
        Ringtone ringing = service.ringtone;
        // The call UI is expected to request the ringtone stop as a service start; the request
        // only takes effect once it is delivered to the service below.
        Intent stop = shadowOf(ctx).getNextStartedService();
        assertEquals(NtfyService.ACTION_STOP_RINGTONE, stop.getAction());
        controller.withIntent(stop).startCommand(0, 2);
        assertFalse(ringing.isPlaying());
    }

    @Test
    public void bootStartsTheServiceInTheForegroundAndItWaitsForTheSessionCookie() throws Exception {
        // A locked-boot broadcast must start nothing.
        new BootReceiver().onReceive(ctx, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertNull(shadowOf(ctx).getNextStartedService());
        // A plain boot broadcast goes through the registered receivers and must start NtfyService.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(ctx).getNextStartedService();
        assertEquals(NtfyService.class.getName(), started.getComponent().getClassName());

        start(started);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // attempt shows the service has tried to connect, yet the server has seen no attempt
        // because no session cookie is set.
        waitFor(() -> service.attempt >= 1);
        assertEquals(0, ntfy.connectionAttempts.get());
        // Setting the cookie while the service runs is enough; it subscribes without being
        // restarted.
        CookieManager.getInstance().setCookie(NtfyService.COOKIE_URL, "session=abc");
        assertTrue(ntfy.awaitSubscribers("t", 1, 5000));
    }

    @Test
    public void aChatMessageBecomesANotificationThatOpensItsLinkAndALogLine() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebHapticBridge bridge = (WebHapticBridge) shadowOf(activity.webView).getJavascriptInterface("DTLoom");
        assertEquals("", bridge.getNtfyLog());
        // MainActivity's setup started NtfyService first, then the stop-ringtone and reconnect
        // commands, which are drained in that order.
        connect(shadowOf(ctx).getNextStartedService());
        assertEquals(NtfyService.ACTION_STOP_RINGTONE, shadowOf(ctx).getNextStartedService().getAction());
        assertEquals(NtfyService.ACTION_RECONNECT, shadowOf(ctx).getNextStartedService().getAction());

        // publish must reach the service as the only subscriber.
        assertEquals(1, ntfy.publish("t", "Привет", "Анна", "dtloom://chat/42"));
        // Two notifications: the foreground service notification and the new message, which is
        // picked out by its channel.
        waitFor(() -> shadowOf(notifications).size() == 2);
        Notification message = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> NtfyService.CHANNEL_MESSAGES.equals(n.getChannelId())).findFirst().get();
        assertEquals("Анна", message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Привет", message.extras.getString(Notification.EXTRA_TEXT));
        message.contentIntent.send();
        Intent opened = shadowOf(ctx).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("dtloom://chat/42", opened.getDataString());
        // The bridge log holds one JSON line per event: the connection open, then the message.
        String[] log = bridge.getNtfyLog().split("\n");
        assertEquals(2, log.length);
        assertTrue(log[0].contains("\"event\":\"open\""));
        assertTrue(log[1].contains("\"message\":\"Привет\""));
    }

    @Test
    public void withoutOverlayPermissionACallRingsOnTheIncomingCallScreenAndAcceptOpensMainActivity() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        connect(null);
        // Expiry one minute ahead, in epoch seconds.
        long exp = System.currentTimeMillis() / 1000 + 60;
        publishCall("Борис", "video", exp);
        waitFor(() -> callNotification() != null);
        assertTrue(service.ringtone.isPlaying());
        // Without overlay permission the call notification's full-screen intent targets
        // IncomingCallActivity.
        Intent full = shadowOf(callNotification().fullScreenIntent).getSavedIntent();
        assertEquals(IncomingCallActivity.class.getName(), full.getComponent().getClassName());

        ActivityController<IncomingCallActivity> shown = Robolectric.buildActivity(IncomingCallActivity.class, full).setup();
        IncomingCallActivity screen = shown.get();
        assertSame(screen, IncomingCallActivity.activeInstance.get());
        assertTrue(shadowOf(screen).getShowWhenLocked() && shadowOf(screen).getTurnScreenOn());
        assertEquals("Борис", screen.callerView.getText().toString());
        assertEquals("Видеозвонок", screen.kindView.getText().toString());
        // The button row is the third child of the kind label's parent, and its second child is
        // the accept button.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.kindView.getParent()).getChildAt(2);
        buttons.getChildAt(1).performClick();

        assertOpensMain(shadowOf(ctx).getNextStartedActivity(), "accept", "Борис", exp);
        assertTrue(screen.isFinishing());
        // Answering cancels the call notification at once, but the ringtone only stops when the
        // stop command is delivered in stopRingtone.
        assertNull(callNotification());
        stopRingtone();
        shown.destroy();
        // Destroying the screen clears the static activeInstance.
        assertNull(IncomingCallActivity.activeInstance.get());
    }

    @Test
    public void withOverlayPermissionACallRingsOnTheBannerAndDeclineOpensMainActivity() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        connect(null);
        long exp = System.currentTimeMillis() / 1000 + 60;
        publishCall("Вера", "audio", exp);
        // With overlay permission the call shows a banner in a window instead; the test waits for
        // its view to exist.
        waitFor(() -> service.callOverlay != null && service.callOverlay.overlayView != null);
        CallOverlay overlay = service.callOverlay;
        ViewGroup banner = (ViewGroup) overlay.overlayView;
        assertTrue(banner.isAttachedToWindow());
        assertTrue(service.ringtone.isPlaying());
        // Banner layout: child 1 holds the caller and kind labels, and child 2 is the decline
        // button.
        ViewGroup texts = (ViewGroup) banner.getChildAt(1);
        assertEquals("Вера", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("Аудиозвонок", ((TextView) texts.getChildAt(1)).getText().toString());

        banner.getChildAt(2).performClick();

        assertOpensMain(shadowOf(ctx).getNextStartedActivity(), "decline", "Вера", exp);
        // overlayView is cleared at once, but the window removal only shows after the main looper
        // idles.
        assertNull(overlay.overlayView);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(banner.isAttachedToWindow());
        stopRingtone();
    }

    @Test
    public void aCallWithoutACallerEndsAtItsExpiryOnTheScreenAndOnTheBanner() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        connect(null);
        // A caller of a single space is treated as missing and titled "Собеседник"; the expiry is
        // 3 seconds ahead.
        publishCall(" ", "video", System.currentTimeMillis() / 1000 + 3);
        waitFor(() -> callNotification() != null);
        assertEquals("Собеседник", callNotification().extras.getString(Notification.EXTRA_TITLE));
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class,
                shadowOf(callNotification().fullScreenIntent).getSavedIntent()).setup().get();
        // Advancing the looper 4 seconds runs the expiry: the notification goes, the screen
        // finishes and the ringtone is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(callNotification());
        assertTrue(screen.isFinishing());
        assertNull(service.ringtone);

        ShadowSettings.setCanDrawOverlays(true);
        publishCall("Вера", "audio", System.currentTimeMillis() / 1000 + 3);
        waitFor(() -> service.callOverlay != null && service.callOverlay.overlayView != null);
        CallOverlay overlay = service.callOverlay;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(overlay.overlayView);
        assertNull(service.callOverlay);
        assertNull(service.ringtone);

        // Counts the windows before a call that expired 30 seconds ago; that call must add no
        // banner and start no ringtone.
        ShadowWindowManagerImpl windows = Shadow.extract(overlay.windowManager);
        int shown = windows.getViews().size();
        publishCall("Зоя", "video", System.currentTimeMillis() / 1000 - 30);
        // The service's log line naming the caller shows the expired call was received and
        // dropped, not merely delayed.
        waitFor(() -> ShadowLog.getLogsForTag("NtfyService").stream().anyMatch(log -> log.msg.endsWith("from Зоя")));
        assertEquals(shown, windows.getViews().size());
        assertNull(service.callOverlay);
        assertNull(service.ringtone);
    }

    @Test
    public void aDroppedConnectionReconnectsAfterTheBackoffAndReconnectReplacesIt() throws Exception {
        connect(null);
        long dropped = System.currentTimeMillis();
        // Closing every connection must lead to a resubscribe no sooner than the first backoff
        // delay.
        ntfy.dropAll();
        assertTrue(ntfy.awaitSubscribers("t", 1, 5000));
        assertTrue(System.currentTimeMillis() - dropped >= NtfyService.backoffMillis[0]);
        // A successful reconnect resets the attempt counter to 0.
        waitFor(() -> service.attempt == 0);

        controller.withIntent(new Intent(ctx, NtfyService.class).setAction(NtfyService.ACTION_RECONNECT)).startCommand(0, 2);
        // Three connections in total (initial, after the drop, after ACTION_RECONNECT) but still
        // one subscriber, so the reconnect replaced the old connection.
        waitFor(() -> ntfy.connections.get() == 3 && ntfy.subscriberCount("t") == 1);
    }

    @Test
    public void aWrongTokenIsRefusedAndRetriedUntilTheNetworkCallbackReconnectsAtOnce() throws Exception {
        app.ntfyConfig = ntfy.config("t").put("token", "bad");
        CookieManager.getInstance().setCookie(NtfyService.COOKIE_URL, "session=abc");
        long begin = System.currentTimeMillis();
        start(null);
        // Three refused attempts with two backoff waits between them, so at least backoffMillis[0]
        // + backoffMillis[1] must pass.
        waitFor(() -> service.attempt == 3);
        long waited = System.currentTimeMillis() - begin;
        assertTrue(waited >= NtfyService.backoffMillis[0] + NtfyService.backoffMillis[1]);
        assertEquals(3, ntfy.connectionAttempts.get());
        assertEquals(0, ntfy.subscriberCount("t"));

        // Restores the valid config, then fires onAvailable on every network callback the service
        // registered.
        app.ntfyConfig = ntfy.config("t");
        ConnectivityManager connectivity = ctx.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // The subscription must come a second before the third backoff delay would end, so only
        // the network callback can have caused it.
        assertTrue(ntfy.awaitSubscribers("t", 1, NtfyService.backoffMillis[2] - 1000));
    }
}
