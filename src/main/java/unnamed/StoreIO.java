package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Record store helpers, and the saving and replay of page state.
 */
public final class StoreIO {
    public static String[] legacyNames = new String[21];
    public static long syncInterval = 86400000L;
    public static int saveMode;
    public static boolean dirty;
    public static int state;

    public static RecordStore openStore(String name, boolean create) throws Exception {
        return RecordStore.openRecordStore(name, create);
    }

    public static byte[] readFirstRecord(RecordStore store) throws Exception {
        return null;
    }

    public static void closeStore(RecordStore store) {
    }

    public static void removeStore(RecordStore store) {
    }

    public static void save() {
    }

    public static void stepReplay() {
    }
}
