package unnamed;

/**
 * Bit tests on the flag words of tags, pages and draw calls.
 */
public final class Flags {
    /**
     * True when every bit of mask is set in value.
     */
    public static boolean isSet(int value, int mask) {
        return (value & mask) == mask;
    }
}
