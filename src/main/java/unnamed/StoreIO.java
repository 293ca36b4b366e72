package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Record store helpers, and the saving and replay of page state.
 */
public final class StoreIO {
    /** The old store of each id, from before the ids shared one store. */
    public static String[] legacyNames = new String[21];
    static {
        byte[] ids = { 0, 3, 5, 9, 20 };
        for (int i = 0; i < ids.length; i++)
            legacyNames[ids[i]] = "store" + ids[i];
    }

    public static long syncInterval = 86400000L;
    public static int saveMode;
    public static boolean dirty;
    public static int state;

    public static RecordStore openStore(String name, boolean create) throws Exception {
        return RecordStore.openRecordStore(name, create);
    }

    /**
     * The record with the lowest id, or null when the store has none.
     */
    public static byte[] readFirstRecord(RecordStore store) throws Exception {
        for (int id = 1; id < store.getNextRecordID(); id++) {
            try {
                return store.getRecord(id);
            } catch (InvalidRecordIDException e) {
            }
        }
        return null;
    }

    /**
     * Closes the store, ignoring null and any failure.
     */
    public static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Closes the store and deletes it, ignoring any failure.
     */
    public static void removeStore(RecordStore store) {
        try {
            String name = store.getName();
            closeStore(store);
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    public static void save() {
    }

    public static void stepReplay() {
    }
}
