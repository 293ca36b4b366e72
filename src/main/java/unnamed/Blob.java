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

    /**
     * Current value of a form element: what the page's source holds for the tag, else unchecked
     * ("0") for a checkbox or radio and empty for the others.
     */
    public static char[] value(Hashtable source, byte[] tag) {
        char[] value = (char[]) source.get(tag);
        if (value != null)
            return value;
        return tag[0] == 4 || tag[0] == 5 ? new char[] { '0' } : new char[0];
    }

    /**
     * A button shows its value as its label.
     */
    public static String label(Hashtable source, byte[] tag) {
        return new String(value(source, tag));
    }

    public static String selectedText(Hashtable source, Vector options, byte[] tag) {
        return null;
    }

    public static int photoId(byte[] tag) {
        return 0;
    }
}
