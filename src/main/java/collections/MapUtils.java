package collections;

import java.util.HashMap;

import tuples.HeaderPair;

/** Builds a header map from pairs. */
public final class MapUtils {
    private MapUtils() {
    }

    public static HashMap<String, String> mapOf(HeaderPair... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (HeaderPair pair : pairs) {
            map.put(pair.name, pair.value);
        }
        return map;
    }
}
