/*
 * A java.io.FileFilter that accepts files by name prefix; VoiceStore uses it to list the files
 * that belong to one id inside a directory.
 */
package com.telleno.dtloom;

import java.io.File;
import java.io.FileFilter;

public final class PrefixFileFilter implements FileFilter {
    public final int kind;
    public final String prefix;

    public PrefixFileFilter(String prefix, int kind) {
        this.kind = kind;
        this.prefix = prefix;
    }

    // Accepts files whose name starts with the prefix followed by a dot.
    @Override
    public final boolean accept(File f) {
        switch (kind) {
            case 0:
                {
                    String name = f.getName();
                    // The dot is appended before matching, and the match is case-sensitive. With
                    // prefix m1, the file m1.webm is accepted, but m10.webm, M1.webm and m1 are
                    // not.
                    return kotlin.text.StringsKt.startsWith(name, this.prefix.concat("."), false);
                }
            case 1:
                {
                    String name = f.getName();
                    return kotlin.text.StringsKt.startsWith(name, this.prefix.concat("."), false);
                }
            default:
                {
                    String name = f.getName();
                    return kotlin.text.StringsKt.startsWith(name, this.prefix.concat("."), false);
                }
        }
    }
}
