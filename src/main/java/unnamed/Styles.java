package unnamed;

/**
 * The style table of a page: for each style index, a value and a unit per slot.
 */
public final class Styles {
    public int get(int index, int slot) {
        return 0;
    }

    public int unit(int index, int slot) {
        return 0;
    }

    public int resolve(int index, int slot, int reference) {
        return 0;
    }
}
