package unnamed;

/**
 * Fill and resize helpers for the slot arrays of LayoutNode.
 */
public final class ArrayUtil {
    public static void fill(int[] array, int value) {
        for (int i = 0; i < array.length; i++)
            array[i] = value;
    }

    public static void fill(short[] array, short value) {
        for (int i = 0; i < array.length; i++)
            array[i] = value;
    }

    /**
     * Copies into an array of the new length; new slots are 0.
     */
    public static int[] resize(int[] array, int length) {
        int[] result = new int[length];
        System.arraycopy(array, 0, result, 0, Math.min(length, array.length));
        return result;
    }

    public static short[] resize(short[] array, int length) {
        short[] result = new short[length];
        System.arraycopy(array, 0, result, 0, Math.min(length, array.length));
        return result;
    }
}
