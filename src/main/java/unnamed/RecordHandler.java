package unnamed;

/**
 * One record store holding the data of several ids.
 */
public final class RecordHandler {
    public static RecordHandler open(String name) throws Exception {
        return new RecordHandler();
    }

    public boolean needsImport(byte id) {
        return false;
    }

    public byte[] get(byte id) {
        return null;
    }

    public boolean put(byte id, byte[] data) {
        return false;
    }

    public boolean remove(byte id) {
        return false;
    }

    public boolean flush() {
        return false;
    }

    public void release() {
    }

    public int getAvailableSize() throws Exception {
        return 0;
    }
}
