package com.telleno.dtloom;

import android.webkit.CookieManager;

import java.util.List;

public final class WebCookieJar implements u1.k_2 {
    public static final WebCookieJar INSTANCE = new WebCookieJar();

    @Override
    public final void a(u1.p_2 url) {
    }

    // Copies cookies from an HTTP response into the WebView's cookie store.
    @Override
    public final void b(u1.p_2 url, List cookies) {
        // An empty list returns before CookieManager is touched.
        if (cookies.isEmpty()) {
            return;
        }
        CookieManager cookieManager;
        try {
            // If CookieManager cannot be obtained, the cookies are dropped without error.
            cookieManager = CookieManager.getInstance();
        } catch (Throwable e) {
            return;
        }
        u1.o_2 urlBuilder = url.f();
        if (!l1.l_2.I("/", "/", false)) {
            String message = "unexpected encodedPath: ".concat("/");
            throw new IllegalArgumentException(message.toString());
        }
        // Cookies are stored against the response url rewritten to path "/".
        urlBuilder.d(0, "/", 1);
        urlBuilder.g = null;
        urlBuilder.h = null;
        String cookieUrl = urlBuilder.a().h;
        for (u1.j_2 cookie : (List<u1.j_2>) cookies) {
            // Each cookie is set on its own, so one failure does not stop the rest.
            try {
                cookieManager.setCookie(cookieUrl, cookie.toString());
            } catch (Throwable e) {}
        }
        try {
            // flush writes the cookies to persistent storage so they survive process death.
            cookieManager.flush();
        } catch (Throwable e) {}
    }
}
