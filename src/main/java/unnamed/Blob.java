package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Values of form elements, and the saved data blob.
 */
public final class Blob {
    private static byte[] data;

    public static byte[] getData() {
        return data;
    }

    public static void setData(byte[] value) {
        data = value;
    }

    public static char[] value(Hashtable source, byte[] tag) {
        return new char[] { '0' };
    }

    public static String label(Hashtable source, byte[] tag) {
        return "";
    }

    public static String selectedText(Hashtable source, Vector options, byte[] tag) {
        return null;
    }

    public static int photoId(byte[] tag) {
        return 0;
    }
}
