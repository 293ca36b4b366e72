package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The addresses the user has typed, saved with the settings.
 */
public final class History {
    public void read(DataInputStream input) throws IOException {
    }

    public void write(DataOutputStream output) throws IOException {
    }

    public void readExtra(DataInputStream input) throws IOException {
    }

    public void writeExtra(DataOutputStream output) throws IOException {
    }
}
