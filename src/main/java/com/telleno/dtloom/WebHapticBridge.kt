/*
 * Gives the page in a WebView native calls for haptics, audio routing, build info, a theme
 * preference, reading the ntfy event log, and saving, downloading and sharing files. JavaScript
 * calls arrive off the UI thread, so each entry point sends its work to the right thread. Haptics
 * are posted to the view's queue, saving and downloading go through runOnUiThread, and sharing
 * runs on a new thread. The companion object holds the static workers; they take the bridge or the
 * activity explicitly. Calls that need the activity do nothing, or return an empty result, when it
 * is null.
 */
package com.telleno.dtloom

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.WebSettings
import android.widget.Toast

import androidx.core.content.FileProvider

import app.dispatch.DispatchTask

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * JavaScript bridge for the WebView.
 *
 * Provides:
 *   1. haptic(kind)    — native haptic feedback
 *   2. audioMode(mode) — audio routing (speaker ↔ earpiece ↔ Bluetooth)
 *                        через AudioManager.setMode +
 *                        setCommunicationDevice / setSpeakerphoneOn.
 *
 * Also exposes build info, theme storage, the ntfy event log and
 * saving, downloading and sharing of files.
 */
class WebHapticBridge(
    private val view: View,
    /**
     * Activity для system services, файлов и UI; может быть null —
     * тогда зависящие от неё вызовы ничего не делают.
     */
    private val activity: android.app.Activity? = null
) {

    /**
     * The vibrator is resolved on first read and then reused, null included, so a device with no
     * vibrator service is looked up once. The default lazy mode synchronizes that first
     * computation between the UI thread and the bridge thread.
     */
    @Suppress("UNCHECKED_CAST")
    private val vibrator: Vibrator? by lazy(LazyProvider(this, 1) as () -> Vibrator?)

    /**
     * The use-site target puts the annotation on the getter, so JavaScript sees a method
     * getBuildTag() rather than a property. The value is a fixed string.
     */
    @get:android.webkit.JavascriptInterface
    val buildTag: String get() = "10.17-beta"

    /**
     * Exposed to JavaScript as getBuildTime(), returning a fixed string.
     */
    @get:android.webkit.JavascriptInterface
    val buildTime: String get() = "2026-10-09T11:51:00Z"

    /**
     * Exposed to JavaScript as getBuildTimestamp(), returning a fixed number.
     */
    @get:android.webkit.JavascriptInterface
    val buildTimestamp: Long get() = 1791546718L

    /**
     * Возвращает accumulated ntfy event log из filesDir,
     * или "" если файла нет или он не читается.
     */
    @android.webkit.JavascriptInterface
    fun getNtfyLog(): String {
        // With no activity there is no filesDir, so the page gets an empty log.
        val act = activity ?: return ""
        return try {
            // The whole file is read into one string on the calling thread. Any read error is
            // caught and becomes "", the same as a missing file.
            val f = java.io.File(act.filesDir, "ntfy-events.log")
            if (f.exists()) f.readText() else ""
        } catch (_: Throwable) { "" }
    }

    /**
     * Returns a JSON object string with boolean keys earpiece, speaker and bluetooth, or "{}" when
     * there is no activity, no AudioManager, or an exception. For example, on API 31+ with an
     * earpiece, a speaker and an SCO headset, the result is
     * {"earpiece":true,"speaker":true,"bluetooth":true}.
     */
    @android.webkit.JavascriptInterface
    fun audioDevices(): String {
        val act = activity ?: return "{}"
        val am = act.getSystemService(android.content.Context.AUDIO_SERVICE)
            as? AudioManager ?: return "{}"
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // availableCommunicationDevices exists only from API 31, which is why this branch
                // is gated on S.
                val types = am.availableCommunicationDevices
                    .map { it.type }
                val hasEarpiece = types.contains(
                    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
                val hasSpeaker = types.contains(
                    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)
                // Any one of SCO, A2DP or BLE headset is enough to report bluetooth as true.
                val hasBt = types.any {
                    it == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                            it == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                            it == AudioDeviceInfo.TYPE_BLE_HEADSET
                }
                "{\"earpiece\":$hasEarpiece,\"speaker\":$hasSpeaker,\"bluetooth\":$hasBt}"
            } else {
                // < Android 12: same heuristic via legacy isBluetoothXxxOn
                val bt = am.isBluetoothScoOn || am.isBluetoothA2dpOn
                "{\"earpiece\":true,\"speaker\":true,\"bluetooth\":$bt}"
            }
        } catch (e: Throwable) {
            Log.w("DTLoom", "audioDevices failed: ${e.message}")
            "{}"
        }
    }

    /**
     * Record current JS-side theme ('light' | 'dark') in SharedPreferences.
     */
    @android.webkit.JavascriptInterface
    fun setTheme(theme: String?) {
        // A null theme counts as "dark", and lowercasing lets "Light" through. Any other value
        // returns early without writing anything.
        val t = (theme ?: "dark").lowercase()
        if (t != "light" && t != "dark") return
        // apply() writes asynchronously. With no activity the safe calls skip the write without
        // any error.
        activity?.getSharedPreferences("dtloom", android.content.Context.MODE_PRIVATE)
            ?.edit()
            ?.putString("theme", t)
            ?.apply()
    }

    /**
     * Modes accepted by audioMode(): speaker | earpiece | bt | bluetooth | auto;
     * off | normal | "" reset routing. Other values change nothing.
     */
    @android.webkit.JavascriptInterface
    fun audioMode(mode: String?) {
        val act = activity ?: return
        // A null mode becomes "", which falls into the reset branch, so audioMode(null) clears
        // routing.
        val m = (mode ?: "").lowercase()
        val am = act.getSystemService(android.content.Context.AUDIO_SERVICE)
            as? AudioManager ?: return
        try {
            when (m) {
                "speaker" -> {
                    // Each routing branch switches to communication mode first and then picks the
                    // device. If no matching device is found, the mode stays changed anyway.
                    am.mode = AudioManager.MODE_IN_COMMUNICATION
                    routeCommDevice(am, listOf(
                        AudioDeviceInfo.TYPE_BUILTIN_SPEAKER), false)
                }
                "earpiece" -> {
                    am.mode = AudioManager.MODE_IN_COMMUNICATION
                    routeCommDevice(am, listOf(
                        AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), false)
                }
                "bluetooth", "bt" -> {
                    am.mode = AudioManager.MODE_IN_COMMUNICATION
                    // With no fallback, a missing Bluetooth device leaves the current
                    // communication device as it was. Only a warning is logged.
                    routeCommDevice(am, btDeviceTypes(), fallbackToSpeaker = false)
                }
                "auto" -> {
                    am.mode = AudioManager.MODE_IN_COMMUNICATION
                    // Bluetooth если доступен, иначе earpiece,
                    // иначе builtin speaker.
                    routeCommDevice(am,
                        btDeviceTypes() + AudioDeviceInfo.TYPE_BUILTIN_EARPIECE,
                        fallbackToSpeaker = true)
                }
                "off", "normal", "" -> {
                    // The clear call has its own try so that a failure there still lets the mode
                    // and speakerphone be reset below.
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                            am.clearCommunicationDevice()
                        }
                    } catch (_: Throwable) {}
                    am.mode = AudioManager.MODE_NORMAL
                    am.isSpeakerphoneOn = false
                }
            }
            // Unknown modes match no branch and change nothing, but this log line still runs and
            // reports the current mode.
            Log.i("DTLoom", "audioMode set: $m → mode=${am.mode}")
        } catch (e: Throwable) {
            Log.w("DTLoom", "audioMode failed: ${e.javaClass.simpleName}: ${e.message}")
        }
    }

    /** Bluetooth communication device types, in order of preference. */
    private fun btDeviceTypes(): List<Int> {
        // routeCommDevice takes the first type in this list that has an available device, so this
        // order sets the Bluetooth priority.
        return listOf(
            AudioDeviceInfo.TYPE_BLE_HEADSET,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
        )
    }

    /**
     * Pure-AudioManager routing:
     *   - AudioManager.setCommunicationDevice (API 31+) — первый доступный
     *     device из preferredTypes, при fallbackToSpeaker иначе builtin speaker
     *   - AudioManager.setSpeakerphoneOn до API 31
     *
     * Logs (filtered `Log.i("DTLoom"`) — все routing decisions видны
     * через `adb logcat -s DTLoom`.
     */
    private fun routeCommDevice(
        am: AudioManager,
        preferredTypes: List<Int>,
        fallbackToSpeaker: Boolean
    ) {
        // Before API 31, only whether the speaker type is in the list matters. Earpiece, bt and
        // auto all turn the speakerphone off.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            // Pre-API 31: speakerphone on only when the speaker is among
            // the preferred types.
            val isSpeaker = preferredTypes.indexOf(
                AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) >= 0
            am.isSpeakerphoneOn = isSpeaker
            return
        }

        // Types are searched in preference order, not in the device list's order. The earliest
        // type with any available device wins, and within one type the first device listed is
        // used.
        val available = am.availableCommunicationDevices
        var target: AudioDeviceInfo? = null
        for (t in preferredTypes) {
            target = available.firstOrNull { it.type == t }
            if (target != null) break
        }
        // The speaker is considered only after every preferred type has missed, and only when the
        // caller allows it.
        if (target == null && fallbackToSpeaker) {
            target = available.firstOrNull {
                it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
            }
        }
        if (target != null) {
            // The boolean result is only logged. A refused route is not retried and not reported
            // to JavaScript.
            val ok = am.setCommunicationDevice(target)
            Log.i("DTLoom",
                "setCommunicationDevice type=${target.type} ok=$ok")
        } else {
            // Diagnostic: какие devices доступны вместо желаемых.
            Log.w("DTLoom",
                "no comm device of types=$preferredTypes (have: ${available.map { it.type }})")
        }
    }

    /**
     * Trigger a native haptic event.
     *
     * kind = 'press'   — tick.
     * kind = 'lock'    — double click.
     * any other kind   — heavy click.
     *
     * Without a Vibrator service falls back to the view's haptic feedback;
     * without vibrator hardware does nothing.
     */
    @android.webkit.JavascriptInterface
    fun haptic(kind: String?) {
        // The work is queued on the view's UI thread because bridge calls come in on a WebView
        // background thread.
        view.post { playHaptic(this, kind) }
    }

    @android.webkit.JavascriptInterface
    fun saveBlob(base64: String?, suggestedName: String?, mimeType: String?) {
        // The call is ignored when there is no activity or no payload. The name is cleaned before
        // anything runs on the UI thread.
        val act = activity ?: return
        if (base64 == null) return
        val name = fileNameOf(suggestedName)
        act.runOnUiThread(FileTransferRunnable(base64, act, name, mimeType))
    }

    /** Last path segment of the suggested name, or "file" when none is usable. */
    private fun fileNameOf(suggestedName: String?): String {
        // For example, "a/b/report.pdf " becomes "report.pdf". "dir/" leaves a blank name and ".."
        // is rejected, and both become "file".
        val base = suggestedName?.substringAfterLast('/')?.trim()
        return if (base.isNullOrBlank() || base == "." || base == "..") "file" else base
    }

    /**
     * Download a file from an HTTP/HTTPS URL using the system DownloadManager,
     * which streams it directly to Download/.
     */
    @android.webkit.JavascriptInterface
    fun downloadHttp(url: String?, suggestedName: String?, mimeType: String?) {
        val act = activity ?: return
        if (url == null) return
        val name = fileNameOf(suggestedName)
        // The same runnable class as saveBlob is used, with the URL and an extra integer argument,
        // and it also runs on the UI thread.
        act.runOnUiThread(FileTransferRunnable(url, act, name, mimeType, 2))
    }

    /**
     * Fetch a file from an HTTP/HTTPS URL on a background thread into the
     * cache and offer it through the system share sheet.
     */
    @JavascriptInterface
    fun shareFile(url: String?, suggestedName: String?, mimeType: String?) {
        val act = activity ?: return
        if (url == null) return
        val name = fileNameOf(suggestedName)
        // Unlike the other transfers, this one runs on a newly started thread and not on the UI
        // thread.
        Thread(FileTransferRunnable(url, act, mimeType, name, 0)).start()
    }

    companion object {
        /**
         * Construct the Vibrator service using the context-appropriate API.
         *
         * VibratorManager exists from API 31 (S). Before that we look up via
         * the legacy `Context.VIBRATOR_SERVICE` string.
         * Returns null when the service is unavailable.
         */
        @JvmStatic
        fun createVibrator(thisRef: WebHapticBridge): Vibrator? {
            // The system service is looked up through the view's application context.
            val ctx = thisRef.view.context.applicationContext
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val mgr = ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)
                    as? VibratorManager
                // From API 31 the default vibrator comes from VibratorManager, which may be
                // missing and then gives null.
                mgr?.defaultVibrator
            } else {
                ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            }
        }

        @JvmStatic
        fun saveBlobToDownloads(
            base64: String,
            activity: android.app.Activity,
            name: String,
            mimeType: String?
        ) {
            // Base64 decoding uses the DEFAULT flags. Invalid input throws
            // IllegalArgumentException, which lands in the catch below and shows the failure
            // toast.
            try {
                val bytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT)
                // Before Android Q the bytes go straight into the public Downloads folder. A file
                // with the same name is overwritten, and the media scan makes the new file visible
                // to other apps.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    val dir = android.os.Environment
                        .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS)
                    if (!dir.exists()) dir.mkdirs()
                    val out = java.io.File(dir, name)
                    out.writeBytes(bytes)
                    android.media.MediaScannerConnection.scanFile(
                        activity, arrayOf(out.absolutePath),
                        mimeType?.let { arrayOf(it) }, null
                    )
                } else {
                    // From Q on, a MediaStore Downloads row is created with a relative path and
                    // written through the content resolver, with no direct file path involved.
                    val resolver = activity.contentResolver
                    val values = android.content.ContentValues().apply {
                        put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, name)
                        if (!mimeType.isNullOrBlank()) {
                            put(android.provider.MediaStore.MediaColumns.MIME_TYPE, mimeType)
                        }
                        put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH,
                            android.os.Environment.DIRECTORY_DOWNLOADS)
                    }
                    // A null insert or a null output stream is turned into an IOException, so both
                    // end in the failure toast.
                    val uri = resolver.insert(
                        android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, values
                    ) ?: throw java.io.IOException("MediaStore.insert returned null")
                    resolver.openOutputStream(uri)?.use { it.write(bytes) }
                        ?: throw java.io.IOException("openOutputStream null")
                }
                // Toast.makeText needs a thread with a Looper, so this method must be called on
                // the UI thread.
                android.widget.Toast.makeText(activity,
                    "Сохранено: $name", android.widget.Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                android.util.Log.e("DTLoomBridge", "saveBlob fail: ${e.message}")
                android.widget.Toast.makeText(activity,
                    "Сохранить не удалось", android.widget.Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun downloadFile(
            url: String,
            activity: android.app.Activity,
            name: String,
            mimeType: String?
        ) {
            // Request rejects URLs that are not http or https with IllegalArgumentException, and
            // the catch below handles it.
            try {
                val req = android.app.DownloadManager.Request(android.net.Uri.parse(url))
                    .setTitle(name)
                    .setDescription("dt-loom: $name")
                    .setNotificationVisibility(
                        android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    )
                    .setDestinationInExternalPublicDir(
                        android.os.Environment.DIRECTORY_DOWNLOADS, name
                    )
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)
                if (!mimeType.isNullOrBlank()) req.setMimeType(mimeType)
                // Forward cookies so the download uses the same session as the WebView.
                val cookie = android.webkit.CookieManager.getInstance().getCookie(url)
                if (!cookie.isNullOrBlank()) req.addRequestHeader("Cookie", cookie)
                req.addRequestHeader(
                    "User-Agent",
                    android.webkit.WebSettings.getDefaultUserAgent(activity)
                )
                // The hard cast throws if the service is missing, which is also caught.
                val mgr = activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE)
                    as android.app.DownloadManager
                // The download id is dropped. The toast below only means the request was queued,
                // not that the download finished.
                mgr.enqueue(req)
                android.widget.Toast.makeText(activity,
                    "Скачивание: $name", android.widget.Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                android.util.Log.e("DTLoomBridge", "downloadHttp fail: ${e.message}")
                android.widget.Toast.makeText(activity,
                    "Скачать не удалось", android.widget.Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun shareFromUrl(
            url: String,
            activity: Activity,
            mimeType: String?,
            name: String
        ) {
            // The network I/O here blocks, so this must run off the main thread or Android throws
            // NetworkOnMainThreadException. That error would also be caught below.
            try {
                // A missing cookie becomes "", and the header is sent only when the cookie is not
                // blank.
                val cookie = CookieManager.getInstance().getCookie(url) ?: ""
                val userAgent = WebSettings.getDefaultUserAgent(activity)
                val conn = URL(url).openConnection() as HttpURLConnection
                if (cookie.isNotBlank()) conn.setRequestProperty("Cookie", cookie)
                conn.setRequestProperty("User-Agent", userAgent)
                // The connect timeout is 15 s and the read timeout is 60 s, in milliseconds.
                conn.connectTimeout = 15000
                conn.readTimeout = 60000
                conn.instanceFollowRedirects = true
                // Reading responseCode sends the request. Any code outside 200–299, such as 404,
                // disconnects and fails with "HTTP 404".
                val code = conn.responseCode
                if (code < 200 || code >= 300) {
                    conn.disconnect()
                    throw IOException("HTTP $code")
                }
                // Given type first, then the server's Content-Type,
                // then a guess from the file extension.
                val shareType = mimeType?.takeIf { it.isNotBlank() }
                    ?: conn.contentType
                        ?.substringBefore(';')
                        ?.trim()
                        ?.lowercase()
                        ?.takeIf { it.contains('/') && it != "application/octet-stream" }
                    ?: MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
                    ?: "*/*"
                // Files go into cacheDir/share, and a later share with the same name overwrites
                // the earlier file.
                val dir = File(activity.cacheDir, "share")
                dir.mkdirs()
                val file = File(dir, name)
                // use closes both streams. The connection is disconnected explicitly only on the
                // HTTP-error path.
                conn.inputStream.use { input ->
                    FileOutputStream(file).use { output -> input.copyTo(output) }
                }
                // The authority must match a FileProvider declared for this package whose paths
                // cover cacheDir/share. Otherwise getUriForFile throws and the share fails with a
                // toast.
                val uri = FileProvider.getUriForFile(
                    activity, activity.packageName + ".fileprovider", file
                )
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = shareType
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(Intent.EXTRA_SUBJECT, name)
                    // The read grant lets the receiving app open the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                activity.runOnUiThread(DispatchTask(activity, intent, "Поделиться: $name", 14))
            } catch (e: Exception) {
                Log.e("DTLoomBridge", "shareFile fail: ${e.message}")
                // The error toast is posted to the UI thread because this method runs on a
                // background thread.
                activity.runOnUiThread {
                    Toast.makeText(activity,
                        "Не удалось поделиться", Toast.LENGTH_SHORT).show()
                }
            }
        }

        /** Starts the system share sheet for [intent]. */
        @JvmStatic
        fun handleIntent(activity: Activity, intent: Intent, title: String) {
            // The chooser wraps the intent so a picker is always shown. Starting it from an
            // Activity needs no NEW_TASK flag.
            activity.startActivity(Intent.createChooser(intent, title))
        }

        /**
         * The checks run in this order: with no service, fall back to the view's feedback; with a
         * service but no hardware, do nothing; otherwise choose an effect by API level.
         */
        private fun playHaptic(thisRef: WebHapticBridge, kind: String?) {
            val v = thisRef.vibrator
            if (v == null) {
                // No vibrator service — fall back to the view's haptic feedback.
                thisRef.view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                return
            }
            if (!v.hasVibrator()) return

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                val effectId = when (kind) {
                    "lock"    -> VibrationEffect.EFFECT_DOUBLE_CLICK
                    "press"   -> VibrationEffect.EFFECT_TICK
                    else      -> VibrationEffect.EFFECT_HEAVY_CLICK
                }
                // Predefined effects are used only when the vibrator reports amplitude control.
                // Otherwise they are approximated with raw timings.
                if (v.hasAmplitudeControl()) {
                    v.vibrate(VibrationEffect.createPredefined(effectId))
                } else if (kind == "lock") {
                    // Double pulse.
                    v.vibrate(VibrationEffect.createWaveform(
                        longArrayOf(0, 30, 60, 30), intArrayOf(0, VibrationEffect.MAX_AMPLITUDE, 0, VibrationEffect.MAX_AMPLITUDE), -1))
                } else {
                    // Press gives a 30 ms full-amplitude pulse, and every kind other than lock
                    // gives 50 ms.
                    val ms = if (kind == "press") 30L else 50L
                    v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.MAX_AMPLITUDE))
                }
            } else {
                // Before API 29: single pulse, duration varies by kind.
                val ms = when (kind) {
                    "lock"    -> 45L
                    "press"   -> 12L
                    else      -> 28L
                }
                // On this path lock gets the longest single pulse at 45 ms, while press gets 12 ms
                // and everything else 28 ms.
                v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.MAX_AMPLITUDE))
            }
        }
    }
}
