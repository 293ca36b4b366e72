package unnamed;

/**
 * Sizes that depend on the font and on style keywords.
 */
public final class Metrics {
    /** Border width keywords; any other keyword, such as auto (1), is no length. */
    public static final int THIN = 2, MEDIUM = 3, THICK = 4;

    /**
     * Height of one line of text in the font.
     */
    public static int lineHeight(int fontCode) {
        return GestureRecorder.fontHeight(fontCode);
    }

    /**
     * Length in pixels that a keyword stands for.
     */
    public static int keywordValue(int keyword) {
        switch (keyword) {
            case THIN:
                return 1;
            case MEDIUM:
                return 3;
            case THICK:
                return 5;
            default:
                return 0;
        }
    }
}
