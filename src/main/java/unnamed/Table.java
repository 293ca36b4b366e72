package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The program's screen: a full-screen Canvas showing the active page with its bars, menus and
 * dialogs, and passing pointer and key events on to the touch controller.
 */
public final class Table extends Canvas {
    /** The ticker thread waits on it for a press that may become a long press. */
    public static Object holdLock = new Object();
    /** 1 while the page moves on from a fling (GestureRecorder.velocityX/Y). */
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
            if (scrolling != 0)
                coast(pile);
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

    /**
     * The bars the touch code answers: at the right edge when the page is taller than its view,
     * at the bottom when it is wider; thumbs placed as TapController places them.
     */
    private void paintScrollbars(Painter painter, Pile pile) {
        boolean paged = pile.isPaged();
        int total = paged ? pile.scaleFromPage(pile.contentHeight) : pile.contentHeight;
        int offset = paged ? pile.offsetOf(pile.currentPage) : pile.scrollY;
        if (pile.isExpanded()) {
            total = getContentHeight();
            offset = pile.scrollY + scrollOffset(pile);
        }
        if (pile.contentHeight > pile.scaleToPage(pile.viewHeight))
            paintBar(painter.graphics, pile.width - 12, pile.top, pile.height, total, offset, true);
        if (pile.hasHorizontalScroll())
            paintBar(painter.graphics, 0, pile.top + pile.height - 12, pile.width, pile.contentWidth, pile.scrollX, false);
    }

    private static void paintBar(Graphics g, int x, int y, int track, int total, int offset, boolean vertical) {
        if (total <= track)
            return;
        int thumb = Math.max(10, track * track / total);
        int at = offset * (track - thumb) / (total - track);
        g.setColor(0xdddddd);
        g.fillRect(x, y, vertical ? 12 : track, vertical ? track : 12);
        g.setColor(0x707070);
        g.fillRect(vertical ? x + 2 : x + at, vertical ? y + at : y + 2, vertical ? 8 : thumb, vertical ? thumb : 8);
    }

    /**
     * Moves the page on after a fling at the finger's speed (pixels a second), slowing until the
     * speed runs out or the page ends.
     */
    private void coast(Pile pile) {
        long now = System.currentTimeMillis();
        int dt = (int) Math.min(now - AppState.lastScrollTime, 100);
        int vx = GestureRecorder.velocityX, vy = GestureRecorder.velocityY;
        if (vx * dt / 1000 != 0 || vy * dt / 1000 != 0) {
            AppState.lastScrollTime = now;
            if (pile.scrollBy(-vx * dt / 1000, -vy * dt / 1000)) {
                vx -= vx * dt / 300;
                vy -= vy * dt / 300;
            } else {
                vx = vy = 0;
            }
            syncScroll(pile);
            GestureRecorder.velocityX = vx;
            GestureRecorder.velocityY = vy;
        }
        if (Math.abs(vx) < 20 && Math.abs(vy) < 20)
            scrolling = GestureRecorder.velocityX = GestureRecorder.velocityY = 0;
        else
            repaint();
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

    /**
     * A release ends the drag.
     */
    public static void resetState() {
        AppState.dragging = 0;
    }

    /**
     * Where a page begins in what the content area scrolls: below the header's rows when it is
     * expanded.
     */
    public static int scrollOffset(Pile pile) {
        return pile.isExpanded() ? AppState.getInstance().getTable().getHeaderPile().contentHeight : 0;
    }

    /**
     * Scrolls a page down by delta page units and asks for a paint when it moved.
     */
    public static boolean scrollPile(Pile pile, int delta) {
        if (!pile.scrollBy(0, delta))
            return false;
        syncScroll(pile);
        AppState.getInstance().invalidate(2);
        return true;
    }

    /**
     * The page's current page follows its scroll.
     */
    public static void syncScroll(Pile pile) {
        pile.currentPage = pile.scrollY / Math.max(1, pile.scaleToPage(pile.viewHeight));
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

    /**
     * Height of what the content area scrolls: the header's rows above an expanded page, and the
     * page.
     */
    public int getContentHeight() {
        Pile pile = getActivePile();
        return scrollOffset(pile) + pile.contentHeight;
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

    /**
     * A long press selects the piece of text under the finger.
     */
    public void onLongPress(int x, int y) {
        Pile pile = getActivePile();
        LayoutNode[] node = { pile.rootNode };
        Object tag = pile.layout.hitTest(pile.rootNode, 1L | 1L << 32, new int[] { pile.scrollX + x, pile.scrollY + y - pile.top, 1, 1 }, node, new int[1], 1);
        if (tag != null) {
            Selection.get().set((byte[]) tag, 0, LayoutNode.textIndex((byte[]) tag));
            AppState.getInstance().invalidate(2);
        }
    }

    /**
     * After a step of the active page: its current page follows and the page is painted again.
     */
    public void onScrolled() {
        syncScroll(getActivePile());
        AppState.getInstance().invalidate(2);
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

    /**
     * Puts the page shown in the content area as it now is, its view inside the page: a touch
     * may have changed either.
     */
    public void restorePile(Pile pile) {
        if (pile != null) {
            place(pile);
            pile.clampScroll();
        }
    }

    public void setPage(Pile header, int page) {
    }

    public void stepPage(Pile header, int step) {
    }

    public void applyPage() {
    }
}
