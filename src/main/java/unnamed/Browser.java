package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start: loads the settings, opens the first view and shows the Table. Its exit
 * saves the settings.
 */
public final class Browser extends MIDlet {
    private Table table;

    protected void startApp() {
        if (table == null) {
            AppState app = AppState.getInstance();
            SettingsStore.loadSettings();
            SettingsStore.loadLists();
            app.views.addElement(startPage());
            table = new Table();
            app.table = table;
        }
        Display.getDisplay(this).setCurrent(table);
    }

    /**
     * The page shown at start, from the page file that ships with the program.
     */
    static Pile startPage() {
        try {
            return Pile.read(Browser.class.getResourceAsStream("/start.page"));
        } catch (Exception e) {
            return new Pile();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        SettingsStore.saveSettings();
        SettingsStore.saveLists();
    }
}
