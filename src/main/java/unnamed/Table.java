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
    private int switchFrom;

    public Table() {
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());
    }

    /**
     * Sets the screen geometry: with two or more views the tab bar at the top, and the header's
     * page selector row at the top of the content; the menu bar at the bottom. Bars and rows are
     * the small font's height and 4. The menu panel covers the content, its title in its footer.
     */
    protected void sizeChanged(int w, int h) {
        AppState app = AppState.getInstance();
        int bar = GestureRecorder.fontHeight(8) + 4;
        boolean views = app.views.size() > 1;
        AppState.screenWidth = w;
        AppState.tabBarRange[0] = -1;
        AppState.tabBarRange[1] = views ? bar : -1;
        AppState.contentTop = views ? bar : 0;
        AppState.contentWidth = w;
        AppState.contentHeight = h - bar - AppState.contentTop;
        AppState.toolbarHeight = bar;
        AppState.menuBarRange[0] = h - bar - 1;
        AppState.menuBarRange[1] = h;
        AppState.panelTop = AppState.contentTop;
        AppState.panelWidth = w;
        AppState.panelHeight = AppState.contentHeight;
        AppState.panelFooter = bar;
        headerPile.flags = views ? 1 : 0;
        headerPile.pages = app.views;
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
     * Draws the visible part of the page in its place below the bars, scaled when zoomed out.
     */
    private void paintPage(Painter painter, Pile pile) {
        Graphics g = painter.graphics;
        g.setClip(0, pile.top, pile.width, pile.height);
        painter.translate(-pile.scale(pile.scrollX), pile.top - pile.scale(pile.scrollY));
        pile.rootNode.paint(painter, pile, pile.scrollX, pile.scrollY, pile.scaleToPage(pile.viewWidth), pile.scaleToPage(pile.viewHeight), 2);
        painter.translate(pile.scale(pile.scrollX), pile.scale(pile.scrollY) - pile.top);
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

    /**
     * Draws the tab bar (the current tab white, a held one dark), the page selector (edge arrows
     * and five slots from the current page in layoutOrder) and the menu bar's four keys: the app
     * menu, the popup (named by the current view), selection mode and the menu panel.
     */
    private void paintBars(Painter painter) {
        AppState app = AppState.getInstance();
        int w = getWidth();
        int bar = AppState.toolbarHeight;
        painter.setFont(8);
        if (!isTabBarHidden()) {
            int[] edges = tabEdges();
            for (int i = 0, left = 0; i < edges.length; left = edges[i++] + 1)
                key(painter, String.valueOf(i + 1), left, 0, edges[i] + 1 - left, bar, i == app.currentView ? 0xffffff : i == app.getOverlay().tab ? 0x808080 : 0xd0d0d0);
        }
        if (Flags.isSet(headerPile.flags, 1)) {
            int top = AppState.contentTop;
            int part = (w - 24) / 5;
            int j = 0;
            while (j < app.layoutOrder.length && app.layoutOrder[j] != headerPile.pageMode)
                j++;
            key(painter, "", 0, top, 12, bar, 0xd0d0d0);
            key(painter, "", w - 12, top, 12, bar, 0xd0d0d0);
            for (int i = 0, left = 12; i < 5; left += i++ == 2 ? part + (w - 24) % 5 : part) {
                int page = j + i < app.layoutOrder.length ? app.layoutOrder[j + i] : headerPile.pages.size();
                key(painter, page < headerPile.pages.size() ? String.valueOf(page + 1) : "", left, top, i == 2 ? part + (w - 24) % 5 : part, bar, i == 0 ? 0xffffff : 0xe8e8e8);
            }
            painter.drawLine(8, top + 3, 4, top + bar / 2);
            painter.drawLine(4, top + bar / 2, 8, top + bar - 4);
            painter.drawLine(w - 9, top + 3, w - 5, top + bar / 2);
            painter.drawLine(w - 5, top + bar / 2, w - 9, top + bar - 4);
        }
        int y = AppState.menuBarRange[0] + 1;
        int k = w / 4;
        key(painter, Strings.get(88), 0, y, k, bar, menu != null && menu.visible == 1 ? 0x9090ff : 0xd0d0d0);
        key(painter, String.valueOf(app.currentView + 1), k, y, k, bar, popup != null && popup.visible == 1 ? 0x9090ff : 0xd0d0d0);
        key(painter, "", 2 * k, y, k, bar, MultiplayerSession.getInstance().active ? 0x9090ff : 0xd0d0d0);
        key(painter, "", 3 * k, y, w - 3 * k, bar, mode == 1 ? 0x9090ff : 0xd0d0d0);
        painter.drawLine(2 * k + k / 2, y + 3, 2 * k + k / 2, y + bar - 4);
        painter.drawLine(2 * k + k / 2 - 3, y + 3, 2 * k + k / 2 + 3, y + 3);
        painter.drawLine(2 * k + k / 2 - 3, y + bar - 4, 2 * k + k / 2 + 3, y + bar - 4);
        for (int line = 4; line < bar - 3; line += 3)
            painter.drawLine(3 * k + k / 2 - 6, y + line, 3 * k + k / 2 + 6, y + line);
    }

    /**
     * A framed key with a centred label.
     */
    private void key(Painter painter, String label, int x, int y, int w, int h, int color) {
        painter.setColor(color);
        painter.fillRect(x, y, w, h);
        painter.setColor(0x707070);
        painter.drawRect(x, y, w - 1, h - 1);
        painter.setColor(0);
        painter.drawString(label, x + 2, y + 2, w - 4, h - 4, 2, 2);
    }

    /**
     * Draws the open menu and popup, the menu panel with its page and footer, and the slide dialog
     * sliding up to rest on the menu bar (the item held framed) with its header in the bar.
     */
    private void paintMenus(Painter painter) {
        paintMenu(painter, menu);
        paintMenu(painter, popup);
        if (mode == 1) {
            painter.setColor(0xffffff);
            painter.fillRect(0, menuPile.top, menuPile.width, menuPile.height);
            paintPage(painter, menuPile);
            key(painter, menuPile.overlay.menu.title, 0, menuPile.top + menuPile.height, AppState.panelWidth, AppState.panelFooter, 0xb0b0b0);
        }
        SlideController slide = SlideController.getInstance();
        if (dialog != null && slide.pile == dialog.pile) {
            int bottom = AppState.menuBarRange[0] + 1;
            if (isAnimating()) {
                slide.top = Math.max(bottom - slide.height, slide.top - AppState.toolbarHeight);
                repaint();
            }
            slide.pile.top = (short) slide.top;
            slide.pile.height = (short) (bottom - slide.top);
            painter.setColor(0xffffff);
            painter.fillRect(slide.left, slide.top, slide.width, bottom - slide.top);
            paintPage(painter, slide.pile);
            LayoutNode node = slide.pile.selectedNode;
            int i = slide.pile.selectedIndex;
            painter.setColor(0x3050ff);
            if (slide.selection >= 0 && node != null)
                painter.drawRect(node.xs[i], slide.top + node.ys[i] - slide.pile.scrollY, node.widths[i] - 1, node.heights[i] - 1);
            key(painter, slide.header.title, 0, bottom, getWidth(), AppState.toolbarHeight, 0xb0b0b0);
        }
    }

    /**
     * A visible menu: its title row, then its items, the one under the finger marked.
     */
    private void paintMenu(Painter painter, Menu m) {
        if (m == null || m.visible != 1)
            return;
        key(painter, m.title, m.left, m.top - m.rowHeight, m.width, m.rowHeight, 0xb0b0b0);
        for (int i = 0; i < m.items.size(); i++)
            key(painter, (String) m.items.elementAt(i), m.left, m.top + i * m.rowHeight, m.width, m.rowHeight, i == m.focus ? 0x9090ff : 0xffffff);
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

    /**
     * The slide dialog is still sliding up to the menu bar.
     */
    public boolean isAnimating() {
        SlideController slide = SlideController.getInstance();
        return dialog != null && slide.top > AppState.menuBarRange[0] + 1 - slide.height;
    }

    public boolean isTabBarHidden() {
        return AppState.tabBarRange[1] < 0;
    }

    // Keys 7 and 9, which a swipe right or left sends, step to the previous or next view; the star key shows the page at half size, in pages, or again at full size.
    public void handleKey(int code) {
        if (code == 55 || code == 57) {
            stepPage(headerPile, code == 55 ? -1 : 1);
            applyPage();
        } else if (code == KEY_STAR) {
            Pile pile = getActivePile();
            pile.zoomFactor = pile.zoomFactor == 256 ? 128 : 256;
            relayout();
            pile.clampScroll();
            onScrolled();
        }
    }

    // A release on one of the menu bar's four keys opens, or closes again, the app menu, the popup, selection mode or the menu panel.
    public void handleMenuBarTouch(int x, int y, int gesture) {
        if (gesture != 2)
            return;
        int key = x * 4 / getWidth();
        boolean open = key == 0 ? menu != null && menu.visible == 1 : key == 1 ? popup != null && popup.visible == 1 : key == 2 ? MultiplayerSession.getInstance().active : mode == 1;
        choose(null, -1);
        MultiplayerSession.getInstance().active = key == 2 && !open;
        if (open || key == 2)
            return;
        Menu m = appMenu(key * getWidth() / 4);
        if (key == 3) {
            menuPile = listPage(m, AppState.panelTop, AppState.panelWidth, AppState.panelHeight - AppState.panelFooter);
            menuPile.overlay = new Dialog(m, menuPile);
            mode = 1;
        } else {
            m.visible = 1;
            if (key == 0)
                menu = m;
            else
                popup = m;
        }
    }

    /**
     * Remembers the view the tab bar switches from.
     */
    public void beginTabSwitch() {
        switchFrom = AppState.getInstance().currentView;
    }

    // The held tab is let go; a release on the current tab opens screen 8, as the tab bar does in UI mode 4.
    public void endTabSwitch() {
        AppState app = AppState.getInstance();
        app.closePopup();
        if (app.currentView == switchFrom)
            app.openScreen((byte) 8, true);
    }

    /**
     * Right edge of each open view's tab, as TapController reads the tab bar: with three or more
     * tabs each is 10/(10n+3) of the width, and the current one takes what the others leave.
     */
    static int[] tabEdges() {
        AppState app = AppState.getInstance();
        int n = app.views.size();
        int total = AppState.screenWidth - 2;
        int w = n == 2 ? total / 2 : 10 * total / (10 * n + 3);
        int[] edges = new int[n];
        for (int i = 0, right = 0; i < n; i++)
            edges[i] = right += i == app.currentView ? total - w * (n - 1) : w;
        return edges;
    }

    /**
     * The tab at x, -1 past the last one.
     */
    static int tabAt(int x) {
        int[] edges = tabEdges();
        for (int i = 0; i < edges.length; i++)
            if (x <= edges[i])
                return i;
        return -1;
    }

    /**
     * The app menu: the items saved in the settings, then a number for each open view and one
     * more for a new view. Its rows are a bar high, above the menu bar from left, half the width.
     */
    Menu appMenu(int left) {
        Menu m = SettingsStore.createMenu();
        for (int i = 0; i <= AppState.getInstance().views.size(); i++)
            m.append(String.valueOf(i + 1), null);
        m.width = getWidth() / 2;
        m.left = Math.min(left, getWidth() - m.width);
        m.rowHeight = AppState.toolbarHeight;
        m.top = AppState.menuBarRange[0] + 1 - m.items.size() * m.rowHeight;
        return m;
    }

    // What a chosen menu item does: a saved item goes into the page's selected text field, a view's number shows that view, the last opens a new one; all menus close.
    void choose(Menu m, int item) {
        AppState app = AppState.getInstance();
        if (menu != null)
            menu.visible = 0;
        if (popup != null)
            popup.visible = 0;
        mode = 0;
        if (dialog != null)
            SlideController.getInstance().close();
        int view = item - (m == null ? 0 : m.items.size() - app.views.size() - 1);
        Pile page = getActivePile();
        if (item < 0) {
            app.invalidate(62);
        } else if (view < 0) {
            if (page.selectedNode != null && Pile.childTag(page.selectedNode, page.selectedIndex)[0] == 7)
                page.source.put(Pile.childTag(page.selectedNode, page.selectedIndex), ((String) m.items.elementAt(item)).toCharArray());
            app.invalidate(62);
        } else if (view < app.views.size()) {
            app.currentView = view;
            app.applyCurrentView();
        } else {
            app.openView();
        }
    }

    /**
     * A page listing a menu's items as buttons a row high across the page, item i keyed "1:i",
     * placed and laid out.
     */
    Pile listPage(Menu m, int top, int width, int height) {
        Pile pile = new Pile();
        int n = m.items.size();
        LayoutNode root = pile.rootNode;
        Pile.slots(root, n);
        int style = pile.styles.add();
        pile.styles.set(style, 42, 100, 1);
        pile.styles.set(style, 43, m.rowHeight, 9);
        pile.styles.set(style, 0, 0xf4f4f4, 0);
        pile.styles.set(style, 4, 0x101010, 0);
        for (int i = 0; i < n; i++) {
            byte[] button = { 13, 0, 3, 0, 0, (byte) style, 0 };
            root.children[i] = button;
            pile.source.put(button, ((String) m.items.elementAt(i)).toCharArray());
            pile.items.addElement(new Integer(i));
        }
        root.childCount = (short) n;
        pile.top = (short) top;
        pile.width = (short) width;
        pile.viewWidth = width;
        pile.viewHeight = pile.height = (short) height;
        root.invalidate();
        layoutPage(pile);
        return pile;
    }

    /**
     * A long press selects the piece of text under the finger.
     */
    public void onLongPress(int x, int y) {
        Pile pile = getActivePile();
        byte[] tag = pile.textAt(pile.scrollX + x, pile.scrollY + y - pile.top, new LayoutNode[] { pile.rootNode }, new int[1]);
        if (tag != null) {
            Selection.get().set(tag, 0, LayoutNode.textLength(tag));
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
     * Places a page in the content area below the bars and, when shown, the page selector row.
     */
    public void place(Pile pile) {
        int header = Flags.isSet(headerPile.flags, 1) ? AppState.toolbarHeight : 0;
        pile.top = (short) (AppState.contentTop + header);
        pile.width = (short) AppState.contentWidth;
        pile.height = (short) (AppState.contentHeight - header);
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

    /**
     * Picks a page of the header: the header's pages are the open views.
     */
    public void setPage(Pile header, int page) {
        header.pageMode = page;
    }

    /**
     * Steps the header's page by one, staying within its pages.
     */
    public void stepPage(Pile header, int step) {
        if (header.pageMode + step >= 0 && header.pageMode + step < header.pages.size())
            header.pageMode += step;
    }

    /**
     * Shows the view that the header's page names.
     */
    public void applyPage() {
        AppState app = AppState.getInstance();
        app.currentView = headerPile.pageMode;
        app.applyCurrentView();
    }
}
