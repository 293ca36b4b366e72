package unnamed;

/**
 * String checks, and the form in which optional strings are stored.
 */
public final class StringCodec {
    /**
     * Stored form of an optional string: null becomes the empty string, which writeUTF accepts.
     */
    public static String encode(String value) {
        return value == null ? "" : value;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * True when the string holds at least one character that is not white space.
     */
    public static boolean hasText(String value) {
        return value != null && value.trim().length() > 0;
    }
}
