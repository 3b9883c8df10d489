/*
 * Keeps voice files in a voice subdirectory, each named by a message id plus an extension.
 * validateId decides which ids reach the file system. The synchronized methods share the instance
 * lock, so lookup, deletion and purging do not interleave.
 */
package com.telleno.dtloom;

import android.util.Log;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

public final class VoiceStore {
    public final File directory;

    public VoiceStore(File directory) {
        this.directory = directory;
    }

    // Short alphanumeric extensions are lowercased; anything else falls back to "webm".
    public static String sanitizeExtension(String extension) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]{1,8}$");
        String result;
        // For example, MP3 gives mp3, while ogg/x or a nine-character extension gives webm.
        if (pattern.matcher(extension).matches()) {
            result = extension.toLowerCase(Locale.ROOT);
        } else {
            result = "webm";
        }
        return result;
    }

    // Returns the id when it is safe to use in a file name, otherwise null.
    public static String validateId(String input) {
        // Only letters, digits, underscore and hyphen pass, 1 to 128 of them; ../a and a.b both
        // return null, so an accepted id holds no path separator or dot.
        Pattern pattern = Pattern.compile("^[A-Za-z0-9_-]{1,128}$");
        return !pattern.matcher(input).matches() ? null : input;
    }

    public final synchronized void deleteVoice(String clientMsgId) {
        String safeId = validateId(clientMsgId);
        if (safeId == null) {
            return;
        }
        // Deletes every file named by the id, a dot and any extension, such as m1.webm and m1.ogg
        // for id m1; nothing happens if the directory is missing.
        File[] files = getVoiceDir().listFiles(new PrefixFileFilter(safeId, 2));
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public final File getVoiceDir() {
        return new File(this.directory, "voice");
    }

    public final synchronized void purgeAll() {
        try {
            File[] files = getVoiceDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Log.w("VoiceStore", "purgeAll failed: " + e.getMessage());
        }
    }

    public final synchronized File findVoice(String clientMsgId) {
        String safeId = validateId(clientMsgId);
        if (safeId == null) {
            return null;
        }
        // listFiles gives no order guarantee, so when several files match, which one is returned
        // is not fixed.
        File[] files = getVoiceDir().listFiles(new PrefixFileFilter(safeId, 1));
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    return file;
                }
            }
        }
        return null;
    }
}
