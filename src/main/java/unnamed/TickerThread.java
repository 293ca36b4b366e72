package unnamed;

/**
 * Background thread that times long presses for the touch controller.
 */
public final class TickerThread extends Thread {
    private final TapController controller;

    public TickerThread(int id, TapController controller) {
        super("ticker-" + id);
        this.controller = controller;
    }

    public void run() {
        controller.runLoop();
    }
}
