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
        Pile pile = getActivePile();
        if (pile != null) {
            place(pile);
            relayout();
        }
    }

    protected void paint(Graphics g) {
        Painter painter = new Painter(g);
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        Pile pile = getActivePile();
        if (pile != null) {
            layoutPage(pile);
            paintPage(painter, pile);
            paintScrollbars(painter, pile);
        }
        paintBars(painter);
        paintMenus(painter);
        if (AppState.holdState == 2)
            TapController.getInstance().drawSpinner(painter);
    }

    /**
     * Draws the visible part of the page in its place below the bars.
     */
    private void paintPage(Painter painter, Pile pile) {
        Graphics g = painter.graphics;
        g.setClip(0, pile.top, pile.width, pile.height);
        painter.translate(-pile.scrollX, pile.top - pile.scrollY);
        pile.rootNode.paint(painter, pile, pile.scrollX, pile.scrollY, pile.viewWidth, pile.viewHeight, 2);
        painter.translate(pile.scrollX, pile.scrollY - pile.top);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    private void paintScrollbars(Painter painter, Pile pile) {
    }

    private void paintBars(Painter painter) {
    }

    private void paintMenus(Painter painter) {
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

    /**
     * A box node (tag 51): filled and framed in the colour table's box colours (120, 121).
     */
    public static void paintBox(Painter painter, int[] box) {
        painter.setColor(Options.colors[120]);
        painter.fillRect(box[0], box[1], box[2], box[3]);
        painter.setColor(Options.colors[121]);
        painter.drawRect(box[0], box[1], box[2] - 1, box[3] - 1);
    }

    /**
     * An element of a kind that the page does not draw itself shows as a frame around its box.
     */
    public static void paintElement(Painter painter, byte[] tag, int[] box, Pile pile) {
        painter.setColor(Options.colors[121]);
        painter.drawRect(box[0], box[1], box[2] - 1, box[3] - 1);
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

    /**
     * Lays the page out at its width, from its first changed child; flag 1 lays tables out as grids.
     */
    private void layoutPage(Pile pile) {
        pile.screenWidth = getWidth();
        pile.rootNode.layoutChildren(pile.width, 1, pile);
        pile.contentWidth = pile.docWidth;
        pile.contentHeight = pile.docHeight;
    }

    /**
     * Places a page in the content area below the bars.
     */
    public void place(Pile pile) {
        pile.top = (short) AppState.contentTop;
        pile.width = (short) AppState.contentWidth;
        pile.height = (short) AppState.contentHeight;
        pile.viewWidth = pile.width;
        pile.viewHeight = pile.height;
    }

    /**
     * Lays the active page out again from scratch.
     */
    public void relayout() {
        Pile pile = getActivePile();
        if (pile != null) {
            pile.rootNode.invalidate();
            layoutPage(pile);
        }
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
