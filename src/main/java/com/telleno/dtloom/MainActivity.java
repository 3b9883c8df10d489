package com.telleno.dtloom;

import listeners.InsetsListener;

import insets.InsetsTarget;

import runnables.ThemeRunnable;

import compat.ContextCompat;

import androidx.activity.result.ActivityResultLauncher;

import app.dispatch.DispatchTask;

import kotlin.Result.Failure;

import kotlin.Lazy;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import kotlin.collections.MapsKt;

import kotlin.collections.SetsKt;

import kotlin.ResultKt;

import kotlin.io.CloseableKt;

import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScopeKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import kotlin.text.CharsKt;

import kotlin.text.StringsKt;

import insets.InsetsControllerApi30;

import insets.InsetsControllerLegacy;

import insets.InsetsControllerBase;

import splash.SplashScreenApi31;

import kotlin.io.TextStreamsKt;

import links.LinkPolicy;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;

import androidx.activity.result.contract.ActivityResultContracts;

import activity.ComponentActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@StabilityInferred(parameters = 0)
public final class MainActivity extends ComponentActivity {

    /**
     * Launcher for one runtime permission; its result goes to a FileChooserCallback tagged 3, so
     * that callback tells it apart from the other three launchers by the tag.
     */
    public final ActivityResultLauncher audioPermissionLauncher;

    /**
     * Target URI for the camera capture, created in launchCameraChooser and set back to null when
     * the chooser cannot be launched.
     */
    public Uri cameraUri;
    /**
     * chatGeneration and currentChatId are changed together inside synchronized(this) in
     * resetSession; every reset adds one to the generation, so a generation value saved before a
     * reset no longer matches the field afterwards.
     */
    public volatile int chatGeneration;
    public volatile boolean chatReady;
    public volatile String currentChatId;
    /**
     * Non-null only while the lock-screen call overlay is attached to rootLayout; handleDeepLink
     * builds it at most once and dismissLockedCall detaches it and clears the field.
     */
    public LinearLayout callOverlay;
    /**
     * Set the first time onResume shows the overlay-permission dialog, so this activity instance
     * shows it at most once; it lives only in memory.
     */
    public volatile boolean overlayPromptShown;
    /**
     * Receiver for the three mic and call notification actions, registered once in onCreate and
     * unregistered in onDestroy.
     */
    public MicActionReceiver micActionReceiver;
    /**
     * Receiver for ACTION_USER_PRESENT, registered only while a locked call is active and cleared
     * by dismissLockedCall or onDestroy.
     */
    public MicActionReceiver keyguardReceiver;
    /**
     * True while the activity shows over the keyguard for an accepted call; it gates the overlay
     * setup, the back-key block and the teardown in dismissLockedCall.
     */
    public volatile boolean lockedCallActive;
    public PermissionRequest pendingPermission;

    public final ActivityResultLauncher cameraPermissionLauncher;

    public final ActivityResultLauncher galleryLauncher;
    /**
     * Callback still waiting for picked files; launchCameraChooser answers it with null and clears
     * it when no picker could be launched.
     */
    public ValueCallback fileCallback;

    public final ActivityResultLauncher cameraLauncher;

    public final ActivityResultLauncher notificationPermissionLauncher;
    public AudioPlayerController audioController;

    /**
     * Latest accept or decline action with its time of creation; every read and write shown here
     * holds stateLock.
     */
    public PendingCallIntent pendingCall;

    /**
     * Monitor for pendingCall only; the chat fields use the activity's own monitor in resetSession
     * instead.
     */
    public final Object stateLock;
    public WebView webView;
    /**
     * Chat deep link kept back because the page was not ready when it arrived (chatReady was
     * false).
     */
    public Uri pendingChatUri;
    public FrameLayout rootLayout;
    public UpdateChecker updateBridge;

    /**
     * Created lazily by LazyProvider the first time getStore is called; Kotlin's default lazy mode
     * is synchronized, so concurrent first calls get one instance.
     */
    public final Lazy lazyState;

    /**
     * Page script that reports the theme to DTLoomUi.setTheme. A window flag arms it once; running
     * it again only reports again, and a MutationObserver on data-theme reports each later theme
     * change.
     */
    public final String barsScript;
    public volatile boolean remoteSpa;

    public static final Set<String> allowedHosts = SetsKt.setOf("app.example", "mirror.example");

    public static final Set<String> allowedSchemes = SetsKt.setOf("tel", "mailto", "sms", "smsto", "geo");

    /**
     * Static flag, true between onResume and onPause, so other code in the process can read
     * whether this activity is in the foreground.
     */
    public static volatile boolean foregroundActive = false;

    /**
     * Object exposed to the page as DTLoomUi; setTheme turns a theme name and background colour
     * into a light or dark system-bar icon style.
     */
    public final class WebUiBridge {
        /**
         * Entry point that ThemeRunnable can call; it must run on the UI thread because it changes
         * the window's bar appearance.
         */
        public static void applyBars(MainActivity activity, boolean light) {
            applyBarsOnUi(activity, light);
        }

        /**
         * Picks the API 30+ controller or the legacy one by SDK level and gives status and
         * navigation bars the same light flag, so both always match.
         */
        private static final void applyBarsOnUi(MainActivity activity, boolean light) {
            Window window = activity.getWindow();
            View decorView = activity.getWindow().getDecorView();
            InsetsTarget insetsTarget = new InsetsTarget(decorView);
            InsetsControllerBase controller;
            if (Build.VERSION.SDK_INT >= 30) {
                controller = new InsetsControllerApi30(window, insetsTarget);
            } else {
                controller = new InsetsControllerLegacy(window, insetsTarget);
            }
            controller.setLightStatusBars(light);
            controller.setLightNavigationBars(light);
        }

        /**
         * The luminance from the background colour wins over the theme name; the name is used only
         * when the colour is null, in an unrecognised format, or fails to parse.
         */
        @JavascriptInterface
        public final void setTheme(String theme, String bgColor) {
            // Relative luminance of the page background, parsed from #rrggbb, #rgb or rgb(r, g, b)
            Double luminance = null;
            if (bgColor != null) {
                String color = StringsKt.trim(bgColor).toString().toLowerCase(Locale.ROOT);
                // Six-digit hex: each channel pair is parsed as base 16, and the weights add up to
                // 1, so 0..255 channels give a result between 0 and 1. For #ffffff: (255·0.2126 +
                // 255·0.7152 + 255·0.0722)/255 = 1.0, which gives light bars.
                if (StringsKt.startsWith(color, "#", false) && color.length() == 7) {
                    try {
                        int red = Integer.parseInt(color.substring(1, 3), 16);
                        int green = Integer.parseInt(color.substring(3, 5), 16);
                        int blue = Integer.parseInt(color.substring(5, 7), 16);
                        luminance = Double.valueOf((((red * 0.2126d) + (green * 0.7152d)) + (blue * 0.0722d)) / 255.0d);
                    } catch (Exception e) {
                        luminance = null;
                    }
                } else if (StringsKt.startsWith(color, "#", false) && color.length() == 4) {
                    // Three-digit hex: each digit times 17 repeats the nibble (0x3 becomes 51, the
                    // same as 0x33). For #333 each channel is 51, so the luminance is 51/255 =
                    // 0.2, which gives dark bars.
                    try {
                        int red = CharsKt.digitToInt(color.charAt(1), 16) * 17;
                        int green = CharsKt.digitToInt(color.charAt(2), 16) * 17;
                        int blue = CharsKt.digitToInt(color.charAt(3), 16) * 17;
                        luminance = Double.valueOf((((red * 0.2126d) + (green * 0.7152d)) + (blue * 0.0722d)) / 255.0d);
                    } catch (Exception e) {
                        luminance = null;
                    }
                } else if (StringsKt.startsWith(color, "rgb", false)) {
                    try {
                        // Takes the text between "(" and ")" and parses the first three
                        // comma-separated parts. rgb(200, 200, 200) gives about 0.78, so bars are
                        // light; with rgba(...) the alpha part is ignored; fewer than three parts
                        // throw and fall back to the theme name.
                        String inside = StringsKt.substringAfter(color, "(", color);
                        int end = StringsKt.indexOf(inside, ")", 0, false);
                        if (end != -1) {
                            inside = inside.substring(0, end);
                        }
                        List parts = StringsKt.split(inside, new String[]{","}, false, 0);
                        int red = Integer.parseInt(StringsKt.trim((String) parts.get(0)).toString());
                        int green = Integer.parseInt(StringsKt.trim((String) parts.get(1)).toString());
                        int blue = Integer.parseInt(StringsKt.trim((String) parts.get(2)).toString());
                        luminance = Double.valueOf((((red * 0.2126d) + (green * 0.7152d)) + (blue * 0.0722d)) / 255.0d);
                    } catch (Exception e) {
                        luminance = null;
                    }
                }
            }
            boolean light;
            // A luminance of exactly 0.5 counts as dark, because the test is strictly greater.
            // Without a luminance, only the theme string "light" selects light bars.
            if (luminance != null) {
                light = luminance.doubleValue() > 0.5d;
            } else {
                light = Intrinsics.areEqual(theme, "light");
            }
            // JavaScript-interface methods run on a WebView worker thread rather than the main
            // thread, so the bar update is posted with runOnUiThread.
            MainActivity.this.runOnUiThread(new ThemeRunnable(light, MainActivity.this));
        }
    }

    /**
     * Activity-result launchers must be registered before the activity is started, which is why
     * they are created in the constructor and not on demand.
     */
    public MainActivity() {
        // All four launchers share FileChooserCallback; the integer tag (0 gallery, 1 camera
        // chooser, 2 and 3 permission requests) picks which result the callback is handling.
        this.galleryLauncher = registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), new FileChooserCallback(this, 0));
        this.cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserCallback(this, 1));
        this.cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new FileChooserCallback(this, 2));
        this.audioPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new FileChooserCallback(this, 3));
        this.notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new InsetsListener(8));
        this.stateLock = new Object();
        this.barsScript = "\n        (function(){\n          if (window.__dtloomBarsArmed) { window.__dtloomBarsReport && window.__dtloomBarsReport(); return; }\n          window.__dtloomBarsArmed = 1;\n          function report(){\n            try {\n              var el = document.documentElement;\n              var t = el.getAttribute('data-theme') || 'dark';\n              var bg = getComputedStyle(el).getPropertyValue('--bg-app').trim();\n              DTLoomUi.setTheme(t, bg);\n            } catch (e) {}\n          }\n          window.__dtloomBarsReport = report;\n          report();\n          try {\n            new MutationObserver(report).observe(document.documentElement,\n              { attributes: true, attributeFilter: ['data-theme'] });\n          } catch (e) {}\n        })();\n    ";
        // Only the provider is built here; the VoiceStore itself is not created until getStore is
        // first called.
        this.lazyState = LazyKt.lazy(new LazyProvider(this, 0));
    }

    /**
     * Suffix match in a fixed order where the first hit wins, and the match is case-sensitive:
     * "main.js" gives application/javascript, while "main.JS" and unknown extensions fall through
     * to application/octet-stream.
     */
    public static final String webMimeType(MainActivity activity, String path) {
        return path.endsWith(".js") ? "application/javascript" : path.endsWith(".css") ? "text/css" : path.endsWith(".woff2") ? "font/woff2" : path.endsWith(".json") ? "application/json" : path.endsWith(".svg") ? "image/svg+xml" : path.endsWith(".png") ? "image/png" : path.endsWith(".wasm") ? "application/wasm" : "application/octet-stream";
    }

    /**
     * .webm gives audio/webm, .ogg and .opus give audio/ogg, .m4a, .mp4 and .aac give audio/mp4,
     * then .mp3 and .wav, and anything else gives application/octet-stream. For example
     * "note.opus" maps to audio/ogg.
     */
    public static String audioMimeType(String path) {
        return path.endsWith(".webm") ? "audio/webm"
                : !path.endsWith(".ogg") && !path.endsWith(".opus")
                ? !path.endsWith(".m4a") && !path.endsWith(".mp4") && !path.endsWith(".aac")
                ? path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".wav") ? "audio/wav" : "application/octet-stream"
                : "audio/mp4" : "audio/ogg";
    }

    // Empty, non-cacheable response with the given status
    public static final WebResourceResponse plainResponse(int statusCode, String reasonPhrase) {
        return new WebResourceResponse("text/plain", "UTF-8", statusCode, reasonPhrase,
                MapsKt.mapOf(new Pair("Cache-Control", "private, no-store")), new ByteArrayInputStream(new byte[0]));
    }

    /**
     * Opens a chooser whose main option is the camera, writing into a new cache file, with an
     * image GET_CONTENT picker as an extra entry; the result arrives at cameraLauncher. Failures
     * step down first to the gallery launcher and then to answering fileCallback with null.
     */
    public final void launchCameraChooser() {
        try {
            // The millisecond timestamp gives each capture its own file name, for example
            // camera_1700000000000.jpg, inside the app cache directory.
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            // The authority must match a FileProvider declared for this package, otherwise
            // getUriForFile throws and the fallback below runs.
            this.cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            captureIntent.putExtra("output", this.cameraUri);
            // The write and read grants let the camera app write the photo into the app-owned
            // content URI and let it be read back.
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent[] initialIntents = new Intent[1];
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            initialIntents[0] = contentIntent;
            contentIntent.setType("image/*");
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Capture is the chooser's main intent and GET_CONTENT is added through
            // EXTRA_INITIAL_INTENTS, so the user sees both the camera and image pickers.
            Intent chooserIntent = Intent.createChooser(captureIntent, "Сделать фото");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) initialIntents);
            this.cameraLauncher.launch(chooserIntent);
        } catch (Exception e2) {
            Log.e("MainActivity", "camera chooser fail: " + e2.getMessage());
            // Cleared so that no later result is taken as a photo at a URI whose setup failed.
            this.cameraUri = null;
            // Fall back to the plain gallery picker
            try {
                this.galleryLauncher.launch("image/*");
            } catch (Exception e4) {
                // When even the gallery picker cannot start, the waiting callback gets null and
                // the field is cleared, so nothing is left holding a callback for a picker that
                // never opened.
                ValueCallback callback = this.fileCallback;
                if (callback != null) {
                    callback.onReceiveValue(null);
                }
                this.fileCallback = null;
            }
        }
    }

    /**
     * The cast relies on the lazy provider producing a VoiceStore.
     */
    public final VoiceStore getStore() {
        return (VoiceStore) this.lazyState.getValue();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        String bundledHash;
        String lowerCase;
        (Build.VERSION.SDK_INT >= 31 ? new SplashScreenApi31(this) : new InsetsTarget((Object) this)).install();
        // The splash helper chosen just above by SDK level is installed before super.onCreate.
        super.onCreate(bundle);
        WebView webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(-16381942);
        WebSettings settings2 = webView.getSettings();
        settings2.setJavaScriptEnabled(true);
        settings2.setDomStorageEnabled(true);
        settings2.setDatabaseEnabled(true);
        settings2.setMediaPlaybackRequiresUserGesture(false);
        settings2.setAllowFileAccess(false);
        settings2.setAllowContentAccess(true);
        settings2.setJavaScriptCanOpenWindowsAutomatically(true);
        settings2.setSupportMultipleWindows(false);
        settings2.setSupportZoom(false);
        settings2.setBuiltInZoomControls(false);
        settings2.setDisplayZoomControls(false);
        settings2.setUseWideViewPort(true);
        settings2.setLoadWithOverviewMode(true);
        settings2.setMixedContentMode(1);
        settings2.setCacheMode(-1);
        try {
            // The package versionName is added to the user agent; "0" stands in when it is null or
            // the package lookup throws.
            lowerCase = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (lowerCase == null) {
                lowerCase = "0";
            }
        } catch (Exception unused) {
            lowerCase = "0";
        }
        // The default user agent is kept and a suffix is added, so with versionName "1.4" the
        // string ends in " dt-loom-mobile/1.4".
        settings2.setUserAgentString(settings2.getUserAgentString() + " dt-loom-mobile/" + lowerCase);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView only; cookies in general are switched
        // on just above.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        // This is the first of the page-visible bridges; the rest (DTLoomUpdate, DTLoomPlayer,
        // DTLoomVoice, DTLoomMic, DTLoomCall, DTLoomUi, DTLoomBrowser) are attached below, each
        // under the global name the page uses.
        webView.addJavascriptInterface(new WebHapticBridge(webView, this), "DTLoom");
        webView.setWebViewClient(new DtWebViewClient(this, 0));
        webView.setWebChromeClient(new DtWebChromeClient(this, 0));
        webView.setDownloadListener(new DownloadStartListener(this));
        // Hash of the bundled SPA; empty when no assets are packaged
        try {
            // Reads the whole asset as UTF-8 and trims it; closeFinally closes the reader on both
            // the success and the failure path.
            InputStream inputStreamOpen = getAssets().open("spa/spa-hash.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStreamOpen, Charsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            try {
                bundledHash = StringsKt.trim(TextStreamsKt.readText(bufferedReader)).toString();
            } catch (Throwable th) {
                CloseableKt.closeFinally(bufferedReader, th);
                throw th;
            }
            CloseableKt.closeFinally(bufferedReader, null);
        } catch (Exception e) {
            Log.i("MainActivity", "spa-cache: no bundled assets (" + e.getClass().getSimpleName() + "), using remote");
            bundledHash = "";
        }
        // An empty hash, whether from a missing asset or an empty file, loads the remote site
        // directly; otherwise a background thread gets the hash and the WebView to decide what to
        // load.
        if (bundledHash.length() == 0) {
            this.remoteSpa = false;
            webView.loadUrl("https://app.example/");
        } else {
            new Thread(new DispatchTask(this, bundledHash, webView, 13)).start();
        }
        this.webView = webView;
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundColor(-16381942);
        // webView was assigned a few lines above, so this uninitialised-property check and the
        // identical ones below cannot throw inside onCreate.
        WebView webView2 = this.webView;
        if (webView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView2 = null;
        }
        frameLayout.addView(webView2);
        this.rootLayout = frameLayout;
        setContentView(frameLayout);
        WebView webView3 = this.webView;
        if (webView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView3 = null;
        }
        // The update checker is kept in updateBridge so onDestroy can unregister its receiver and
        // cancel its coroutine scope.
        UpdateChecker updateChecker = new UpdateChecker(this, webView3);
        WebView webView4 = this.webView;
        if (webView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView4 = null;
        }
        webView4.addJavascriptInterface(new WebUpdateBridge(updateChecker), "DTLoomUpdate");
        this.updateBridge = updateChecker;
        WebView webView5 = this.webView;
        if (webView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView5 = null;
        }
        // The player controller is kept in audioController so resetSession can stop it and
        // onDestroy can release it.
        AudioPlayerController audioPlayerController = new AudioPlayerController(this, webView5, new AudioPlayerLambda(this, 1));
        WebView webView6 = this.webView;
        if (webView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView6 = null;
        }
        webView6.addJavascriptInterface(new WebPlayerBridge(audioPlayerController), "DTLoomPlayer");
        this.audioController = audioPlayerController;
        WebView webView7 = this.webView;
        if (webView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView7 = null;
        }
        webView7.addJavascriptInterface(new WebVoiceBridge(this), "DTLoomVoice");
        WebView webView8 = this.webView;
        if (webView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView8 = null;
        }
        webView8.addJavascriptInterface(new WebMicBridge(this), "DTLoomMic");
        WebView webView9 = this.webView;
        if (webView9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView9 = null;
        }
        webView9.addJavascriptInterface(new WebCallBridge(this), "DTLoomCall");
        WebView webView10 = this.webView;
        if (webView10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView10 = null;
        }
        webView10.addJavascriptInterface(new WebUiBridge(), "DTLoomUi");
        WebView webView11 = this.webView;
        if (webView11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView11 = null;
        }
        webView11.addJavascriptInterface(new WebBrowserBridge(this), "DTLoomBrowser");
        // The null check keeps the receiver from being registered twice, and the three filtered
        // actions are the only broadcasts it receives.
        if (this.micActionReceiver == null) {
            MicActionReceiver micActionReceiver = new MicActionReceiver(this, 0);
            IntentFilter intentFilter3 = new IntentFilter();
            intentFilter3.addAction("com.telleno.dtloom.mic.STOP_RECORDING");
            intentFilter3.addAction("com.telleno.dtloom.mic.HANGUP");
            intentFilter3.addAction("com.telleno.dtloom.mic.TOGGLE_MUTE");
            ContextCompat.registerReceiver(this, micActionReceiver, intentFilter3);
            this.micActionReceiver = micActionReceiver;
        }
        try {
            // Failure to start the foreground service is logged and startup goes on, so the
            // WebView still comes up.
            startForegroundService(new Intent(this, (Class<?>) NtfyService.class));
        } catch (Exception e2) {
            Log.w("MainActivity", "startForegroundService failed: " + e2.getClass().getSimpleName() + ": " + e2.getMessage());
        }
        // Notification permission is requested only on SDK 33 and above, and only when
        // checkSelfPermission does not return 0 (PERMISSION_GRANTED).
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            this.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
        Object systemService = getSystemService("power");
        PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
        // While the app is not exempt from battery optimisation, the system exemption screen is
        // opened on each onCreate; a failure to open it is only logged.
        if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
            try {
                Uri uriParse = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, uriParse);
                startActivity(intent);
            } catch (Exception e3) {
                Log.w("MainActivity", "battery-opt exemption prompt failed: " + e3.getMessage());
            }
        }
        // The launch deep link is handled last among the setup steps because handleDeepLink may
        // add a view to rootLayout and run script in webView, and both are set by this point.
        Intent intent2 = getIntent();
        if (intent2 != null) {
            Uri data = intent2.getData();
            if (data != null) {
                handleDeepLink(data, intent2);
            }
        }
        // Edge-to-edge layout: content draws under transparent bars, with contrast scrims turned
        // off on SDK 29+.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(0);
        getWindow().setNavigationBarColor(0);
        if (Build.VERSION.SDK_INT >= 29) {
            getWindow().setStatusBarContrastEnforced(false);
            getWindow().setNavigationBarContrastEnforced(false);
        }
        InsetsControllerBase controller = Build.VERSION.SDK_INT >= 30 ? new InsetsControllerApi30(getWindow(), new InsetsTarget(getWindow().getDecorView())) : new InsetsControllerLegacy(getWindow(), new InsetsTarget(getWindow().getDecorView()));
        // Icons start in the dark-background style until the page reports its theme through
        // DTLoomUi.setTheme.
        controller.setLightStatusBars(false);
        controller.setLightNavigationBars(false);
        FrameLayout frameLayout2 = this.rootLayout;
        if (frameLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rootLayout");
            frameLayout2 = null;
        }
        frameLayout2.setOnApplyWindowInsetsListener(new InsetsListener(7));
    }

    /**
     * Only dtloom: URIs are handled. The "call" host records an accept or decline, may raise the
     * lock-screen overlay, and fires the page handler; the "chat" host opens a chat now or keeps
     * it until the page is ready. Other hosts do nothing.
     */
    public final void handleDeepLink(Uri uri, Intent intent) {
        if (!Intrinsics.areEqual(uri.getScheme(), "dtloom")) {
            return;
        }
        String host = uri.getHost();
        if (host != null) {
            int iHashCode = host.hashCode();
            // A hash match only narrows the choice; each branch also checks equals on the host
            // string.
            if (iHashCode == 3045982) {
                if (host.equals("call")) {
                    List<String> pathSegments = uri.getPathSegments();
                    String str = CollectionsKt.lastOrNull(pathSegments);
                    if (str == null) {
                        return;
                    }
                    // The ringtone stop is sent for any last segment, before the check that it is
                    // accept or decline.
                    try {
                        Intent intent2 = new Intent(this, (Class<?>) NtfyService.class);
                        intent2.setAction("com.telleno.dtloom.STOP_RINGTONE");
                        startService(intent2);
                    } catch (Throwable unused) {
                    }
                    if (!str.equals("accept") && !str.equals("decline")) {
                        return;
                    }
                    // The push metadata and creation time are stored together under stateLock;
                    // isAliveAt later uses the time to expire the entry.
                    CallPushMeta meta = CallPushMeta.metaFromOrEmpty(intent);
                    synchronized (this.stateLock) {
                        this.pendingCall = new PendingCallIntent(str, meta, System.currentTimeMillis());
                    }
                    // The native overlay is used only for an accept while the keyguard is locked;
                    // an accept on an unlocked device goes straight to fireCallAction.
                    if (str.equals("accept") && isKeyguardLocked()) {
                        String stringExtra = intent != null ? intent.getStringExtra("caller_name") : null;
                        if (stringExtra == null) {
                            stringExtra = "";
                        }
                        // The guard makes a repeated accept link leave the existing window flags,
                        // overlay and receiver in place.
                        if (!this.lockedCallActive) {
                            this.lockedCallActive = true;
                            // Show above the keyguard and wake the screen
                            if (Build.VERSION.SDK_INT >= 27) {
                                ScreenWakeHelper.setShowWhenLocked(this);
                                ScreenWakeHelper.setTurnScreenOn(this);
                            } else {
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                            }
                            // Keeps the screen on for the length of the locked call;
                            // dismissLockedCall clears it.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            if (this.callOverlay == null) {
                                String callerName = StringsKt.trim(stringExtra).toString();
                                // A blank or missing caller_name extra is replaced by a fixed
                                // placeholder label.
                                if (StringsKt.isBlank(callerName)) {
                                    callerName = "Собеседник";
                                }
                                String kindLabel = Intrinsics.areEqual(meta.kind, "video") ? "Видеозвонок" : "Аудиозвонок";
                                // Sizes are given in dp and multiplied by the display density; at
                                // density 2.0 the 24 dp padding is 48 px and each 132×48 dp button
                                // is 264×96 px.
                                float f = getResources().getDisplayMetrics().density;
                                LinearLayout linearLayout = new LinearLayout(this);
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                linearLayout.setGravity(Gravity.CENTER);
                                linearLayout.setBackgroundColor(-16381942);
                                // A clickable, focusable overlay takes the touches, so they do not
                                // reach the WebView below it.
                                linearLayout.setClickable(true);
                                linearLayout.setFocusable(true);
                                int i = (int) (24 * f);
                                linearLayout.setPadding(i, i, i, i);
                                TextView textView = new TextView(this);
                                textView.setText(callerName);
                                textView.setTextSize(22.0f);
                                textView.setTextColor(Color.parseColor("#E8EEE8"));
                                textView.setGravity(Gravity.CENTER);
                                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                                linearLayout.addView(textView);
                                TextView textView2 = new TextView(this);
                                textView2.setText(kindLabel + " · соединение");
                                textView2.setTextSize(13.0f);
                                textView2.setTextColor(Color.parseColor("#8A9690"));
                                textView2.setGravity(Gravity.CENTER);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.topMargin = (int) (6 * f);
                                textView2.setLayoutParams(layoutParams);
                                linearLayout.addView(textView2);
                                TextView textView3 = new TextView(this);
                                textView3.setText("Разблокируйте экран, чтобы открыть чат и остальные элементы управления");
                                textView3.setTextSize(12.0f);
                                textView3.setTextColor(Color.parseColor("#6E7A74"));
                                textView3.setGravity(Gravity.CENTER);
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams2.topMargin = (int) (18 * f);
                                textView3.setLayoutParams(layoutParams2);
                                linearLayout.addView(textView3);
                                LinearLayout linearLayout2 = new LinearLayout(this);
                                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout2.setGravity(Gravity.CENTER);
                                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams3.topMargin = (int) (28 * f);
                                linearLayout2.setLayoutParams(layoutParams3);
                                Button button = new Button(this);
                                button.setText("Микрофон");
                                button.setTextSize(14.0f);
                                button.setTextColor(Color.parseColor("#E8EEE8"));
                                GradientDrawable gradientDrawable = new GradientDrawable();
                                gradientDrawable.setCornerRadius(i);
                                gradientDrawable.setColor(Color.parseColor("#1B2320"));
                                gradientDrawable.setStroke((int) (1 * f), Color.parseColor("#2C3A34"));
                                button.setBackground(gradientDrawable);
                                button.setStateListAnimator(null);
                                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) (132 * f), (int) (48 * f));
                                layoutParams4.setMarginEnd((int) (12 * f));
                                button.setLayoutParams(layoutParams4);
                                button.setOnClickListener(new WebControlClickListener(this, 0));
                                linearLayout2.addView(button);
                                Button button2 = new Button(this);
                                button2.setText("Завершить");
                                button2.setTextSize(14.0f);
                                button2.setTextColor(Color.WHITE);
                                GradientDrawable gradientDrawable2 = new GradientDrawable();
                                gradientDrawable2.setCornerRadius(i);
                                gradientDrawable2.setColor(Color.parseColor("#D8584E"));
                                button2.setBackground(gradientDrawable2);
                                button2.setStateListAnimator(null);
                                button2.setLayoutParams(new LinearLayout.LayoutParams((int) (132 * f), (int) (48 * f)));
                                button2.setOnClickListener(new WebControlClickListener(this, 1));
                                linearLayout2.addView(button2);
                                linearLayout.addView(linearLayout2);
                                linearLayout.setOnApplyWindowInsetsListener(new InsetsListener(9));
                                FrameLayout frameLayout = this.rootLayout;
                                if (frameLayout == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("rootLayout");
                                    frameLayout = null;
                                }
                                // Added last to the FrameLayout at full size, so it draws above
                                // the WebView.
                                frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                this.callOverlay = linearLayout;
                            }
                            // Unlocking the device sends ACTION_USER_PRESENT to this receiver;
                            // registration happens only once per locked call.
                            if (this.keyguardReceiver == null) {
                                MicActionReceiver micActionReceiver = new MicActionReceiver(this, 1);
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                                ContextCompat.registerReceiver(this, micActionReceiver, intentFilter);
                                this.keyguardReceiver = micActionReceiver;
                            }
                            Log.i("MainActivity", "locked-call: окно поверх keyguard включено, SPA под шторкой");
                            try {
                                WebView webView = this.webView;
                                if (webView == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                                    webView = null;
                                }
                                // The same event is sent on both entering and leaving lock-screen
                                // mode, so the event alone does not say which one.
                                webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('dtloom-lockscreen-mode'))", null);
                            } catch (Throwable unused2) {
                            }
                        }
                    } else if (str.equals("decline")) {
                        // A decline from the lock screen tears down the locked-call state and
                        // finishes the activity if the keyguard is still locked.
                        dismissLockedCall(true);
                    }
                    // Runs for both accept and decline, after pendingCall has been set above.
                    fireCallAction();
                    return;
                }
                return;
            }
            if (iHashCode == 3052376 && host.equals("chat")) {
                dismissLockedCall(false);
                // Before the page is ready the URI is only stored in pendingChatUri; a link with
                // no path segment does nothing even when the page is ready.
                if (this.chatReady) {
                    List<String> pathSegments2 = uri.getPathSegments();
                    String str3 = CollectionsKt.lastOrNull(pathSegments2);
                    if (str3 != null) {
                        openChat(str3);
                        return;
                    }
                    return;
                }
                this.pendingChatUri = uri;
            }
        }
    }

    /**
     * Returns false when the keyguard service is unavailable, which counts as unlocked.
     */
    public final boolean isKeyguardLocked() {
        Object systemService = getSystemService("keyguard");
        if (!(systemService instanceof KeyguardManager)) {
            systemService = null;
        }
        KeyguardManager keyguardManager = (KeyguardManager) systemService;
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    // True while a pending call action is still fresh; an expired one is dropped
    public final boolean consumePendingCall() {
        PendingCallIntent pendingCallIntent;
        // A fresh entry is left in place, so repeated calls keep returning true until it expires.
        synchronized (this.stateLock) {
            pendingCallIntent = this.pendingCall;
            if (pendingCallIntent != null) {
                if (!pendingCallIntent.isAliveAt(System.currentTimeMillis())) {
                    this.pendingCall = null;
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only the action is read under stateLock; the entry itself stays set. "accept" maps to
     * dtloomAcceptCall and any other action to dtloomDeclineCall.
     */
    public final void fireCallAction() {
        String action;
        synchronized (this.stateLock) {
            PendingCallIntent pendingCallIntent = this.pendingCall;
            action = pendingCallIntent != null ? pendingCallIntent.action : null;
        }
        if (action == null) {
            return;
        }
        String handler = action.equals("accept") ? "dtloomAcceptCall" : "dtloomDeclineCall";
        // Calls the SPA handler, polling until the page has defined it
        String script = StringsKt.trimIndent("\n            (function(){\n              var fn = '" + handler + "';\n              var fire = function(){\n                try {\n                  if (window.DTLoomCall && !window.DTLoomCall.hasPendingAction()) return;\n                  window[fn]();\n                } catch (e) {}\n              };\n              if (typeof window[fn] === 'function') { fire(); return; }\n              if (window.__dtloomCallPoll) { clearInterval(window.__dtloomCallPoll); }\n              var n = 0;\n              window.__dtloomCallPoll = setInterval(function(){\n                if (typeof window[fn] === 'function') {\n                  clearInterval(window.__dtloomCallPoll);\n                  window.__dtloomCallPoll = null;\n                  fire();\n                } else if (++n >= 100) {\n                  clearInterval(window.__dtloomCallPoll);\n                  window.__dtloomCallPoll = null;\n                }\n              }, 200);\n            })();\n        ");
        // The script calls the handler at once if it exists, otherwise polls every 200 ms for at
        // most 100 ticks (about 20 seconds). A newer call cancels an older poll, and the handler
        // is skipped when DTLoomCall reports no pending action.
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView = null;
        }
        webView.evaluateJavascript(script, null);
    }

    /**
     * Does nothing unless a locked call is active. It removes the overlay, unregisters the unlock
     * receiver and clears the show-when-locked, turn-screen-on and keep-screen-on flags, undoing
     * what handleDeepLink set up.
     */
    public final void dismissLockedCall(boolean finishIfLocked) {
        // The flag is cleared first, so a second call, for example from both the unlock receiver
        // and onResume, returns at once.
        if (this.lockedCallActive) {
            this.lockedCallActive = false;
            LinearLayout linearLayout = this.callOverlay;
            if (linearLayout != null) {
                this.callOverlay = null;
                try {
                    FrameLayout frameLayout = this.rootLayout;
                    if (frameLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("rootLayout");
                        frameLayout = null;
                    }
                    frameLayout.removeView(linearLayout);
                } catch (Throwable th) {
                }
            }
            MicActionReceiver micActionReceiver = this.keyguardReceiver;
            if (micActionReceiver != null) {
                try {
                    unregisterReceiver(micActionReceiver);
                } catch (Throwable th2) {
                }
            }
            this.keyguardReceiver = null;
            if (Build.VERSION.SDK_INT >= 27) {
                ScreenWakeHelper.clearShowWhenLocked(this);
                ScreenWakeHelper.clearTurnScreenOn(this);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.i("MainActivity", "locked-call: окно поверх keyguard снято");
            try {
                WebView webView = this.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    webView = null;
                }
                webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('dtloom-lockscreen-mode'))", null);
            } catch (Throwable unused) {
            }
            // Only a decline passes true; the activity finishes only if the device is still locked
            // at that point.
            if (finishIfLocked && isKeyguardLocked()) {
                finish();
            }
        }
    }

    /**
     * Back is consumed while a locked call is active. Otherwise it steps back through the WebView
     * history and is passed on to the activity only when there is no history left.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.lockedCallActive) {
            return true;
        }
        // Key code 4 is KEYCODE_BACK; any other key goes to the default handling.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView = null;
        }
        if (webView.canGoBack()) {
            WebView webView2 = this.webView;
            if (webView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                webView2 = null;
            }
            webView2.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A deep link in a new intent follows the same path as at launch. The dtloom_navigate_url
     * extra is loaded only after LinkPolicy.isOwnUrl accepts the parsed URI.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        Object parsed;
        super.onNewIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            handleDeepLink(data, intent);
        }
        String stringExtra = intent.getStringExtra("dtloom_navigate_url");
        if (stringExtra != null) {
            try {
                parsed = Uri.parse(stringExtra);
            } catch (Throwable th) {
                parsed = ResultKt.createFailure(th);
            }
            // A parse failure is held as a Result.Failure and becomes null here.
            Uri uri = (Uri) (parsed instanceof Failure ? null : parsed);
            // Refused URLs are logged and nothing is loaded.
            if (!LinkPolicy.isOwnUrl(uri)) {
                Log.w("MainActivity", "shade handoff refused: ".concat(stringExtra));
                return;
            }
            WebView webView = this.webView;
            // A plain null check rather than the lateinit throw, so a missing WebView skips the
            // navigation.
            if (webView != null) {
                webView.loadUrl(String.valueOf(uri));
            }
        }
    }

    public final void openChat(String id) {
        // Quotes and backslashes are stripped before embedding the id in the script
        String safeId = id.replace("'", "");
        // After stripping, id a'b\c becomes abc inside the quoted literal. The call waits for
        // window.dtloomOpenChat using the same 200 ms × 100 polling as fireCallAction, with its
        // own poll handle.
        String script = StringsKt.trimIndent("\n            (function(){\n              var t = '" + safeId.replace("\\", "") + "';\n              var call = function(){ try { window.dtloomOpenChat(t); } catch (e) {} };\n              if (typeof window.dtloomOpenChat === 'function') { call(); return; }\n              if (window.__dtloomNavPoll) { clearInterval(window.__dtloomNavPoll); }\n              var n = 0;\n              window.__dtloomNavPoll = setInterval(function(){\n                if (typeof window.dtloomOpenChat === 'function') {\n                  clearInterval(window.__dtloomNavPoll);\n                  window.__dtloomNavPoll = null;\n                  call();\n                } else if (++n >= 100) {\n                  clearInterval(window.__dtloomNavPoll);\n                  window.__dtloomNavPoll = null;\n                }\n              }, 200);\n            })();\n        ");
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView = null;
        }
        webView.evaluateJavascript(script, null);
    }

    /**
     * Each resume marks the activity as foreground, ends a locked call left over after an unlock,
     * stops the ringtone and asks the notification service to reconnect. The overlay-permission
     * dialog is shown only if permission is missing and it has not been shown before.
     */
    @Override
    public final void onResume() {
        super.onResume();
        foregroundActive = true;
        // This covers an unlock that happens while the unlock receiver is not delivering; finish
        // is not requested here.
        if (this.lockedCallActive && !isKeyguardLocked()) {
            dismissLockedCall(false);
        }
        // Each service request sits in its own try, so a failed ringtone stop does not block the
        // reconnect.
        try {
            Intent intent = new Intent(this, (Class<?>) NtfyService.class);
            intent.setAction("com.telleno.dtloom.STOP_RINGTONE");
            startService(intent);
        } catch (Throwable th) {
        }
        try {
            Intent intent2 = new Intent(this, (Class<?>) NtfyService.class);
            intent2.setAction("com.telleno.dtloom.NTFY_RECONNECT");
            startService(intent2);
        } catch (Throwable th2) {
        }
        // Returns early when the dialog was already shown or overlay permission is granted; the
        // flag is set before show so a failed show is not retried.
        if (this.overlayPromptShown || Settings.canDrawOverlays(this)) {
            return;
        }
        this.overlayPromptShown = true;
        try {
            new AlertDialog.Builder(this).setTitle("Звонки поверх других приложений").setMessage("Чтобы входящие звонки показывались только нашим баннером (без системной карточки сверху) и поверх любого приложения, разрешите dt-loom «отображение поверх других приложений».").setPositiveButton("Открыть настройки", new OverlayPermissionDialogListener(this)).setNegativeButton("Позже", null).setCancelable(true).show();
        } catch (Throwable th3) {
            Log.w("dtloom", "overlay prompt failed: " + th3.getMessage());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        foregroundActive = false;
        try {
            // flush writes in-memory cookies to persistent storage, so the session survives if the
            // process is killed while in the background.
            CookieManager.getInstance().flush();
        } catch (Throwable th) {
        }
    }

    /**
     * Flushes again on stop, covering paths where onPause ran before the cookies changed.
     */
    @Override
    public final void onStop() {
        super.onStop();
        try {
            CookieManager.getInstance().flush();
        } catch (Throwable th) {
        }
    }

    /**
     * Teardown order: flush cookies, stop the update checker's receiver and coroutine scope,
     * release audio, unregister both receivers, and finally destroy the WebView that the bridges
     * were attached to.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            CookieManager.getInstance().flush();
        } catch (Throwable th) {
        }
        // The receiver is unregistered only if the checker marked it registered, and the flag is
        // reset so a repeated teardown skips it.
        UpdateChecker updateChecker = this.updateBridge;
        if (updateChecker != null) {
            if (updateChecker.receiverRegistered) {
                try {
                    updateChecker.activity.unregisterReceiver(updateChecker.receiver);
                } catch (Throwable th1) {
                }
                updateChecker.receiverRegistered = false;
            }
            CoroutineScopeKt.cancel(updateChecker.scope, null);
        }
        AudioPlayerController audioPlayerController = this.audioController;
        if (audioPlayerController != null) {
            audioPlayerController.release();
        }
        // unregisterReceiver throws for a receiver that is not registered, so each call is wrapped
        // and the field is cleared either way.
        MicActionReceiver micActionReceiver = this.micActionReceiver;
        if (micActionReceiver != null) {
            try {
                unregisterReceiver(micActionReceiver);
            } catch (Throwable th2) {
            }
        }
        this.micActionReceiver = null;
        MicActionReceiver micActionReceiver2 = this.keyguardReceiver;
        if (micActionReceiver2 != null) {
            try {
                unregisterReceiver(micActionReceiver2);
            } catch (Throwable th3) {
            }
        }
        this.keyguardReceiver = null;
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            webView = null;
        }
        webView.destroy();
    }

    /**
     * Stops playback, purges the voice store, clears the current chat and adds one to the
     * generation, then posts further work to the UI thread.
     */
    public final void resetSession() {
        AudioPlayerController audioPlayerController = this.audioController;
        if (audioPlayerController != null) {
            audioPlayerController.stop();
        }
        getStore().purgeAll();
        // The chat id and generation change under the activity's own monitor, so a reader
        // synchronising on it sees both updates together.
        synchronized (this) {
            this.currentChatId = null;
            this.chatGeneration++;
        }
        // MainActivityRunnable is posted with tag 0, so it runs on the UI thread even when
        // resetSession is called from a bridge thread.
        runOnUiThread(new MainActivityRunnable(this, 0));
    }

}
