package collections;

import java.util.List;

/** List helpers in the call form the app uses. */
public final class ListsKt {
    private ListsKt() {
    }

    public static <T> T lastOrNull(List<T> list) {
        return kotlin.collections.CollectionsKt.lastOrNull(list);
    }
}
