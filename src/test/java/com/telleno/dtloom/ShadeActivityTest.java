/*
 * Tests ShadeActivity, the in-app browser that MainActivity opens for outside links. open() sends
 * a URL through MainActivity's WebViewClient as a main-frame request, finds the ShadeActivity
 * intent among the started activities and builds the shade from it. The tests then drive the
 * shade's WebViewClient, WebChromeClient, bar buttons and back key, and check where links go, what
 * is refused and how fullscreen video and history behave.
 */
package com.telleno.dtloom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShadeActivityTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a freshly set-up MainActivity.
     */
    final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

    /** Opens url as a page link does, through MainActivity's WebView client. */
    ShadeActivity open(String url) {
        MainActivity activity = main.get();
        // The second argument marks a main-frame request; true means MainActivity handled the link
        // itself.
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, PageFlowTest.request(url, true)));
        Intent shade = null;
        // Drains every started activity and keeps the last one aimed at ShadeActivity; if none is
        // found, shade stays null and the next line fails.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(ShadeActivity.class.getName())) {
                shade = started;
            }
        }
        assertEquals(url, shade.getStringExtra("dtloom_shade_url"));
        return Robolectric.buildActivity(ShadeActivity.class, shade).setup().get();
    }

    static WebViewClient client(ShadeActivity shade) {
        return shadowOf(shade.webView).getWebViewClient();
    }

    static View button(ShadeActivity shade, String word) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains word; exactly one must match, and
        // the assert message names the word that failed.
        shade.content.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(word, 1, found.size());
        return found.get(0);
    }

    @Test
    public void anOutsideLinkOpensInTheShadeWithItsHostAndLoadProgress() {
        ShadeActivity shade = open("https://news.example/a?x=1");

        assertEquals("https://news.example/a?x=1", shadowOf(shade.webView).getLastLoadedUrl());
        assertEquals("news.example", shade.hostLabel.getText().toString());

        WebChromeClient chrome = shadowOf(shade.webView).getWebChromeClient();
        // 40 percent progress shows the bar; after the page-load callbacks and a new URL, the host
        // label follows the new host and the bar is hidden.
        chrome.onProgressChanged(shade.webView, 40);
        assertEquals(40, shade.progressBar.getProgress());
        assertEquals(View.VISIBLE, shade.progressBar.getVisibility());
        shadowOf(shade.webView).performSuccessfulPageLoadClientCallbacks();
        shade.webView.loadUrl("https://other.example/b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("other.example", shade.hostLabel.getText().toString());
        assertEquals(View.GONE, shade.progressBar.getVisibility());
    }

    @Test
    public void anOwnOriginLinkGoesBackToMainActivityAndClosesTheShade() {
        ShadeActivity shade = open("https://news.example/a");

        // true means the shade took over this own-origin link: it finishes and hands the URL back
        // to MainActivity.
        assertTrue(client(shade).shouldOverrideUrlLoading(shade.webView, PageFlowTest.request("https://app.example/chat/7", true)));

        assertTrue(shade.isFinishing());
        Intent back = shadowOf(shade).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masks the flags so any other flags on the intent do not matter.
        assertEquals(flags, back.getFlags() & flags);
        // Delivering the intent to the existing MainActivity makes it load the URL in its own
        // WebView.
        main.newIntent(back);
        assertEquals("https://app.example/chat/7", shadowOf(main.get().webView).getLastLoadedUrl());
    }

    @Test
    public void otherWebLinksStayOtherSchemesAreBlockedAndDeviceAccessIsRefused() {
        ShadeActivity shade = open("https://news.example/a");
        WebViewClient client = client(shade);

        // A plain-http link to the same host stays in the shade (false lets the WebView load it),
        // while an intent: URL is consumed and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(shade.webView, PageFlowTest.request("http://app.example/plain", true)));
        assertTrue(client.shouldOverrideUrlLoading(shade.webView, PageFlowTest.request("intent://scan#Intent;scheme=zxing;end", true)));
        assertFalse("subframes are not checked", client.shouldOverrideUrlLoading(shade.webView, PageFlowTest.request("https://app.example/", false)));
        assertNull(shadowOf(shade).getNextStartedActivity());
        assertFalse(shade.isFinishing());

        // Each slot is set only when the shade refuses: the SSL error is cancelled, geolocation is
        // answered with allow and retain both false, and camera and microphone access is denied.
        boolean[] refused = new boolean[3];
        client.onReceivedSslError(shade.webView, new SslErrorHandler() {
            public void cancel() { refused[0] = true; }
        }, null);
        WebChromeClient chrome = shadowOf(shade.webView).getWebChromeClient();
        chrome.onGeolocationPermissionsShowPrompt("https://news.example", (origin, allow, retain) -> refused[1] = !allow && !retain);
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://news.example"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { }
            public void deny() { refused[2] = true; }
        });
        assertTrue(refused[0] && refused[1] && refused[2]);
    }

    @Test
    public void theBarButtonsOpenThePageOutsideAndCloseTheShade() {
        ShadeActivity shade = open("https://news.example/a");

        // "Открыть" hands the current page to an outside viewer with ACTION_VIEW and keeps the
        // shade open; "Закрыть" finishes it.
        button(shade, "Открыть").performClick();
        Intent view = shadowOf(shade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/a", view.getDataString());
        assertFalse(shade.isFinishing());

        button(shade, "Закрыть").performClick();
        assertTrue(shade.isFinishing());
    }

    @Test
    public void fullscreenVideoCoversThePageAndExitPutsItBack() {
        ShadeActivity shade = open("https://news.example/a");
        WebChromeClient chrome = shadowOf(shade.webView).getWebChromeClient();
        View video = new View(shade);
        View second = new View(shade);
        int[] hidden = new int[2];

        chrome.onShowCustomView(video, () -> hidden[0]++);
        // A second custom view while one is shown is refused: its hide callback fires at once and
        // it is never attached.
        chrome.onShowCustomView(second, () -> hidden[1]++);

        assertSame(shade.fullscreenHolder, video.getParent());
        assertNull(second.getParent());
        assertEquals(1, hidden[1]);
        assertEquals(View.VISIBLE, shade.fullscreenHolder.getVisibility());
        // While video is fullscreen the page content is hidden and no system bars are requested
        // visible.
        assertEquals(View.GONE, shade.content.getVisibility());
        assertEquals(0, bars(shade));

        chrome.onHideCustomView();

        assertNull(video.getParent());
        // Hiding runs the first view's callback exactly once and restores the content and both
        // system bars.
        assertEquals(1, hidden[0]);
        assertNull(shade.customView);
        assertEquals(View.GONE, shade.fullscreenHolder.getVisibility());
        assertEquals(View.VISIBLE, shade.content.getVisibility());
        assertEquals(WindowInsets.Type.systemBars(), bars(shade));
    }

    static int bars(ShadeActivity shade) {
        // Masks the requested visible types to the system bars: 0 means hidden, Type.systemBars()
        // means all shown.
        return shade.getWindow().getInsetsController().getRequestedVisibleTypes() & WindowInsets.Type.systemBars();
    }

    @Test
    public void backWalksTheShadeHistoryThenClosesIt() {
        ShadeActivity shade = open("https://news.example/a");
        // Builds a two-entry history explicitly, so the first back goes to the earlier page and
        // the second, with no history left, finishes the shade.
        shadowOf(shade.webView).pushEntryToHistory("https://news.example/a");
        shadowOf(shade.webView).pushEntryToHistory("https://blog.example/b");

        back(shade);
        assertEquals("https://news.example/a", shade.webView.getUrl());
        assertFalse(shade.isFinishing());

        back(shade);
        assertTrue(shade.isFinishing());
    }

    static void back(ShadeActivity shade) {
        // Sends a key down followed by a key up, as a real back press does.
        shade.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shade.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
