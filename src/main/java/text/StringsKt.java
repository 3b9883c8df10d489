package text;

/** String helpers with the call forms the app uses, handing on to kotlin.text. */
public class StringsKt {
    protected StringsKt() {
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return kotlin.text.StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static boolean endsWith(String s, String suffix) {
        return s.endsWith(suffix);
    }

    public static String replace(String s, String oldValue, String newValue) {
        return kotlin.text.StringsKt.replace(s, oldValue, newValue, false);
    }

    public static boolean isBlank(String s) {
        return kotlin.text.StringsKt.isBlank(s);
    }

    public static String substringAfter(String s, String delimiter) {
        return kotlin.text.StringsKt.substringAfter(s, delimiter, s);
    }

    public static boolean contains(String s, String other, boolean ignoreCase) {
        return kotlin.text.StringsKt.contains(s, other, ignoreCase);
    }
}
