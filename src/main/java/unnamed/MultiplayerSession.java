package unnamed;

/**
 * Selection mode: while active, a press, drag and drop select page text instead of scrolling.
 */
public final class MultiplayerSession {
    private static final MultiplayerSession instance = new MultiplayerSession();

    public static MultiplayerSession getInstance() {
        return instance;
    }

    public static int lastX;
    public static int lastY;

    public boolean isActive() {
        return false;
    }

    public void poll() {
    }

    public void flush() {
    }

    public void press(int x, int y) {
    }

    public boolean drag(int x, int y, int startY) {
        return false;
    }

    public void drop() {
    }

    public void release() {
    }

    public void cancel() {
    }
}
