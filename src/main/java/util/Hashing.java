package util;

/** One step of a data-class hash: (hash + value's hash) times the multiplier. */
public final class Hashing {
    private Hashing() {
    }

    public static int combine(int hash, String value, int multiplier) {
        return (hash + value.hashCode()) * multiplier;
    }
}
