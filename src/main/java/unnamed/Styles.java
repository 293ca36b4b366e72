package unnamed;

import java.util.Vector;

/**
 * The style table of a page: for each style index, a value and a unit per slot. Unit 1 is a
 * percent of a reference length, 9 a length in pixels and 16 a keyword; other units keep the
 * value as it is.
 */
public final class Styles {
    public static final int SLOTS = 61;
    /** Value of each slot in a new style: -1 marks an unset display, font size, picture and its placement. */
    private static final int[] DEFAULTS = new int[SLOTS];

    static {
        DEFAULTS[5] = DEFAULTS[7] = DEFAULTS[48] = DEFAULTS[49] = DEFAULTS[50] = DEFAULTS[51] = -1;
        DEFAULTS[16] = 59;
        DEFAULTS[60] = 111;
    }

    private final Vector values = new Vector();
    private final Vector units = new Vector();

    /**
     * Adds a style with every slot at its default and returns its index.
     */
    public int add() {
        int[] style = new int[SLOTS];
        System.arraycopy(DEFAULTS, 0, style, 0, SLOTS);
        values.addElement(style);
        units.addElement(new byte[SLOTS]);
        return values.size() - 1;
    }

    public void set(int index, int slot, int value, int unit) {
        ((int[]) values.elementAt(index))[slot] = value;
        ((byte[]) units.elementAt(index))[slot] = (byte) unit;
    }

    public int get(int index, int slot) {
        return ((int[]) values.elementAt(index))[slot];
    }

    public int unit(int index, int slot) {
        return ((byte[]) units.elementAt(index))[slot];
    }

    /**
     * The slot as a length: a percent is taken of reference, anything else is the value.
     */
    public int resolve(int index, int slot, int reference) {
        int value = get(index, slot);
        return unit(index, slot) == 1 ? value * reference / 100 : value;
    }
}
