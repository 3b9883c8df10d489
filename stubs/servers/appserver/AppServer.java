// Stand-in for the app server (https://app.example and https://app-server.example): a small working
// replacement on this machine, port 443, with the certificate that the build generates and the JVM trusts.
package appserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers only requests that carry the session cookie: the latest app version and its APK, the
 * hash of the current SPA build, the ntfy connection settings, and any file put under files.
 */
public final class AppServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    public final String sessionCookie;
    /** Path to body: the APK, files to share, anything a test serves. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public volatile String version = "";
    public volatile int versionCode;
    public volatile String apkPath = "";
    public volatile String changelogHtml = "";
    public volatile String spaSha256 = "";
    public volatile boolean forceBundled;
    public volatile JSONObject ntfyConfig = new JSONObject();

    public AppServer(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    /** Starts on port 443 of the address app-server.example resolves to, over TLS with the keystore named by javax.net.ssl.trustStore. */
    public AppServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("app-server.example"), 443);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Publishes an APK as the latest version, with its real size and sha256. */
    public void publishApk(String version, int versionCode, byte[] apk, String changelogHtml) {
        this.version = version;
        this.versionCode = versionCode;
        this.apkPath = "/downloads/dt-loom-v" + version + ".apk";
        this.changelogHtml = changelogHtml;
        files.put(apkPath, apk);
    }

    public static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String cookie = request.getHeader("Cookie");
        if (cookie == null || !(";" + cookie.replace(" ", "") + ";").contains(";" + sessionCookie + ";")) {
            return new MockResponse().setResponseCode(401);
        }
        String path = request.getRequestUrl().encodedPath();
        try {
            switch (path) {
                case "/api/app-version":
                    byte[] apk = files.get(apkPath);
                    if (apk == null) {
                        return new MockResponse().setResponseCode(404);
                    }
                    return json(new JSONObject().put("version", version).put("version_code", versionCode)
                            .put("url", apkPath).put("size", apk.length).put("sha256", sha256(apk))
                            .put("changelog_html", changelogHtml));
                case "/api/spa-hash":
                    return json(new JSONObject().put("sha256", spaSha256).put("force_bundled", forceBundled));
                case "/api/ntfy-config":
                    return json(ntfyConfig);
                default:
                    byte[] body = files.get(path);
                    if (body == null) {
                        return new MockResponse().setResponseCode(404);
                    }
                    return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                            .setBody(new Buffer().write(body));
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private static MockResponse json(JSONObject body) throws JSONException {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
