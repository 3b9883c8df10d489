package text;

import java.util.List;

/** StringsKt's helpers under the third name the app calls them by, and the ones only this name has. */
public final class StringsExt extends StringsKt {
    private StringsExt() {
    }

    public static CharSequence trim(String s) {
        return kotlin.text.StringsKt.trim((CharSequence) s);
    }

    public static int indexOf$default(String s, String other, int startIndex, boolean ignoreCase, int mask) {
        return kotlin.text.StringsKt.indexOf(s, other, startIndex, ignoreCase);
    }

    public static List<String> split(String s, String[] delimiters) {
        return kotlin.text.StringsKt.split(s, delimiters, false, 0);
    }
}
