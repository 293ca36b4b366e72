package unnamed;

/**
 * The range of page text that the user has selected: characters start to end of one text tag.
 */
public final class Selection {
    private static final Selection instance = new Selection();

    public static Selection get() {
        return instance;
    }

    private byte[] tag;
    private int start;
    private int end;

    /**
     * Selects characters start to end of a text tag; a null tag clears the selection.
     */
    public void set(byte[] tag, int start, int end) {
        this.tag = tag;
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
    }

    public boolean contains(byte[] tag) {
        return tag != null && tag == this.tag;
    }

    public int[] range(byte[] tag) {
        return new int[] { start, end };
    }
}
