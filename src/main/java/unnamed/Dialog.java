package unnamed;

/**
 * A dialog open over the screen or over one page; it takes commands while it is shown.
 */
public final class Dialog {
    public void sendCommand(int command, int[] args) {
    }

    public boolean isIdle() {
        return true;
    }
}
