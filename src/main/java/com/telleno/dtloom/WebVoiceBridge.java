/*
 * Exposes voice-message storage to the page's JavaScript through @JavascriptInterface methods.
 * saveLocal decodes a base64 clip, writes it into MainActivity's VoiceStore under the message id
 * and returns a media URL, or an empty string on any rejection. deleteLocal removes one clip and
 * purgeAll resets the session. Saves are tied to a user id: a new id wipes the store and bumps
 * chatGeneration, and a save that sees the generation change before it finishes deletes its own
 * file.
 */
package com.telleno.dtloom;

import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

public final class WebVoiceBridge {
    private final com.telleno.dtloom.MainActivity activity;
    
    public WebVoiceBridge(@org.jetbrains.annotations.NotNull()
    com.telleno.dtloom.MainActivity activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * JavaScript calls this on a WebView background thread, not the UI thread, so shared state is
     * guarded by locks and the cache clear is posted through runOnUiThread.
     */
    @JavascriptInterface
    @org.jetbrains.annotations.NotNull()
    public final java.lang.String saveLocal(@org.jetbrains.annotations.Nullable()
    java.lang.String clientMsgId, @org.jetbrains.annotations.Nullable()
    java.lang.String base64Data, @org.jetbrains.annotations.Nullable()
    java.lang.String extension, @org.jetbrains.annotations.Nullable()
    java.lang.String uid) {
        // A null or blank id or data returns the empty string at once, the same value every
        // failure path returns.
        if (clientMsgId != null && !StringsKt.isBlank(clientMsgId) && base64Data != null && !StringsKt.isBlank(base64Data)) {
            MainActivity activity = this.activity;
            // A missing extension defaults to webm and still goes through sanitizeExtension before
            // it is used.
            if (extension == null) {
                extension = "webm";
            }
            if (uid == null) {
                uid = "";
            }
            String result;
            // A blank or missing uid drops the save before any state changes, since the
            // user-switch check below keys off it.
            if (StringsKt.isBlank(uid)) {
                Log.w("MainActivity", "voice save dropped: blank uid (fail-closed \u04232)");
                result = "";
            } else {
                String cookie = CookieManager.getInstance().getCookie("https://app.example/");
                // Without a session cookie for the app URL, the save is dropped as well.
                if (cookie != null && !StringsKt.isBlank(cookie)) {
                    int generation;
                    // Locking the activity makes the compare and set of currentChatId and the
                    // generation read one atomic step with respect to other saves.
                    synchronized (activity) {
                        String previousUid = activity.currentChatId;
                        if (previousUid != null && !previousUid.equals(uid)) {
                            // Another user signed in: stop playback and wipe the previous user's voices.
                            AudioPlayerController controller = activity.audioController;
                            if (controller != null) {
                                controller.stop();
                            }
                            activity.getStore().purgeAll();
                            activity.chatGeneration++;
                            // Selector 1 clears the WebView cache on the UI thread, because this
                            // method does not run there.
                            activity.runOnUiThread(new MainActivityRunnable(activity, 1));
                        }
                        // Set on every save that gets this far, so the first save after startup
                        // records its uid without purging anything, because previousUid is still
                        // null.
                        activity.currentChatId = uid;
                        // Read under the same lock as the switch check and compared again after
                        // the write. A mismatch means the user changed meanwhile.
                        generation = activity.chatGeneration;
                    }
                    byte[] bytes;
                    try {
                        // Decoding runs outside both locks. A malformed string returns empty
                        // before anything is written, though currentChatId has already been
                        // updated.
                        bytes = Base64.decode(base64Data, Base64.DEFAULT);
                    } catch (Exception e) {
                        Log.w("MainActivity", "voice save: bad base64: " + e.getMessage());
                        return "";
                    }
                    // Zero decoded bytes count as a failed save.
                    if (bytes.length == 0) {
                        result = "";
                    } else {
                        VoiceStore store = activity.getStore();
                        File file;
                        // Locking the store keeps the delete-then-write of one id from
                        // interleaving with another save or a purgeAll.
                        synchronized (store) {
                            String safeId = VoiceStore.validateId(clientMsgId);
                            file = null;
                            if (safeId == null) {
                                Log.w("VoiceStore", "save rejected: unsafe id");
                            } else {
                                try {
                                    // Creates the voice directory on the first save. Its result is
                                    // not checked; if the directory is still missing, writeBytes
                                    // throws into the catch below.
                                    store.getVoiceDir().mkdirs();
                                    // Files that PrefixFileFilter accepts for this id are deleted
                                    // before the new file is written. Failed deletes are ignored.
                                    File[] files = store.getVoiceDir().listFiles(new PrefixFileFilter(safeId, 0));
                                    if (files != null) {
                                        int length = files.length;
                                        for (int i = 0; i < length; i++) {
                                            files[i].delete();
                                        }
                                    }
                                    // The file name is the validated id, a dot and the sanitized
                                    // extension.
                                    File target = new File(store.getVoiceDir(), safeId + "." + VoiceStore.sanitizeExtension(extension));
                                    FilesKt.writeBytes(target, bytes);
                                    // file stays null when validateId rejects the id or any step
                                    // throws.
                                    file = target;
                                } catch (Exception e) {
                                    Log.w("VoiceStore", "save failed " + clientMsgId + ": " + e.getMessage());
                                }
                            }
                        }
                        if (file == null) {
                            result = "";
                        } else if (generation != activity.chatGeneration) {
                            // The user changed while saving; the file belongs to the old session.
                            activity.getStore().deleteVoice(clientMsgId);
                            result = "";
                        } else {
                            // The returned URL is built from the raw clientMsgId, not from safeId.
                            result = "https://media.example/voice/".concat(clientMsgId);
                        }
                    }
                } else {
                    Log.w("MainActivity", "voice save dropped: no session cookie (fail-closed \u04232)");
                    result = "";
                }
            }
            return result;
        }
        return "";
    }
    
    @JavascriptInterface
    public final void deleteLocal(@org.jetbrains.annotations.Nullable()
    java.lang.String clientMsgId) {
        // Null or blank ids are ignored; other ids go straight to VoiceStore.deleteVoice without
        // this method taking the store lock.
        if (clientMsgId != null && !StringsKt.isBlank(clientMsgId)) {
            MainActivity activity = this.activity;
            activity.getStore().deleteVoice(clientMsgId);
        }
    }
    
    @JavascriptInterface
    public final void purgeAll() {
        // Delegates entirely to MainActivity.resetSession and clears nothing in this class itself.
        activity.resetSession();
    }
}
