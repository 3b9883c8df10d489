package text;

/** The same string helpers as StringsKt, under the second name the app calls them by. */
public final class StringsKt2 extends StringsKt {
    private StringsKt2() {
    }
}
