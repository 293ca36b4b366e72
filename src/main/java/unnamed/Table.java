package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The program's screen: a full-screen Canvas showing the active page with its bars, menus and
 * dialogs, and passing pointer and key events on to the touch controller.
 */
public final class Table extends Canvas {
    public static Object holdLock = new Object();
    public static int scrolling;
    public static byte separator = (byte) ':';

    public int mode;
    public Pile menuPile;
    public Menu popup;
    public Dialog dialog;
    public Object hoverItem;
    private final Pile headerPile = new Pile();
    private Menu menu;

    public Table() {
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());
    }

    protected void sizeChanged(int w, int h) {
        AppState.screenWidth = w;
        AppState.contentTop = 0;
        AppState.contentWidth = w;
        AppState.contentHeight = h;
        AppState.tabBarRange[0] = AppState.tabBarRange[1] = -1;
        AppState.menuBarRange[0] = AppState.menuBarRange[1] = h;
    }

    protected void paint(Graphics g) {
        Painter painter = new Painter(g);
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        Pile pile = getActivePile();
        if (pile != null) {
            pile.rootNode.layoutChildren(getWidth(), 1, pile);
            pile.rootNode.paint(painter, pile, 0, 0, getWidth(), getHeight(), 2);
        }
        if (AppState.holdState == 2)
            TapController.getInstance().drawSpinner(painter);
    }

    protected void pointerPressed(int x, int y) {
        TapController.getInstance().onTouch(0, x, y);
    }

    protected void pointerDragged(int x, int y) {
        TapController.getInstance().onTouch(1, x, y);
    }

    protected void pointerReleased(int x, int y) {
        TapController.getInstance().onTouch(2, x, y);
    }

    protected void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

    public static void paintBox(Painter painter, int[] box) {
    }

    public static void paintElement(Painter painter, byte[] tag, int[] box, Pile pile) {
    }

    public static void resetState() {
    }

    public static int scrollOffset(Pile pile) {
        return 0;
    }

    public static boolean scrollPile(Pile pile, int delta) {
        return false;
    }

    public static void syncScroll(Pile pile) {
    }

    public Pile getActivePile() {
        return AppState.getCurrentPile();
    }

    public Pile getHeaderPile() {
        return headerPile;
    }

    public Menu getMenu() {
        return menu;
    }

    public int getContentHeight() {
        return AppState.contentHeight;
    }

    public boolean isAnimating() {
        return false;
    }

    public boolean isTabBarHidden() {
        return true;
    }

    public void handleKey(int code) {
    }

    public void handleMenuBarTouch(int x, int y, int gesture) {
    }

    public void beginTabSwitch() {
    }

    public void endTabSwitch() {
    }

    public void onLongPress(int x, int y) {
    }

    public void onScrolled() {
    }

    public void relayout() {
    }

    public void restorePile(Pile pile) {
    }

    public void setPage(Pile header, int page) {
    }

    public void stepPage(Pile header, int step) {
    }

    public void applyPage() {
    }
}
