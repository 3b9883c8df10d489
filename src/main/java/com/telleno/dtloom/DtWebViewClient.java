/*
 * Routes WebView navigation and resource loading for two hosts chosen by mode: 0 for MainActivity,
 * and 1 or the default branches for ShadeActivity. In MainActivity, main-frame links outside the
 * app's own origin leave the WebView for ShadeActivity, the system browser or an external app.
 * Selected GET requests there are answered locally from voice storage or bundled SPA assets. In
 * ShadeActivity, own-origin links are handed back to MainActivity and the shade closes, while
 * other http(s) pages load in place. History and page events in ShadeActivity refresh its host
 * label. LinkPolicy.isOwnUrl decides what counts as own origin in both directions.
 */
package com.telleno.dtloom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import links.LinkPolicy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class DtWebViewClient extends WebViewClient {
    /**
     * Mode 0 requires a MainActivity host. onPageFinished and shouldOverrideUrlLoading cast host
     * to ShadeActivity for every mode other than 0.
     */
    public final int mode;
    public final Activity host;

    public DtWebViewClient(Activity Activity, int i) {
        this.mode = i;
        this.host = Activity;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        switch (mode) {

            case 1:
                // This is one of three refresh points, alongside onPageStarted and onPageFinished,
                // so the label follows each navigation step.
                ShadeActivity.updateHostLabel((ShadeActivity) host, view);
                break;

            default:
                super.doUpdateVisitedHistory(view, url, isReload);
                break;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {

            case 0:
                // barsScript runs on every finished page in mode 0, before the login check and the
                // delayed chat-ready task, and its result is ignored.
                view.evaluateJavascript(((MainActivity) host).barsScript, null);
                String path = "";
                try {
                    Uri u = Uri.parse(url);
                    String p = u.getPath();
                    // A parse failure or a URL without a path leaves path as "", which never
                    // matches the login check.
                    path = p != null ? p : "";
                } catch (Exception ignored) {}
                // Matches "/login" and any path that begins with it, case-sensitively:
                // "/login/sso" resets the session, but "/Login" does not.
                if (path.equals("/login") || StringsKt.startsWith(path, "/login", false)) {
                    ((MainActivity) host).resetSession();
                }

                // ChatReadyTask runs on the UI thread 320 ms after the page finishes.
                view.postDelayed(new ChatReadyTask((MainActivity) host), 320);
                break;


            default:
                // Any mode other than 0 refreshes the ShadeActivity label here instead of calling
                // the default.
                ShadeActivity.updateHostLabel((ShadeActivity) host, view);
                break;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)  {
        switch (mode) {

            case 1:
                ShadeActivity.updateHostLabel((ShadeActivity) host, view);
                break;


            default:
                super.onPageStarted(view, url, favicon);
                break;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {

            case 1:
                // Every certificate error cancels the load, whatever its type.
                if (handler != null) handler.cancel(); break; // refuse bypass


            default:
                super.onReceivedSslError(view, handler, error);
                break;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {

            case 0: {
                /* Ссылки вне своего origin уходят из WebView: http(s) — в ShadeActivity
                   или системный браузер, разрешённые схемы — во внешнее приложение через
                   ACTION_VIEW. Не главный фрейм (iframe и т.п.) не трогаем. */
                if (!request.isForMainFrame()) return false;
                Uri target = request.getUrl();
                // The scheme is lower-cased with Locale.ROOT, so "HTTPS" or "Mailto" compare equal
                // to the lower-case names whatever the device locale.
                String scheme = null;
                if (target != null) {
                    scheme = target.getScheme();
                    if (scheme != null) {
                        scheme = scheme.toLowerCase(Locale.ROOT);
                    }
                }
                // Returning false lets the WebView load own-origin URLs itself; because this test
                // comes first, own URLs never reach ShadeActivity or external apps.
                if (LinkPolicy.isOwnUrl(target)) return false; // наш origin — WebView

                if (Intrinsics.areEqual(scheme, "http") || Intrinsics.areEqual(scheme, "https")) {
                    // внешняя http(s)-ссылка: ShadeActivity, если поддерживается, иначе системный браузер
                    String via = request.isRedirect() ? "redirect" : "nav";
                    MainActivity ctx = (MainActivity) host;
                    // When DtLoomApp.isPieOrLater is false, ShadeActivity is skipped and the link
                    // goes straight to ACTION_VIEW.
                    if (!DtLoomApp.isPieOrLater) {
                        Log.w("dtloom-links", "shade unsupported (API " + Build.VERSION.SDK_INT + "), system browser: " + target.getHost());
                        try {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, target));
                        } catch (ActivityNotFoundException e) {
                            Log.w("MainActivity", "no handler for external url: " + target);
                            Toast.makeText(ctx, "Нет приложения для открытия ссылки", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            // The full URL travels in the "dtloom_shade_url" extra. Any exception
                            // here, not only a missing activity, falls back to ACTION_VIEW.
                            ctx.startActivity(new Intent(ctx, ShadeActivity.class)
                                    .putExtra("dtloom_shade_url", target.toString()));
                            Log.i("dtloom-links", "shade <- " + via + " " + target.getHost());
                        } catch (Exception e) {
                            Log.w("dtloom-links", "shade failed (" + via + " " + target.getHost() + "): " + e.getClass().getName() + ": " + e.getMessage(), e);
                            try {
                                ctx.startActivity(new Intent(Intent.ACTION_VIEW, target));
                            } catch (ActivityNotFoundException ex) {
                                Log.w("MainActivity", "no handler for external url: " + target);
                                Toast.makeText(ctx, "Нет приложения для открытия ссылки", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // http(s) links are always consumed, even when no app could open them and only
                    // a toast was shown.
                    return true;
                }
                // Other schemes open externally only if they are listed in
                // MainActivity.allowedSchemes. A missing handler shows a toast, and the link is
                // still consumed.
                if (MainActivity.allowedSchemes.contains(scheme)) {
                    try {
                        ((MainActivity) host).startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        Log.w("MainActivity", "no handler for " + scheme + ": " + "link");
                        Toast.makeText(((MainActivity) host), "Нет приложения для открытия ссылки", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Any other scheme falls through, and the WebView handles it itself.
                return false;
            }


            default: {
                // Only main-frame navigations are checked; subframes return false and load
                // normally.
                if (request.isForMainFrame()) { Uri url =  request.getUrl();
                    if (LinkPolicy.isOwnUrl(url)) { /* свой адрес — передаём в MainActivity и закрываем шторку */
                        ShadeActivity activity = (ShadeActivity) host;
                        try {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("dtloom_navigate_url", url.toString());
                            // NEW_TASK with CLEAR_TOP brings MainActivity forward with the URL and
                            // clears any activities above it in its task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Log.w("dtloom-shade", "handoff failed: " + e.getMessage());
                        }
                        // The shade finishes whether or not the handoff succeeded, and returning
                        // true keeps it from loading the own URL itself.
                        activity.finish();
                    } else {
                        // Uses the same lower-casing as mode 0; for example, "HTTP" becomes
                        // "http".
                        String scheme = null;
                        if (url != null) {
                            scheme = url.getScheme();
                            if (scheme != null) scheme = scheme.toLowerCase(Locale.ROOT);
                        }
                        if (Intrinsics.areEqual(scheme, "http") || Intrinsics.areEqual(scheme, "https")) {
                            // обычный http(s)-адрес грузим во внутреннем WebView
                            return false;
                        }
                        // Non-http(s) schemes such as mailto or intent are logged and swallowed by
                        // returning true, and no external app is launched.
                        Log.w("dtloom-shade", "blocked scheme: " + url);
                    }
                    return true;
                }
                return false;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        switch (mode) {

            case 0: {
                /* Голосовые файлы активного чата отдаются из локального хранилища по
                   https://media.example/voice/<id>; ассеты SPA с основного хоста при
                   remoteSpa — из assets/spa. */
                Uri reqUri = request.getUrl();
                // All three checks must match. A POST, a plain http URL or another host moves on
                // to the SPA branch or ends at null.
                if (Intrinsics.areEqual(request.getMethod(), "GET") && Intrinsics.areEqual(reqUri.getScheme(), "https") && Intrinsics.areEqual(reqUri.getHost(), "media.example")) {
                    String vp = reqUri.getPath();
                    if (vp == null) vp = "";
                    /* Без активного чата — 403, неизвестный файл — 404. */
                    if (vp.startsWith("/voice/")) {
                        // For example, "/voice/42.ogg" gives "42.ogg"; the text after the first
                        // "/voice/" is passed unchanged to findVoice.
                        String vid = StringsKt.substringAfter(vp, "/voice/", vp);
                        // The chat check runs before any storage lookup, so with no active chat
                        // even an existing file answers 403.
                        if (((MainActivity) host).currentChatId == null) return MainActivity.plainResponse(403, "Forbidden");
                        java.io.File vf = ((MainActivity) host).getStore().findVoice(vid);
                        if (vf != null) {
                            try {
                                // no-store keeps voice data out of caches, and nosniff stops the
                                // page from treating the body as a different type.
                                HashMap<String, String> noStore = MapsKt.hashMapOf(
                                        new Pair<>("Cache-Control", "private, no-store"),
                                        new Pair<>("X-Content-Type-Options", "nosniff"));
                                String vmime = MainActivity.audioMimeType(vf.getName());
                                // The opened FileInputStream becomes the response body. A failure
                                // while building the response is logged and falls through to 404.
                                return new WebResourceResponse(vmime, null, 200, "OK", noStore,
                                        new java.io.FileInputStream(vf)); /* отдаём потоком */

                            } catch (Exception e) {
                                Log.w("MainActivity", "voice serve failed: " + e.getMessage());}
                        }
                        // Reached both for unknown ids and for failed opens.
                        return MainActivity.plainResponse(404, "Not Found");
                    }
                } else if (((MainActivity) host).remoteSpa && Intrinsics.areEqual(request.getMethod(), "GET")) {
                    Uri remUri = request.getUrl();
                    if (Intrinsics.areEqual(remUri.getScheme(), "https") && Intrinsics.areEqual(remUri.getHost(), "app.example")) {
                        String rp = remUri.getPath();
                        if (rp != null && StringsKt.startsWith(rp, "/assets/", false)) {
                            // For example, "/assets/app.js" becomes "spa/assets/app.js", and
                            // "/assets//x.css" becomes "spa/assets/x.css".
                            String ap = ("spa" + rp).replace("//", "/");
                            // Any ".." in the request path rejects it, and the mapped path must
                            // still start with spa/assets/ before the asset manager opens it.
                            if (!StringsKt.contains(rp, "..", false) && StringsKt.startsWith(ap, "spa/assets/", false)) {
                                try {


                                    java.io.InputStream stream = ((MainActivity) host).getAssets().open(ap);
                                    String mime = MainActivity.webMimeType(((MainActivity) host), rp);
                                    // woff2 fonts, images and wasm get a null charset; everything
                                    // else, such as JS and CSS, is declared UTF-8.
                                    boolean binary = mime.equals("font/woff2") || StringsKt.startsWith(mime, "image/", false) || mime.equals("application/wasm");
                                    // max-age 31536000 seconds is one year, and immutable tells
                                    // the cache not to revalidate within that time.
                                    HashMap<String, String> caching = MapsKt.hashMapOf(
                                            new Pair<>("Cache-Control", "public, max-age=31536000, immutable"),
                                            new Pair<>("X-Content-Type-Options", "nosniff"));
                                    return new WebResourceResponse(mime, binary ? null : "UTF-8", 200, "OK", caching, stream);

                                } catch (java.io.FileNotFoundException ignored) {
                                } catch (Exception e) {
                                    // A missing asset is silent and other errors are logged; both
                                    // end at return null, so the request goes to the network.
                                    Log.w("MainActivity", "asset intercept failed " + rp + ": " + e.getMessage());
                                }
                            }
                        }
                    }
                }
                // null means there is no local answer, so the WebView fetches the request itself;
                // this also covers media.example paths outside /voice/.
                return null;
            }


            default:
                return super.shouldInterceptRequest(view, request);
        }
    }

}
