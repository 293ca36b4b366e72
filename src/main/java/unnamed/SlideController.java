package unnamed;

/**
 * The dialog that slides up over the page to rest on the menu bar, listing a menu's items on a
 * page of its own; the menu is its header in the menu bar.
 */
public final class SlideController {
    private static final SlideController instance = new SlideController();

    public static SlideController getInstance() {
        return instance;
    }

    public AppState app = AppState.getInstance();
    public Menu header;
    public Pile pile;
    public int left;
    public int top;
    public int width;
    public int height;
    public int lastY;
    public int selection = -1;
    public boolean scrolled;

    /**
     * Shows the menu's items, at most three quarters of the content high; when animate it starts
     * at the menu bar and slides up as the Table paints.
     */
    public void open(Menu menu, boolean animate) {
        int bottom = AppState.menuBarRange[0] + 1;
        header = menu;
        left = 0;
        width = AppState.screenWidth;
        pile = app.table.listPage(menu, 0, width, 0);
        height = Math.min(pile.contentHeight, AppState.contentHeight * 3 / 4);
        pile.top = (short) (bottom - height);
        pile.viewHeight = pile.height = (short) height;
        top = animate ? bottom : bottom - height;
        selection = -1;
        scrolled = false;
        app.table.dialog = new Dialog(menu, pile);
    }

    public void close() {
        app.table.dialog = null;
        app.activeScreen = 0;
        app.invalidate(62);
    }
}
