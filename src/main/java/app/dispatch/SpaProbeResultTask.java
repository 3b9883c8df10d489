package app.dispatch;

import android.util.Log;
import android.webkit.WebView;

import com.telleno.dtloom.MainActivity;

import kotlin.jvm.internal.Ref;

/**
 * Applies the SPA probe on the UI thread. The bundled copy serves the page when the server
 * forces it, when the probe gave no hash, or when the server's hash is the bundled one; the
 * network copy otherwise. Either way the page loads.
 */
public final class SpaProbeResultTask implements Runnable {
    public final Ref.ObjectRef remoteHash;
    public final String bundledHash;
    public final Ref.ObjectRef forceBundled;
    public final MainActivity activity;
    public final WebView webView;

    public SpaProbeResultTask(Ref.ObjectRef remoteHash, String bundledHash, Ref.ObjectRef forceBundled, MainActivity activity, WebView webView) {
        this.remoteHash = remoteHash;
        this.bundledHash = bundledHash;
        this.forceBundled = forceBundled;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void run() {
        String remote = (String) remoteHash.element;
        boolean bundled = Boolean.TRUE.equals(forceBundled.element) || remote == null || remote.equals(bundledHash);
        activity.remoteSpa = bundled;
        Log.i("MainActivity", "spa-cache: " + (bundled ? "bundled" : "network") + " (bundled=" + bundledHash + " server=" + remote + ")");
        webView.loadUrl("https://app.example/");
    }
}
