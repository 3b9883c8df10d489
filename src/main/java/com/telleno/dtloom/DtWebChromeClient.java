/*
 * Adapts WebView chrome callbacks for two hosts chosen by mode. Mode 0 expects a MainActivity host
 * and handles console logging, page permission requests and file choosing through that activity's
 * fields and launchers. Mode 1 expects a ShadeActivity host and handles geolocation prompts, the
 * progress bar and fullscreen video. A callback whose mode has no branch falls back to the
 * WebChromeClient default, except permission requests, which are denied. Requests that still need
 * a runtime permission are parked on MainActivity fields (pendingPermission, fileCallback) before
 * the matching launcher is started.
 */
package com.telleno.dtloom;

import compat.ContextCompat;
import insets.InsetsTarget;
import insets.InsetsControllerApi30;
import insets.InsetsControllerLegacy;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import insets.InsetsControllerBase;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;

public final class DtWebChromeClient extends WebChromeClient {
    /**
     * Must be 0 when host is a MainActivity and 1 when it is a ShadeActivity, because the branches
     * cast host to that type.
     */
    public final int mode;
    public final Activity host;

    public DtWebChromeClient(Activity Activity, int i) {
        this.mode = i;
        this.host = Activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        switch (mode) {

            case 0:
                // Produces lines such as "[ERROR] boom (app.js:42)"; returning true marks the
                // message as handled.
                Log.d("dtloom-web", "[" + cm.messageLevel().name() + "] " + cm.message() + " (" + cm.sourceId() + ":" + cm.lineNumber() + ")");
                return true;


            default:
                return super.onConsoleMessage(cm);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        switch (mode) {

            // Passing false for both allow and retain denies this origin now without remembering
            // the answer, so a later request prompts again.
            case 1:
                /* на запрос местоположения отвечаем отказом */
                if (callback != null) callback.invoke(origin, false, false);
                break;


            default:
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                break;
        }
    }

    @Override
    public void onHideCustomView() {
        switch (mode) {

            // Leaving fullscreen is handed wholly to ShadeActivity.exitFullscreen, and the
            // WebChromeClient default is not called.
            case 1:
                ((ShadeActivity) host).exitFullscreen(); break;


            default:
                super.onHideCustomView();
                break;
        }
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        switch (mode) {

            case 0:
                boolean needsAudio = false;

                // Only AUDIO_CAPTURE needs the native RECORD_AUDIO permission here, and the loop
                // stops at the first match.
                for (String resource : request.getResources()) {
                    if (Intrinsics.areEqual(resource, "android.webkit.resource.AUDIO_CAPTURE")) {
                        needsAudio = true;
                        break;
                    }
                }
                /* RECORD_AUDIO запрашиваем нативно до выдачи разрешения странице. */
                if (!needsAudio) {
                    // With no audio in the list, the whole requested resource list is granted as
                    // is; for example, a video-only request gets no native check.
                    request.grant(request.getResources());
                } else if (ContextCompat.checkSelfPermission((MainActivity) host, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    // The app already holds RECORD_AUDIO, so the page gets every resource it asked
                    // for at once.
                    request.grant(request.getResources());
                } else {
                    ((MainActivity) host).pendingPermission = request;
                    ((MainActivity) host).audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                }
                break;


            default:
                /* запросы камеры/микрофона отклоняем сразу */
                request.deny();
                break;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        switch (mode) {

            case 1:
                // For example, 60 shows the bar at 60 and 100 sets it GONE; any later value below
                // 100 makes it visible again.
                ShadeActivity sh = ((ShadeActivity) host); sh.progressBar.setProgress(newProgress); sh.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE); break;


            default:
                super.onProgressChanged(view, newProgress);
                break;
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        switch (mode) {

            case 1: {
                // A null view is ignored and its callback is never invoked.
                if (view == null) break; ShadeActivity sh = ((ShadeActivity) host);
                if (sh.customView != null) { /* уже полноэкранное — второй вход отсекаем */
                    // The rejected view's own callback is told it was hidden, while the fullscreen
                    // view already shown stays in place.
                    if (callback != null) callback.onCustomViewHidden();
                    break;
                }
                // The check above treats a non-null customView as fullscreen already active, so
                // these two fields must be set before the view is shown.
                sh.customView = view;
                sh.customViewCallback = callback;
                // The normal content is hidden and the custom view fills fullscreenHolder at
                // match-parent size.
                sh.content.setVisibility(View.GONE);
                sh.fullscreenHolder.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                sh.fullscreenHolder.setVisibility(View.VISIBLE);
                Window window = sh.getWindow();
                InsetsTarget target = new InsetsTarget(sh.fullscreenHolder);
                InsetsControllerBase controller;
                // API 30 added WindowInsetsController, so newer devices get the Api30 controller
                // and older ones the legacy one. Both are built on the same window and holder
                // target, then told to hide the system bars.
                if (Build.VERSION.SDK_INT >= 30) {
                    controller = new InsetsControllerApi30(window, target);
                } else {
                    controller = new InsetsControllerLegacy(window, target);
                }
                controller.hideSystemBars();
                controller.showTransientBarsBySwipe();
                break;
            }


            default:
                super.onShowCustomView(view, callback);
                break;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        switch (mode) {

            case 0: {
                // предыдущий ожидающий callback завершаем пустым результатом
                if (((MainActivity) host).fileCallback != null) {
                    ((MainActivity) host).fileCallback.onReceiveValue(null);
                }
                ((MainActivity) host).fileCallback = filePathCallback;
                // Null params or null accept types both become an empty list; for example, no
                // params gives accept = [].
                String[] types = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
                List<String> accept = types != null ? ArraysKt.toList(types) : null;
                if (accept == null) accept = CollectionsKt.emptyList();
                boolean isImage = false;
                if (!accept.isEmpty()) {
                    for (String t : accept) {
                        if (StringsKt.startsWith(t, "image/", false) || t.equals("*/*")) {
                            isImage = true;
                            break;
                        }
                    }
                }
                // The camera path needs both an image-compatible type and the page's capture
                // request, which comes from the input's capture attribute.
                boolean capture = fileChooserParams != null && fileChooserParams.isCaptureEnabled();
                try {
                    if (isImage && capture) {
                        // With CAMERA already granted, the camera chooser opens directly;
                        // otherwise the permission launcher starts and fileCallback stays pending.
                        if (ContextCompat.checkSelfPermission((MainActivity) host, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            ((MainActivity) host).launchCameraChooser();
                        } else {
                            ((MainActivity) host).cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                        }
                    } else {

                        // первый непустой тип, иначе "*/*"
                        String type = "*/*";
                        for (String t : accept) if (!StringsKt.isBlank(t)) {
                            type = t;
                            break;
                        }
                        ((MainActivity) host).galleryLauncher.launch(type);

                    }
                } catch (Exception e) {
                    ((MainActivity) host).fileCallback = null;
                    // Returning false reports the chooser as not shown, and fileCallback is
                    // cleared first so the activity no longer holds this callback.
                    return false;
                }
                // Returning true commits the app to answering filePathCallback later through the
                // stored fileCallback.
                return true;
            }


            default:
                return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
        }
    }

}
