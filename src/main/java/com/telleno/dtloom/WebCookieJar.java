/*
 * Bridges OkHttp cookies into the WebView. Outgoing requests get no cookies from this jar. Cookies
 * set by responses are stored in CookieManager under the response URL reduced to its root path.
 */
package com.telleno.dtloom;

import android.webkit.CookieManager;

import java.util.Collections;
import java.util.List;

import kotlin.text.StringsKt;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class WebCookieJar implements CookieJar {
    public static final WebCookieJar INSTANCE = new WebCookieJar();

    @Override
    public final List<Cookie> loadForRequest(HttpUrl url) {
        // Returning an empty list means OkHttp adds no Cookie header, which leaves callers to set
        // it themselves.
        return Collections.emptyList();
    }

    // Copies cookies from an HTTP response into the WebView's cookie store.
    @Override
    public final void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookies.isEmpty()) {
            return;
        }
        CookieManager cookieManager;
        try {
            cookieManager = CookieManager.getInstance();
        } catch (Throwable e) {
            return;
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        if (!StringsKt.startsWith("/", "/", false)) {
            String message = "unexpected encodedPath: ".concat("/");
            throw new IllegalArgumentException(message.toString());
        }
        urlBuilder.encodedPath("/");
        urlBuilder.query(null);
        urlBuilder.fragment(null);
        // A response for /api/x?y=1 on a host is stored under that host's root path /, with the
        // query and fragment removed.
        String cookieUrl = urlBuilder.build().toString();
        for (Cookie cookie : cookies) {
            try {
                // Failures are ignored for each cookie, so one bad cookie does not stop the rest;
                // flush then persists the store.
                cookieManager.setCookie(cookieUrl, cookie.toString());
            } catch (Throwable e) {}
        }
        try {
            cookieManager.flush();
        } catch (Throwable e) {}
    }
}
