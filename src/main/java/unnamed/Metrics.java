package unnamed;

/**
 * Sizes that depend on the font and on style keywords.
 */
public final class Metrics {
    public static int lineHeight(int fontSize) {
        return GestureRecorder.fontHeight(fontSize);
    }

    public static int keywordValue(int keyword) {
        return 0;
    }
}
