package com.telleno.dtloom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import ntfy.NtfyServer;

/**
 * Starts the app in its host, Robolectric, with the stand-in servers of stubs/ running: DtLoomApp,
 * then MainActivity with the intent named by -Dstart.uri (the launcher intent when absent), then
 * the services it started. Prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppServer appServer = new AppServer("session=launcher").start();
        NtfyServer ntfyServer = new NtfyServer("launcher-token").start();
        appServer.ntfyConfig = ntfyServer.config("launcher");
        CookieManager.getInstance().setCookie("https://app-server.example", "session=launcher");
        String uri = System.getProperty("start.uri", "");
        Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.webView;
        String loaded = shadowOf(webView).getLastLoadedUrl();
        System.out.println("loaded: " + loaded);
        // The host's WebView reports the page finished; the app's page-ready work follows.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(320));
        for (String name : new String[]{"DTLoom", "DTLoomUpdate", "DTLoomPlayer", "DTLoomVoice", "DTLoomMic", "DTLoomCall", "DTLoomUi", "DTLoomBrowser"}) {
            Object bridge = shadowOf(webView).getJavascriptInterface(name);
            System.out.println("bridge " + name + ": " + (bridge != null ? bridge.getClass().getSimpleName() : "-"));
        }
        System.out.println("script: " + shadowOf(webView).getLastEvaluatedJavascript());
        ShadowApplication host = shadowOf(app);
        Intent service;
        while ((service = host.getNextStartedService()) != null) {
            System.out.println("service started: " + service);
            if (NtfyService.class.getName().equals(service.getComponent().getClassName()) && service.getAction() == null) {
                Robolectric.buildService(NtfyService.class, service).create().startCommand(0, 1);
            }
        }
        ntfyServer.awaitSubscribers("launcher", 1, TimeUnit.SECONDS.toMillis(10));
        System.out.println("ntfy subscribers: " + ntfyServer.subscriberCount("launcher"));
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started);
        }
        ntfyServer.shutdown();
        appServer.stop();
    }
}
