package com.telleno.dtloom;

import K0.a_2;

import K1.c_2;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import m1.l0_2;

/**
 * Reads the latest version from the app-version endpoint using the WebView's cookies, downloads
 * the APK into the external "updates" directory, checks its SHA-256, and reports state to the page
 * through DOM events.
 */
public final class UpdateChecker {
    public final MainActivity activity;
    public final WebView webView;
    public final u1.t_2 httpClient;
    public final r1.d_2 scope;
    public final E.t_2 deferredTask;

    public volatile File downloadFile;

    public volatile boolean busy;

    public volatile boolean cancelled;

    public UpdateChecker(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        u1.s_2 builder = new u1.s_2();
        TimeUnit unit = TimeUnit.SECONDS;
        // The client timeouts are 10 and 60 seconds; the longer one leaves room for slow APK
        // downloads.
        builder.v = v1.b_2.b("timeout", 10L, unit);
        builder.w = v1.b_2.b("timeout", 60L, unit);
        // Cookies set by these responses go into the WebView's store, so the page and later
        // requests share one session.
        builder.j = WebCookieJar.INSTANCE;
        this.httpClient = new u1.t_2(builder);
        this.scope = m1.x_2.a(a_2.x(new l0_2(null), m1.D_2.b));
        this.deferredTask = new E.t_2(this, 3);
    }

    /**
     * Returns null when the server has no cookie, or the response is not 2xx or has no body.
     * Throws when version_code is not an int.
     */
    public final VersionInfo fetchVersionInfo() throws EOFException {
        CookieManager cm = CookieManager.getInstance();
        String cookies = cm.getCookie("https://app-server.example");
        if (cookies == null) {
            return null;
        }
        if (l1.e.S(cookies)) {
            return null;
        }
        E0.i_2 builder = new E0.i_2(4);
        builder.I("https://app-server.example/api/app-version");
        builder.v("Cookie", cookies);
        builder.v("Accept", "application/json");
        builder.E("GET", null);
        u1.v_2 req = builder.e();
        u1.x_2 response = new y1.i_2(this.httpClient, req, false).e();
        VersionInfo info;
        try {
            int status = response.j;
            // Only 200 to 299 count as success; redirects that are not followed and errors both
            // give null.
            if (200 > status || status >= 300) {
                Log.w("UpdateChecker", "version endpoint status=" + status);
                info = null;
            } else {
                u1.y_2 bodyObj = response.m;
                if (bodyObj != null) {
                    String body = bodyObj.j();
                    c_2 j = new c_2(body);
                    String version = j.d("version");
                    Object versionCodeObj = j.a("version_code");
                    int versionCode;
                    // version_code may arrive as a number or as text. 42 and "42" both give 42,
                    // 4.2 gives 4, and "4.2" throws.
                    if (versionCodeObj instanceof Number) {
                        versionCode = ((Number) versionCodeObj).intValue();
                    } else {
                        try {
                            versionCode = Integer.parseInt(versionCodeObj.toString());
                        } catch (Exception e) {
                            throw c_2.s("version_code", "int", versionCodeObj, e);
                        }
                    }
                    String url = j.d("url");
                    Number sizeNum = j.f("size");
                    // A missing size becomes -1.
                    long size = sizeNum == null ? -1L : sizeNum.longValue();
                    // Lowercased because sha256Hex produces lowercase hex, and both comparisons
                    // use exact equals.
                    String sha256 = j.d("sha256").toLowerCase(Locale.ROOT);
                    String changelogHtml = j.g("changelog_html");
                    info = new VersionInfo(version, versionCode, url, size, sha256, changelogHtml);
                } else {
                    info = null;
                }
            }
        } catch (Throwable e) {
            C1.l_2.e(response, e);
            throw e;
        }
        C1.l_2.e(response, null);
        return info;
    }

    /**
     * Returns the verified file, or null when there is no cookie, the status is not 2xx, there is
     * no body, or the hash does not match.
     */
    public final File downloadApk(VersionInfo info) throws IOException, NoSuchAlgorithmException {
        File updatesDir = new File(this.activity.getExternalFilesDir(null), "updates");
        updatesDir.mkdirs();

        File targetFile = new File(updatesDir, B.r_2.e("dt-loom-v", info.version, ".apk"));

        // Clean stale APKs.
        File[] existing = updatesDir.listFiles();
        if (existing != null) {
            for (File f : existing) {
                // Every other file in the directory is deleted, but a file with the target's name
                // is kept so it can be reused below.
                if (!e1.i_2.a(f.getName(), targetFile.getName())) {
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
        if (!l1.l_2.I(downloadUrl, "http", false)) {
            downloadUrl = "https://app-server.example".concat(downloadUrl);
        }

        E0.i_2 builder = new E0.i_2(4);
        builder.I(downloadUrl);
        builder.v("Cookie", cookies);
        builder.E("GET", null);
        u1.v_2 req = builder.e();

        u1.x_2 response = new y1.i_2(this.httpClient, req, false).e();
        boolean downloaded = false;
        try {
            int status = response.j;
            if (200 > status || status >= 300) {
                Log.w("UpdateChecker", "apk download status=" + status);
            } else {
                u1.y_2 bodyObj = response.m;
                if (bodyObj != null) {
                    InputStream stream = bodyObj.d().i();
                    try {
                        // Opening the stream truncates the file, so an earlier file that failed
                        // the reuse check is overwritten rather than appended to.
                        FileOutputStream fos = new FileOutputStream(targetFile);
                        try {
                            C1.d_2.f(stream, fos);
                        } catch (Throwable e) {
                            C1.l_2.e(fos, e);
                            throw e;
                        }
                        C1.l_2.e(fos, null);
                    } catch (Throwable e) {
                        C1.l_2.e(stream, e);
                        throw e;
                    }
                    C1.l_2.e(stream, null);
                    downloaded = true;
                }
            }
        } catch (Throwable e) {
            C1.l_2.e(response, e);
            throw e;
        }
        C1.l_2.e(response, null);
        if (!downloaded) {
            return null;
        }

        // Final sha256 verification.
        String downloadSha = sha256Hex(targetFile);
        if (!downloadSha.equals(info.sha256)) {
            Log.w("UpdateChecker", "sha256 mismatch: got=" + downloadSha + " want=" + info.sha256);
            // Deleted so a bad file cannot pass the reuse check on a later attempt.
            targetFile.delete();
            return null;
        }

        Log.i("UpdateChecker", "verified APK: size=" + targetFile.length() + " sha256=" + downloadSha);
        return targetFile;
    }

    /**
     * Gives 64 lowercase hex characters. %02x on a byte adds 256 to negative values, so -1 becomes
     * "ff" and 10 becomes "0a".
     */
    public static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        FileInputStream fis = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            while (true) {
                int n = fis.read(buf);
                // read returns -1 at end of file; it never returns 0 for this non-empty buffer.
                if (n <= 0) break;
                digest.update(buf, 0, n);
            }
        } catch (Throwable e) {
            C1.l_2.e(fis, e);
            throw e;
        }
        C1.l_2.e(fis, null);
        byte[] hash = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02x", b));
        }
        String result = sb.toString();
        return result;
    }

    /**
     * Runs through webView.post because WebView must be used on its own thread. The page receives
     * a 'dtloom-update-state' event with detail {state}.
     */
    public final void dispatchUpdateState(String state) {
        c_2 obj = new c_2();
        obj.i(state, "state");
        String json = obj.toString();
        JsEvaluationTask task = new JsEvaluationTask(this, B.r_2.e(
                "window.dispatchEvent(new CustomEvent('dtloom-update-state', {detail: ", json, "}))"
        ), 0);
        this.webView.post(task);
    }

    /**
     * Only version, version_code, size and changelog_html reach the page; the url and sha256 stay
     * native.
     */
    public final void dispatchUpdateAvailable(VersionInfo info) {
        c_2 obj = new c_2();
        obj.i(info.version, "version");
        obj.i(info.versionCode, "version_code");
        obj.i(info.size, "size");
        obj.i(info.changelogHtml, "changelog_html");
        String json = obj.toString();
        JsEvaluationTask task = new JsEvaluationTask(this, B.r_2.e(
                "window.dispatchEvent(new CustomEvent('dtloom-update-available', {detail: ", json, "}))"
        ), 1);
        this.webView.post(task);
    }
}
