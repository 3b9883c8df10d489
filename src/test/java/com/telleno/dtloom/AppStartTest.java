package com.telleno.dtloom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainActivityStartsOverTheAppWithItsBridgesAndPushService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof DtLoomApp);
        WebView webView = activity.webView;
        assertEquals("https://app.example/", shadowOf(webView).getLastLoadedUrl());
        for (String name : new String[]{"DTLoom", "DTLoomUpdate", "DTLoomPlayer", "DTLoomVoice", "DTLoomMic", "DTLoomCall", "DTLoomUi", "DTLoomBrowser"}) {
            assertNotNull(name, shadowOf(webView).getJavascriptInterface(name));
        }
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NtfyService.class.getName(), service.getComponent().getClassName());
        NtfyService ntfy = Robolectric.buildService(NtfyService.class, service).create().get();
        assertNotNull(shadowOf(ntfy).getLastForegroundNotification());
        ntfy.onDestroy();
    }
}
