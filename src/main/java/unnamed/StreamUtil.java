package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Blocks of settings saved between the fixed fields.
 */
public final class StreamUtil {
    public static void readBlock(DataInputStream input, int first, int last) throws IOException {
    }

    public static void writeBlock(DataOutputStream output, int first, int last) throws IOException {
    }
}
