package unnamed;

import org.microemu.app.Headless;

/**
 * Starts the program once per JVM the way its README does: MicroEmulator's Headless with the
 * MIDlet, record stores in memory.
 */
final class Emulator {
    private static boolean started;
    /** The page the program showed at start. */
    static Pile startPile;

    static synchronized Table start() throws InterruptedException {
        if (!started) {
            started = true;
            Headless.main(new String[] { "--appclassloader", "system", "--impl", "emu.SiemensFiles", "unnamed.Browser" });
        }
        for (int i = 0; i < 200 && (AppState.getInstance().table == null || !AppState.getInstance().table.isShown()); i++)
            Thread.sleep(50);
        if (startPile == null)
            startPile = AppState.getCurrentPile();
        return AppState.getInstance().table;
    }
}
