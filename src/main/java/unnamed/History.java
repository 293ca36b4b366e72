package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The addresses the user has typed, saved with the settings.
 */
public final class History {
    public Vector addresses = new Vector();
    /** The address last opened; its extra part in the settings. */
    public String last = "";

    /**
     * A count, then each address.
     */
    public void read(DataInputStream input) throws IOException {
        addresses.removeAllElements();
        for (int count = input.readShort(); count > 0; count--)
            addresses.addElement(input.readUTF());
    }

    public void write(DataOutputStream output) throws IOException {
        output.writeShort(addresses.size());
        for (int i = 0; i < addresses.size(); i++)
            output.writeUTF((String) addresses.elementAt(i));
    }

    public void readExtra(DataInputStream input) throws IOException {
        last = input.readUTF();
    }

    public void writeExtra(DataOutputStream output) throws IOException {
        output.writeUTF(last);
    }
}
