package unnamed;

/**
 * What the phone offers: its file API, its memory, and the events the app reports to it.
 */
public final class Device {
    private static final Device instance = new Device();

    public static Device getInstance() {
        return instance;
    }

    /** File API: 0 JSR-75, 1 stream connections only, 2 Siemens. */
    public static int type = fileApi();

    // JSR-75 when the platform reports its version, else Siemens' API when its class is there.
    private static int fileApi() {
        if (System.getProperty("microedition.io.file.FileConnection.version") != null)
            return 0;
        try {
            Class.forName("com.siemens.mp.io.file.FileConnection");
            return 2;
        } catch (ClassNotFoundException e) {
            return 1;
        }
    }

    /** The events reported to the phone, a bit each. */
    private static long sent;

    public static boolean isMemoryChecked() {
        return (sent >> 29 & 1) != 0;
    }

    public static long freeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * Saved page state is being replayed (StoreIO.state): releases save nothing then.
     */
    public static boolean isReplay() {
        return StoreIO.state != 0;
    }

    /** Whether night mode dims pictures on this device. */
    public static boolean dimImages;

    public static boolean dimsImages() {
        return dimImages;
    }

    /**
     * Reports an event to the phone, which here only notes it: 29 the memory check (once), 18 a
     * touch ended.
     */
    public void send(int event) {
        sent |= 1L << event;
    }
}
