package text;

/** trimIndent in the call form the app uses. */
public final class TextUtilsKt {
    private TextUtilsKt() {
    }

    public static String trimIndent(String s) {
        return kotlin.text.StringsKt.trimIndent(s);
    }
}
