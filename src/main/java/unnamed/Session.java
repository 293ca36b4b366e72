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

    /**
     * The counters that the settings do not write one by one: stats 3 and 4.
     */
    public static void readState(DataInputStream input) throws IOException {
        stats[3] = input.readLong();
        stats[4] = input.readLong();
    }

    public static void writeState(DataOutputStream output) throws IOException {
        output.writeLong(stats[3]);
        output.writeLong(stats[4]);
    }

    public static void setStats(long first, long second, long third) {
        stats[0] = first;
        stats[1] = second;
        stats[2] = third;
    }

    /**
     * Puts the account back to its defaults; the counters too when all is true.
     */
    public static void reset(boolean all) {
        serverAddress = "";
        displayName = "";
        lastUpdate = 0L;
        if (all) {
            stats = new long[6];
            pendingCount = 0;
            totalCount = 0;
        }
    }
}
