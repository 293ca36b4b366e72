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
    public static int type = 0;

    public static boolean isMemoryChecked() {
        return true;
    }

    public static long freeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static boolean isReplay() {
        return false;
    }

    public static boolean dimsImages() {
        return false;
    }

    public void send(int event) {
    }
}
