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

    /** Selection mode is on, on this page. */
    public boolean active;
    private Pile pile;

    public boolean isActive() {
        return active;
    }

    /**
     * Before each touch: selection mode ends once the page it began on is no longer shown.
     */
    public void poll() {
        Pile shown = AppState.getCurrentPile();
        if (!active)
            pile = shown;
        else if (pile != shown)
            active = false;
    }

    /**
     * After each touch in selection mode the range taken so far is painted.
     */
    public void flush() {
        if (active)
            AppState.getInstance().invalidate(32);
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
