/*
 * Tests the update flow: UpdateChecker, reached as MainActivity.updateBridge, and the
 * WebUpdateBridge exposed to the page as "DTLoomUpdate". An AppServer publishes an APK version.
 * check() starts coroutines in the checker's scope that ask /api/app-version with the WebView
 * session cookie, then download and verify the APK into updates/. Results reach the page as
 * CustomEvents through evaluated JavaScript. install() commits a PackageInstaller session, whose
 * status broadcasts are turned into page events. Each bridge call is followed by settle(), because
 * the work runs off the main thread and posts back to the main looper.
 */
package com.telleno.dtloom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.webkit.CookieManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.function.UnaryOperator;

import appserver.AppServer;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Fixed bytes served as the update; the announced size must equal their length.
     */
    static final byte[] APK = "PK\3\4 dt-loom 10.18".getBytes();
    /**
     * Broadcast action the install status arrives under; the tests use it to find the registered
     * receiver and rebuild the committed PendingIntent.
     */
    static final String STATUS = "com.telleno.dtloom.SESSION_INSTALL_STATUS";

    AppServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    UpdateChecker updater;
    WebUpdateBridge bridge;

    @Before
    public void setUp() throws Exception {
        server = new AppServer("session=abc").start();
        // Publishes version 10.18 with version code 157 and an HTML changelog.
        server.publishApk("10.18", 157, APK, "<p>new</p>");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        updater = activity.updateBridge;
        bridge = (WebUpdateBridge) shadowOf(activity.webView).getJavascriptInterface("DTLoomUpdate");
        // The checker sends this cookie; with no cookie it makes no request at all.
        CookieManager.getInstance().setCookie("https://app-server.example", "session=abc");
        // Drains the activities started during setup so later checks see only what the update code
        // starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Waits for the checker's coroutines to end, then runs the page events they posted. */
    void settle() throws InterruptedException {
        // Polls every 25 ms for up to 400 rounds (10 seconds) while the scope's job still has
        // children, then idles the main looper so posted JavaScript is evaluated.
        Job job = JobKt.getJob(updater.scope.getCoroutineContext());
        for (int i = 0; i < 400 && SequencesKt.any(job.getChildren()); i++) {
            Thread.sleep(25);
        }
        assertFalse("update work still running", SequencesKt.any(job.getChildren()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastJs() {
        // Appending "" turns a missing script into "null", so the string checks do not throw.
        return shadowOf(activity.webView).getLastEvaluatedJavascript() + "";
    }

    static String state(String state) {
        return "window.dispatchEvent(new CustomEvent('dtloom-update-state', {detail: {\"state\":\"" + state + "\"}}))";
    }

    File apkFile(String version) {
        return new File(activity.getExternalFilesDir(null), "updates/dt-loom-v" + version + ".apk");
    }

    /**
     * Wraps the server's own dispatch and changes only the responses whose path ends with pathEnd.
     */
    void rewrite(String pathEnd, UnaryOperator<MockResponse> change) {
        server.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = server.dispatch(request);
                return request.getPath().endsWith(pathEnd) ? change.apply(response) : response;
            }
        });
    }

    @Test
    public void anUpdateIsDownloadedVerifiedAnnouncedAndReused() throws Exception {
        // The version response sets an extra cookie, which the later APK request must carry; a
        // stale 10.16 file is planted to check it is removed.
        rewrite("/api/app-version", response -> response.addHeader("Set-Cookie", "seen=1; Path=/"));
        File stale = apkFile("10.16");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[]{1});

        bridge.check();
        settle();

        String js = lastJs();
        assertTrue(js, js.startsWith("window.dispatchEvent(new CustomEvent('dtloom-update-available', {detail: "));
        // Cuts out the detail object: it starts 9 characters after "{detail: ", and the last 3
        // characters "}))" close the event and calls.
        JSONObject detail = new JSONObject(js.substring(js.indexOf("{detail: ") + 9, js.length() - 3));
        assertEquals(4, detail.length());
        assertEquals("10.18", detail.getString("version"));
        assertEquals(157, detail.getInt("version_code"));
        assertEquals(APK.length, detail.getInt("size"));
        assertEquals("<p>new</p>", detail.getString("changelog_html"));
        assertEquals(apkFile("10.18"), updater.downloadFile);
        assertArrayEquals(APK, Files.readAllBytes(updater.downloadFile.toPath()));
        assertFalse(stale.exists());
        // Requests are taken in order: the version check carries only the session cookie, and the
        // APK download also carries the cookie set by the first response.
        assertEquals("session=abc", server.server.takeRequest().getHeader("Cookie"));
        assertEquals("response cookie kept", "session=abc; seen=1", server.server.takeRequest().getHeader("Cookie"));

        bridge.check();
        settle();
        // The second check repeats only the version request, 3 in total, because the verified file
        // on disk is reused.
        assertEquals("a verified APK on disk is reused", 3, server.server.getRequestCount());
    }

    @Test
    public void nothingIsFetchedOrAnnouncedWithoutAValidSessionOrWhenUpToDate() throws Exception {
        CookieManager.getInstance().removeAllCookies(null);
        bridge.check();
        settle();
        assertEquals(0, server.server.getRequestCount());

        // An unaccepted session value gives exactly one request and nothing further.
        CookieManager.getInstance().setCookie("https://app-server.example", "session=old");
        bridge.check();
        settle();
        assertEquals(1, server.server.getRequestCount());

        CookieManager.getInstance().setCookie("https://app-server.example", "session=abc");
        // With version code 156 published, the check stops after the version request and downloads
        // nothing.
        server.publishApk("10.17", 156, APK, "");
        bridge.check();
        settle();
        assertEquals("no download at 156", 2, server.server.getRequestCount());

        assertNull(updater.downloadFile);
        assertFalse(lastJs().contains("dtloom-update"));
    }

    @Test
    public void anApkWithTheWrongHashIsDeletedAndNotAnnounced() throws Exception {
        // Replacing the APK body makes the hash check fail: the file is deleted and nothing is
        // announced, after the 2 requests.
        rewrite(".apk", response -> response.setBody("tampered"));

        bridge.check();
        settle();

        assertEquals(2, server.server.getRequestCount());
        assertFalse(apkFile("10.18").exists());
        assertNull(updater.downloadFile);
        assertFalse(lastJs().contains("dtloom-update"));
    }

    @Test
    public void installWithoutPermissionOpensTheUnknownSourcesSettings() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // install() before any verified download starts nothing.
        bridge.install();
        settle();
        assertNull("no download yet", shadowOf(activity).getNextStartedActivity());

        bridge.check();
        settle();
        bridge.install();
        settle();

        // Without install permission, install opens the unknown-sources settings for this package,
        // reports need_permission and opens no session.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.telleno.dtloom", settings.getDataString());
        assertEquals(state("need_permission"), lastJs());
        assertTrue(activity.getPackageManager().getPackageInstaller().getMySessions().isEmpty());
    }

    @Test
    public void installCommitsASessionAndReportsEachInstallerStatus() throws Exception {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        bridge.check();
        settle();
        bridge.install();
        settle();
        bridge.install();
        settle();

        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // Two installs open two sessions but register the status receiver only once.
        assertEquals(2, installer.getMySessions().size());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(STATUS)).size());
        // The installer answers through the PendingIntent the app committed, filling in its extras.
        PendingIntent status = PendingIntent.getBroadcast(activity, installer.getMySessions().get(0).getSessionId(),
                new Intent(STATUS).setPackage(activity.getPackageName()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(status);

        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Pending user action makes the app start the installer's confirm intent as a new task.
        send(status, PackageInstaller.STATUS_PENDING_USER_ACTION, null, confirm);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        send(status, PackageInstaller.STATUS_SUCCESS, null, null);
        assertEquals(state("installed"), lastJs());
        send(status, PackageInstaller.STATUS_FAILURE_CONFLICT, "INSTALL_FAILED_CONFLICT", null);
        assertEquals(state("failed:INSTALL_FAILED_CONFLICT"), lastJs());
        // A conflict failure is reported with its message but does not count as cancelled; an
        // abort does.
        assertFalse(updater.cancelled);
        send(status, PackageInstaller.STATUS_FAILURE_ABORTED, null, null);
        assertEquals(state("cancelled"), lastJs());
        assertTrue(updater.cancelled);

        // Destroying the activity unregisters the status receiver.
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(STATUS)).isEmpty());
    }

    void send(PendingIntent status, int code, String message, Intent confirm) throws Exception {
        // Fills in the extras as the installer would; the Parcelable cast picks the putExtra
        // overload, since a null Intent argument would otherwise be ambiguous.
        status.send(activity, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, code)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message).putExtra(Intent.EXTRA_INTENT, (Parcelable) confirm));
        // Idles the main looper so the status receiver runs before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
