package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * The form side of a page: option lists of select boxes and pictures picked for file fields.
 */
public final class Forms {
    private final Pile pile;

    public Forms(Pile pile) {
        this.pile = pile;
    }

    /**
     * Reads photo number photo into the page's photos: the file at path, or without a path
     * UC_Photo_photo.png in the save folder. A photo that cannot be read stays missing.
     */
    public void load(int photo, char[] path) {
        try {
            FileHandle file = FileHandle.openFile(path != null ? new String(path) : Prefs.savePath + "UC_Photo_" + photo + ".png", Connector.READ);
            byte[] data = new byte[(int) file.getSize()];
            InputStream in = file.openInputStream();
            new DataInputStream(in).readFully(data);
            Closer.close(in);
            file.close();
            if (pile.photos == null)
                pile.photos = new Vector();
            if (pile.photos.size() <= photo)
                pile.photos.setSize(photo + 1);
            pile.photos.setElementAt(data, photo);
        } catch (Exception e) {
        }
    }

    /**
     * Options of a select box (tag 9), which its fields hold: a count byte, then a value string
     * and a label string for each. Each comes as a {value, label} pair.
     */
    public Vector optionsOf(byte[] tag) {
        Vector options = new Vector();
        int p = Pile.readShort(tag, 1) + 3;
        for (int n = tag[p++]; n > 0; n--) {
            String value = Closer.readString(tag, p);
            p += Pile.readShort(tag, p) + 2;
            options.addElement(new String[] { value, Closer.readString(tag, p) });
            p += Pile.readShort(tag, p) + 2;
        }
        return options;
    }
}
