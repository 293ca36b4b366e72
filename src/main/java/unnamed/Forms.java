package unnamed;

import java.util.Vector;

/**
 * The form side of a page: option lists of select boxes and pictures picked for file fields.
 */
public final class Forms {
    public void load(int photoId, char[] path) {
    }

    public Vector optionsOf(byte[] tag) {
        return new Vector();
    }
}
