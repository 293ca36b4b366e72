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
    /** What the next save() keeps: 1 the view of the page shown. */
    public static int saveMode;
    /** The page changed since its state was saved; a release clears it as it saves. */
    public static boolean dirty;
    /** Replay: 0 off, 3 a saved view waits to be shown, 1 shown (taps then scroll a step). */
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

    /**
     * Keeps the page state in the record store "view": with saveMode 1 the scroll of the page
     * shown.
     */
    public static void save() {
        Pile pile = AppState.getCurrentPile();
        if (saveMode != 1 || pile == null)
            return;
        saveMode = 0;
        byte[] data = new byte[8];
        Pile.writeInt(data, 0, pile.scrollX);
        Pile.writeInt(data, 4, pile.scrollY);
        RecordStore store = null;
        try {
            store = openStore("view", true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, 8);
            else
                store.setRecord(store.getNextRecordID() - 1, data, 0, 8);
        } catch (Exception e) {
        }
        closeStore(store);
    }

    /**
     * Replay: the page shown goes to the saved view.
     */
    public static void stepReplay() {
        RecordStore store = null;
        try {
            byte[] data = (store = openStore("view", false)).getRecord(store.getNextRecordID() - 1);
            Pile pile = AppState.getCurrentPile();
            pile.scrollTo(Pile.readInt(data, 0), Pile.readInt(data, 4));
            pile.clampScroll();
        } catch (Exception e) {
        }
        closeStore(store);
    }
}
