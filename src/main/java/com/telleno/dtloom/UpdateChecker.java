/*
 * Checks a server for a newer app build and fetches it. fetchVersionInfo reads version metadata
 * using the WebView's cookies. downloadApk saves the file under the app's external files directory
 * and keeps it only when its SHA-256 matches the advertised value. The dispatch methods report to
 * the page by posting JavaScript events to the WebView. Both network methods block the calling
 * thread and return null for missing cookies or non-2xx replies. The HTTP client sends cookies
 * through an explicit header, and WebCookieJar copies any cookies it receives back into the
 * WebView store.
 */
package com.telleno.dtloom;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import json.JsonBuilder;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateChecker {
    public final MainActivity activity;
    public final WebView webView;
    public final OkHttpClient httpClient;
    public final CoroutineScope scope;
    public final InstallStatusReceiver receiver;

    /**
     * These fields are volatile, so a write on one thread is visible to reads on another without
     * locking.
     */
    public volatile File downloadFile;

    public volatile boolean receiverRegistered;

    public volatile boolean cancelled;

    public UpdateChecker(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(10L, unit);
        builder.readTimeout(60L, unit);
        // WebCookieJar never supplies cookies, so each request sets the Cookie header itself;
        // cookies set by responses are copied into the WebView store.
        builder.cookieJar(WebCookieJar.INSTANCE);
        this.httpClient = builder.build();
        // SupervisorJob keeps one failed child coroutine from cancelling the scope's other
        // children; work launched here runs on the IO dispatcher.
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
        this.receiver = new InstallStatusReceiver(this);
    }

    public final VersionInfo fetchVersionInfo() throws IOException, JSONException {
        CookieManager cm = CookieManager.getInstance();
        String cookies = cm.getCookie("https://app-server.example");
        // With no non-blank cookie for the server, no request is made and null is returned, so the
        // endpoint is called only when the WebView holds cookies for that host.
        if (cookies == null) {
            return null;
        }
        if (StringsKt.isBlank(cookies)) {
            return null;
        }
        Request.Builder builder = new Request.Builder();
        builder.url("https://app-server.example/api/app-version");
        builder.header("Cookie", cookies);
        builder.header("Accept", "application/json");
        builder.method("GET", null);
        Request req = builder.build();
        // execute() is synchronous and blocks the calling thread, so this method must not run on
        // the main thread.
        Response response = this.httpClient.newCall(req).execute();
        VersionInfo info;
        try {
            int status = response.code();
            if (200 > status || status >= 300) {
                Log.w("UpdateChecker", "version endpoint status=" + status);
                info = null;
            } else {
                ResponseBody bodyObj = response.body();
                if (bodyObj != null) {
                    String body = bodyObj.string();
                    JSONObject j = new JSONObject(body);
                    String version = j.getString("version");
                    // version_code may be a JSON number or a numeric string: 42 and "42" both give
                    // 42, the number 42.9 truncates to 42, and "4.2" throws JSONException.
                    Object versionCodeObj = j.get("version_code");
                    int versionCode;
                    if (versionCodeObj instanceof Number) {
                        versionCode = ((Number) versionCodeObj).intValue();
                    } else {
                        try {
                            versionCode = Integer.parseInt(versionCodeObj.toString());
                        } catch (Exception e) {
                            throw new JSONException("Value " + versionCodeObj + " at version_code of type " + versionCodeObj.getClass().getName() + " cannot be converted to int");
                        }
                    }
                    String url = j.getString("url");
                    // size is optional; when it is absent or not a JSON number, such as the string
                    // "1024", it becomes -1.
                    Number sizeNum = j.opt("size") instanceof Number ? (Number) j.opt("size") : null;
                    long size = sizeNum == null ? -1L : sizeNum.longValue();
                    // Lowercased so that it compares equal to the output of sha256Hex, which is
                    // lowercase hex.
                    String sha256 = j.getString("sha256").toLowerCase(Locale.ROOT);
                    String changelogHtml = j.optString("changelog_html");
                    info = new VersionInfo(version, versionCode, url, size, sha256, changelogHtml);
                } else {
                    info = null;
                }
            }
        } catch (Throwable e) {
            // closeFinally closes the response and attaches any close failure to the original
            // throwable as suppressed, and the original is then rethrown.
            CloseableKt.closeFinally(response, e);
            throw e;
        }
        CloseableKt.closeFinally(response, null);
        return info;
    }

    public final File downloadApk(VersionInfo info) throws IOException, NoSuchAlgorithmException {
        File updatesDir = new File(this.activity.getExternalFilesDir(null), "updates");
        updatesDir.mkdirs();

        // Version 7 maps to the file name dt-loom-v7.apk; the version string is used as is.
        File targetFile = new File(updatesDir, "dt-loom-v" + info.version + ".apk");

        // Clean stale APKs.
        File[] existing = updatesDir.listFiles();
        if (existing != null) {
            for (File f : existing) {
                if (!Intrinsics.areEqual(f.getName(), targetFile.getName())) {
                    f.delete();
                }
            }
        }

        // Reuse if the existing file already matches the expected sha256.
        if (targetFile.isFile() && sha256Hex(targetFile).equals(info.sha256)) {
            Log.i("UpdateChecker", "reusing downloaded APK: size=" + targetFile.length()
                    + " sha256=" + info.sha256);
            return targetFile;
        }

        CookieManager cm = CookieManager.getInstance();
        String cookies = cm.getCookie("https://app-server.example");
        if (cookies == null) {
            return null;
        }

        String downloadUrl = info.url;
        // Relative URLs are resolved against the server origin: /files/app.apk becomes the origin
        // followed by that path, while a URL starting with http is used unchanged.
        if (!StringsKt.startsWith(downloadUrl, "http", false)) {
            downloadUrl = "https://app-server.example".concat(downloadUrl);
        }

        Request.Builder builder = new Request.Builder();
        builder.url(downloadUrl);
        builder.header("Cookie", cookies);
        builder.method("GET", null);
        Request req = builder.build();

        Response response = this.httpClient.newCall(req).execute();
        boolean downloaded = false;
        try {
            int status = response.code();
            if (200 > status || status >= 300) {
                Log.w("UpdateChecker", "apk download status=" + status);
            } else {
                ResponseBody bodyObj = response.body();
                if (bodyObj != null) {
                    InputStream stream = bodyObj.byteStream();
                    try {
                        FileOutputStream fos = new FileOutputStream(targetFile);
                        try {
                            // The body is streamed into the target file in 8192-byte chunks,
                            // overwriting any earlier copy; the output stream is closed before the
                            // input stream.
                            ByteStreamsKt.copyTo(stream, fos, 8192);
                        } catch (Throwable e) {
                            CloseableKt.closeFinally(fos, e);
                            throw e;
                        }
                        CloseableKt.closeFinally(fos, null);
                    } catch (Throwable e) {
                        CloseableKt.closeFinally(stream, e);
                        throw e;
                    }
                    CloseableKt.closeFinally(stream, null);
                    downloaded = true;
                }
            }
        } catch (Throwable e) {
            CloseableKt.closeFinally(response, e);
            throw e;
        }
        CloseableKt.closeFinally(response, null);
        // downloaded is set only after a full copy, so non-2xx replies and null bodies return
        // null.
        if (!downloaded) {
            return null;
        }

        // Final sha256 verification.
        String downloadSha = sha256Hex(targetFile);
        if (!downloadSha.equals(info.sha256)) {
            Log.w("UpdateChecker", "sha256 mismatch: got=" + downloadSha + " want=" + info.sha256);
            targetFile.delete();
            return null;
        }

        Log.i("UpdateChecker", "verified APK: size=" + targetFile.length() + " sha256=" + downloadSha);
        return targetFile;
    }

    public static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            while (true) {
                int n = fis.read(buf);
                if (n <= 0) break;
                digest.update(buf, 0, n);
            }
        } catch (Throwable e) {
            CloseableKt.closeFinally(fis, e);
            throw e;
        }
        CloseableKt.closeFinally(fis, null);
        byte[] hash = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // %02x on a byte gives two lowercase digits even for negative values: 10 gives 0a and
            // -1 gives ff. The 32-byte digest therefore always yields 64 characters.
            sb.append(String.format("%02x", b));
        }
        String result = sb.toString();
        return result;
    }

    /**
     * The JSON text is spliced into the script as the event detail; webView.post queues the task
     * on the view's UI thread, so this can be called from a background coroutine.
     */
    public final void dispatchUpdateState(String state) {
        JsonBuilder obj = new JsonBuilder();
        obj.put(state, "state");
        String json = obj.toString();
        JsEvaluationTask task = new JsEvaluationTask(this,
                "window.dispatchEvent(new CustomEvent('dtloom-update-state', {detail: " + json + "}))", 0);
        this.webView.post(task);
    }

    /**
     * Sends version, version_code, size and changelog_html as the event detail; the download url
     * and sha256 are not included.
     */
    public final void dispatchUpdateAvailable(VersionInfo info) {
        JsonBuilder obj = new JsonBuilder();
        obj.put(info.version, "version");
        obj.put(info.versionCode, "version_code");
        obj.put(info.size, "size");
        obj.put(info.changelogHtml, "changelog_html");
        String json = obj.toString();
        JsEvaluationTask task = new JsEvaluationTask(this,
                "window.dispatchEvent(new CustomEvent('dtloom-update-available', {detail: " + json + "}))", 1);
        this.webView.post(task);
    }
}
