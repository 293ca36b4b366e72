package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * One record store holding the data of several ids: one record per id, its first byte the id.
 * Puts and removes wait in memory until flush writes them to the store.
 */
public final class RecordHandler {
    /** The open handlers by store name. */
    private static final Hashtable handlers = new Hashtable();
    /** Marks an id removed since the last flush. */
    private static final byte[] REMOVED = new byte[0];

    private final String name;
    private final RecordStore store;
    /** Record id of each id's record. */
    private final Hashtable records = new Hashtable();
    /** Data put or removed since the last flush, by id. */
    private final Hashtable pending = new Hashtable();

    private RecordHandler(String name) throws Exception {
        this.name = name;
        store = StoreIO.openStore(name, true);
        RecordEnumeration all = store.enumerateRecords(null, null, false);
        while (all.hasNextElement()) {
            int recordId = all.nextRecordId();
            records.put(new Byte(store.getRecord(recordId)[0]), new Integer(recordId));
        }
        all.destroy();
    }

    public static synchronized RecordHandler open(String name) throws Exception {
        RecordHandler handler = (RecordHandler) handlers.get(name);
        if (handler == null)
            handlers.put(name, handler = new RecordHandler(name));
        return handler;
    }

    /**
     * True when this store has no data for the id yet and an old store of the id may hold it.
     */
    public boolean needsImport(byte id) {
        Byte key = new Byte(id);
        return !records.containsKey(key) && !pending.containsKey(key) && StoreIO.legacyNames[id] != null;
    }

    public byte[] get(byte id) {
        Byte key = new Byte(id);
        byte[] data = (byte[]) pending.get(key);
        if (data != null)
            return data == REMOVED ? null : data;
        Integer recordId = (Integer) records.get(key);
        try {
            if (recordId != null) {
                byte[] record = store.getRecord(recordId.intValue());
                data = new byte[record.length - 1];
                System.arraycopy(record, 1, data, 0, data.length);
            }
        } catch (Exception e) {
        }
        return data;
    }

    public boolean put(byte id, byte[] data) {
        pending.put(new Byte(id), data);
        return true;
    }

    public boolean remove(byte id) {
        pending.put(new Byte(id), REMOVED);
        return true;
    }

    /**
     * Writes what waits in memory to the store; after a failure it all waits for the next flush.
     */
    public boolean flush() {
        try {
            for (Enumeration keys = pending.keys(); keys.hasMoreElements();) {
                Byte key = (Byte) keys.nextElement();
                byte[] data = (byte[]) pending.get(key);
                Integer recordId = (Integer) records.get(key);
                if (data == REMOVED) {
                    if (recordId != null)
                        store.deleteRecord(recordId.intValue());
                    records.remove(key);
                } else {
                    byte[] record = new byte[data.length + 1];
                    record[0] = key.byteValue();
                    System.arraycopy(data, 0, record, 1, data.length);
                    if (recordId != null)
                        store.setRecord(recordId.intValue(), record, 0, record.length);
                    else
                        records.put(key, new Integer(store.addRecord(record, 0, record.length)));
                }
            }
            pending.clear();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Closes the store; the next open reads it anew.
     */
    public void release() {
        synchronized (RecordHandler.class) {
            handlers.remove(name);
        }
        StoreIO.closeStore(store);
    }

    public int getAvailableSize() throws Exception {
        return store.getSizeAvailable();
    }
}
