package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Blocks of settings saved between the fixed fields.
 */
public final class StreamUtil {
    /** The blocks by number; null for one not set. */
    public static byte[][] blocks = new byte[5][];

    /**
     * Reads blocks first to last, each a length and that many bytes; length 0 leaves it null.
     */
    public static void readBlock(DataInputStream input, int first, int last) throws IOException {
        for (int i = first; i <= last; i++) {
            int length = input.readInt();
            blocks[i] = null;
            if (length > 0)
                input.readFully(blocks[i] = new byte[length]);
        }
    }

    public static void writeBlock(DataOutputStream output, int first, int last) throws IOException {
        for (int i = first; i <= last; i++) {
            output.writeInt(blocks[i] == null ? 0 : blocks[i].length);
            if (blocks[i] != null)
                output.write(blocks[i]);
        }
    }
}
