package com.telleno.dtloom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    MainActivity activity;
    ShadowActivity shadow;
    WebHapticBridge bridge;
    AppServer server;

    @Before
    public void start() {
        forgetFileProviderPaths();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
        bridge = (WebHapticBridge) shadowOf(activity.webView).getJavascriptInterface("DTLoom");
        CookieManager.getInstance().setCookie("https://app.example/", "session=abc");
    }

    @After
    public void stop() throws Exception {
        forgetFileProviderPaths();
        if (server != null) {
            server.stop();
        }
    }

    // FileProvider caches the paths of the first data directory it saw; each test has its own.
    static void forgetFileProviderPaths() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    List<Uri[]> choose(boolean capture, String... types) {
        List<Uri[]> answers = new ArrayList<>();
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
        return answers;
    }

    Intent started() {
        return shadow.getNextStartedActivityForResult().intent;
    }

    /** Answers the last permission request the way the system does. */
    void answerPermission(int result) {
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        shadow.internalCallDispatchActivityResult("@android:requestPermissions:", ask.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void aPickReachesThePageAndANewChooserAnswersTheOldWithNull() {
        List<Uri[]> first = choose(false, " ", "application/pdf");
        assertEquals("application/pdf", started().getType());

        List<Uri[]> second = choose(false);
        assertEquals(Collections.singletonList(null), first);
        Uri picked = Uri.parse("content://docs/1");
        shadow.receiveResult(started(), Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, second.get(0));
    }

    @Test
    public void aRefusedCameraFallsBackToThePickerAndAnAllowedOneShoots() {
        List<Uri[]> refused = choose(true, "image/png");
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(-1);
        Intent picker = started();
        assertEquals("image/*", picker.getType());
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(null), refused);

        List<Uri[]> answers = choose(true, "image/*");
        answerPermission(0);
        Intent chooser = started();
        Uri photo = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("com.telleno.dtloom.fileprovider", photo.getAuthority());
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answers.get(0));
    }

    static final class Request extends PermissionRequest {
        final String[] resources;
        String answer;

        Request(String resource) { resources = new String[]{resource}; }
        public Uri getOrigin() { return null; }
        public String[] getResources() { return resources; }
        public void grant(String[] granted) { answer = granted[0]; }
        public void deny() { answer = "denied"; }
    }

    Request ask(String resource) {
        Request request = new Request(resource);
        shadowOf(activity.webView).getWebChromeClient().onPermissionRequest(request);
        return request;
    }

    @Test
    public void pagePermissionsAreGrantedAndTheMicFollowsRecordAudio() {
        String mic = PermissionRequest.RESOURCE_AUDIO_CAPTURE, camera = PermissionRequest.RESOURCE_VIDEO_CAPTURE;
        assertEquals(camera, ask(camera).answer);

        Request refused = ask(mic);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertNull(refused.answer);
        answerPermission(-1);
        assertEquals("denied", refused.answer);

        Request allowed = ask(mic);
        answerPermission(0);
        assertEquals(mic, allowed.answer);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(mic, ask(mic).answer);
    }

    @Test
    public void aDownloadIsEnqueuedWithItsNameAndCookie() {
        DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
        listener.onDownloadStart("blob:https://app.example/1", "ua", null, "text/plain", 1);
        listener.onDownloadStart("https://app.example/files/r?id=1", "ua", "attachment; filename=\"report.pdf\"", "application/pdf", 1);

        ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, ShadowToast.shownToastCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals("application/pdf", request.getMimeType());
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cookie", "session=abc")));
        assertEquals("report.pdf", request.getDestination().getLastPathSegment());
    }

    @Test
    public void aBlobIsSavedToDownloads() {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), saved);
        bridge.saveBlob(Base64.encodeToString("data".getBytes(), Base64.NO_WRAP), "x/report.txt", "text/plain");

        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("report.txt", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("text/plain", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Download", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("data", saved.toString());
        assertEquals("Сохранено: report.txt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerFileIsSharedThroughTheChooser() throws Exception {
        server = new AppServer("session=abc").start();
        server.files.put("/files/notes.txt", "hello".getBytes());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        bridge.shareFile("https://app.example/files/notes.txt", "notes.txt", null);

        Intent chooser = null;
        for (long end = System.currentTimeMillis() + 10_000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadow.getNextStartedActivity();
            chooser = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
        }
        assertEquals("Поделиться: notes.txt", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("text/plain", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("hello", new String(activity.getContentResolver().openInputStream(shared).readAllBytes()));
    }

    @Test
    public void audioModeRoutesToTheSpeakerAndIgnoresUnknownModes() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        IntFunction<AudioDeviceInfo> device = type -> AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        AudioDeviceInfo speaker = device.apply(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        shadowOf(audio).setAvailableCommunicationDevices(List.of(device.apply(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), speaker));

        bridge.audioMode("Speaker");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(speaker, audio.getCommunicationDevice());
        bridge.audioMode("loud");
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    @Test
    public void getNtfyLogGivesTheLogOrEmpty() throws Exception {
        assertEquals("", bridge.getNtfyLog());
        Files.writeString(new File(activity.getFilesDir(), "ntfy-events.log").toPath(), "e1\ne2\n");
        assertEquals("e1\ne2\n", bridge.getNtfyLog());
    }
}
