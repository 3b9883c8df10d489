package com.telleno.dtloom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MicCaptureTest {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    Intent nextServiceIntent() {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            if (MicForegroundService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    WebMicBridge bridge() {
        return (WebMicBridge) shadowOf(activity.webView).getJavascriptInterface("DTLoomMic");
    }

    @Test
    public void beginAndEndCapture() {
        bridge().beginCapture();
        ServiceController<MicForegroundService> controller = Robolectric.buildService(MicForegroundService.class, nextServiceIntent()).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        assertNotNull(service.getLastForegroundNotification());

        bridge().endCapture();
        controller.withIntent(nextServiceIntent()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
    }

    @Test
    public void eachNotificationActionReachesThePageFunction() throws Exception {
        MicForegroundService service = Robolectric.buildService(MicForegroundService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        String[] functions = {"dtloomToggleMute", "dtloomStopRecording", "dtloomHangupCall"};
        for (int i = 0; i < functions.length; i++) {
            notification.actions[i].actionIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("window." + functions[i] + " && window." + functions[i] + "()",
                    shadowOf(activity.webView).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void theWatchdogStopsACaptureThatWasNeverEnded() {
        MicForegroundService service = Robolectric.buildService(MicForegroundService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MicForegroundService.WATCHDOG_MS - 1000));
        assertFalse(shadowOf(service).isStoppedBySelf());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
