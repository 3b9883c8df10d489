package collections;

import java.util.Collection;

/** Collection helpers in the call form the app uses. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> boolean contains(Collection<T> collection, T element) {
        return collection.contains(element);
    }
}
