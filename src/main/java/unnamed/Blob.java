package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Values of form elements, and the saved data blob.
 */
public final class Blob {
    private static final String PHOTO = "photo://UC_Photo_";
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

    /**
     * Label of a select box's chosen option: the option (a {value, label} pair) whose value is the
     * element's value, else the first; null without options.
     */
    public static String selectedText(Hashtable source, Vector options, byte[] tag) {
        String chosen = new String(value(source, tag));
        for (int i = options.size() - 1; i > 0; i--)
            if (((String[]) options.elementAt(i))[0].equals(chosen))
                return ((String[]) options.elementAt(i))[1];
        return options.isEmpty() ? null : ((String[]) options.elementAt(0))[1];
    }

    /**
     * Number of the photo that a file field of the current page holds: 3 for
     * "photo://UC_Photo_3.png".
     */
    public static int photoId(byte[] tag) {
        String value = new String(value(AppState.getCurrentPile().source, tag));
        return Integer.parseInt(value.substring(PHOTO.length(), value.indexOf(".png")));
    }
}
