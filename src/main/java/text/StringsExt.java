package text;

import java.util.List;

/** String helpers with the call forms the app uses, handing on to kotlin.text. */
public final class StringsExt {
    private StringsExt() {
    }

    public static CharSequence trim(String s) {
        return kotlin.text.StringsKt.trim((CharSequence) s);
    }

    public static boolean isBlank(String s) {
        return kotlin.text.StringsKt.isBlank(s);
    }

    public static String substringAfter(String s, String delimiter) {
        return kotlin.text.StringsKt.substringAfter(s, delimiter, s);
    }

    public static int indexOf$default(String s, String other, int startIndex, boolean ignoreCase, int mask) {
        return kotlin.text.StringsKt.indexOf(s, other, startIndex, ignoreCase);
    }

    public static List<String> split(String s, String[] delimiters) {
        return kotlin.text.StringsKt.split(s, delimiters, false, 0);
    }
}
