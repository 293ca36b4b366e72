package unnamed;

/**
 * The range of page text that the user has selected.
 */
public final class Selection {
    private static final Selection instance = new Selection();

    public static Selection get() {
        return instance;
    }

    public boolean contains(byte[] tag) {
        return false;
    }

    public int[] range(byte[] tag) {
        return new int[2];
    }
}
