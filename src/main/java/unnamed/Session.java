package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The connection to the user's server account: address, counters and saved state.
 */
public final class Session {
    public static String serverAddress = "";
    public static String displayName = "";
    public static String localPrefix = "file:///";
    public static long lastUpdate;
    public static long[] stats = new long[6];
    public static int pendingCount;
    public static int totalCount;

    public static void readState(DataInputStream input) throws IOException {
    }

    public static void writeState(DataOutputStream output) throws IOException {
    }

    public static void setStats(long first, long second, long third) {
    }

    public static void reset(boolean all) {
    }
}
