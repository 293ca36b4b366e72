package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The app singleton: open views, screen geometry, touch state and saved values.
 */
public final class AppState {
    private static final AppState instance = new AppState();

    public static AppState getInstance() {
        return instance;
    }

    public static String savedText = "";
    public static boolean savedFlag;

    public static int screenWidth;
    public static int contentTop;
    public static int contentWidth;
    public static int contentHeight;
    public static int toolbarHeight;
    public static int[] tabBarRange = new int[2];
    public static int[] menuBarRange = new int[2];
    public static int panelTop;
    public static int panelWidth;
    public static int panelHeight;
    public static int panelFooter;
    public static int uiMode;

    public static int dragging;
    public static int holdState;
    public static int modalState;
    public static boolean longPressFired;
    public static long lastScrollTime;
    /** When the screen was last touched; idle time counts from it. */
    public static long touchTime;

    public int activeScreen;
    public int currentView;
    public int[] layoutOrder = { 0, 1, 2, 3, 4 };
    public Vector views = new Vector();
    public Image[] images = new Image[20];
    public History urlSource = new History();
    public Table table;
    private final Profile profile = new Profile();
    private final Overlay overlay = new Overlay();

    public static Pile getCurrentPile() {
        AppState app = instance;
        return app.views.size() == 0 ? null : (Pile) app.views.elementAt(app.currentView);
    }

    /**
     * The slide dialog is shown while the Table holds its dialog.
     */
    public static boolean isDialogShown() {
        return instance.table != null && instance.table.dialog != null;
    }

    /**
     * Touches wait while the Table animates.
     */
    public static boolean isLocked() {
        return instance.table != null && instance.table.isAnimating();
    }

    /**
     * A screen open over the pages keeps presses from them.
     */
    public static boolean isTouchBlocked() {
        return instance.activeScreen != 0;
    }

    /**
     * Size a page picture is kept at: its element's box, or in fast mode its own size, since fast
     * mode tiles it over the box instead of scaling it.
     */
    public static int[] imageBounds(Pile pile, byte[] tag, int picture, int width, int height) {
        return pile.isFastMode() ? GestureRecorder.imageSize((byte[]) pile.imageData.elementAt(picture)) : new int[] { width, height };
    }

    public Table getTable() {
        return table;
    }

    public Profile getProfile() {
        return profile;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public boolean isOverlayOpen() {
        return overlay.tab >= 0;
    }

    /**
     * Number of the animation frame to show: one step every 100 ms.
     */
    public int frame() {
        return (int) (System.currentTimeMillis() / 100 & 0x7fffffff);
    }

    /**
     * Shows the current view: the header's page follows it, and the Table sets its bars and lays
     * it out.
     */
    public void applyCurrentView() {
        table.getHeaderPile().pageMode = currentView;
        table.sizeChanged(table.getWidth(), table.getHeight());
        invalidate(62);
    }

    /**
     * Opens a new view on the start page and makes it current; past the slots of layoutOrder it
     * gets the next one.
     */
    public void openView() {
        views.addElement(Browser.startPage());
        currentView = views.size() - 1;
        if (currentView >= layoutOrder.length) {
            layoutOrder = ArrayUtil.resize(layoutOrder, currentView + 1);
            layoutOrder[currentView] = currentView;
        }
        applyCurrentView();
    }

    /**
     * Closes the app's popup, the tab held down in the overlay.
     */
    public void closePopup() {
        overlay.tab = -1;
        invalidate(8);
    }

    // Opens a screen over the pages: the app menu slides up from the menu bar as the slide dialog.
    public void openScreen(byte screen, boolean animate) {
        activeScreen = screen;
        SlideController.getInstance().open(table.appMenu(0), animate);
        invalidate(62);
    }

    /**
     * A touch acts on what is on the screen: paints still asked for (and the layout they do) come
     * first.
     */
    public void prepareTouch() {
        update();
    }

    public void resetIdle() {
        touchTime = System.currentTimeMillis();
    }

    /**
     * The page's state changed: every part of the screen is painted again.
     */
    public void notifyChanged() {
        invalidate(62);
    }

    /**
     * Asks for a paint of parts of the screen (bits: 2 page, 8 hover, 32 selection, 64 spinner);
     * update() or the event loop does it.
     */
    public void invalidate(int parts) {
        if (parts != 0 && table != null)
            table.repaint();
    }

    /**
     * Paints parts of the screen at once, from any thread.
     */
    public void redraw(int parts) {
        invalidate(parts);
        update();
    }

    public void update() {
        if (table != null)
            table.serviceRepaints();
    }
}
