package unnamed;

/**
 * The text table of the user interface.
 */
public final class Strings {
    public static String get(int index) {
        return String.valueOf(index);
    }
}
