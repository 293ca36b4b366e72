package unnamed;

/**
 * Selection mode: while active, a press, drag and drop select page text instead of scrolling.
 * It is on from the menu bar's selection key until a selection is dropped.
 */
public final class MultiplayerSession {
    private static final MultiplayerSession instance = new MultiplayerSession();

    public static MultiplayerSession getInstance() {
        return instance;
    }

    public static int lastX;
    public static int lastY;

    /** Selection mode is on, on this page. */
    public boolean active;
    private Pile pile;
    /** The page was pressed since selection mode went on. */
    private boolean pressed;
    /** The text tag the press landed on, where it lies, and the character under the press. */
    private byte[] tag;
    private LayoutNode node;
    private int index;
    private int originX;
    private int originY;
    private int anchor;

    public boolean isActive() {
        return active;
    }

    /**
     * Before each touch: selection mode ends once the page it began on is no longer shown.
     */
    public void poll() {
        Pile shown = AppState.getCurrentPile();
        if (!active)
            pile = shown;
        else if (pile != shown)
            active = false;
    }

    /**
     * After each touch in selection mode the range taken so far is painted.
     */
    public void flush() {
        if (active)
            AppState.getInstance().invalidate(32);
    }

    /**
     * A press on page text (x, y in page coordinates) starts an empty selection at the character
     * under it.
     */
    public void press(int x, int y) {
        Pile pile = AppState.getCurrentPile();
        pressed = true;
        LayoutNode[] found = { null };
        int[] at = { -1 };
        tag = pile.textAt(x, y, found, at);
        node = found[0];
        index = at[0];
        originX = originY = 0;
        for (LayoutNode n = node; n != null; n = n.parent) {
            originX += LayoutNode.parentX(n);
            originY += LayoutNode.parentY(n);
        }
        anchor = tag == null ? 0 : offset(pile, x, y);
        Selection.get().set(tag, anchor, anchor);
    }

    /**
     * A drag from pressed text selects from the press to the character under the finger; from
     * anywhere else it is left to scroll the page.
     */
    public boolean drag(int x, int y, int startY) {
        if (tag == null)
            return false;
        Selection.get().set(tag, anchor, offset(AppState.getCurrentPile(), x, y));
        AppState.getInstance().invalidate(2);
        return true;
    }

    /**
     * A release on the page: selection mode ends, and what is selected stays.
     */
    public void drop() {
        active = pressed = false;
    }

    /**
     * The finger is up: the selection no longer follows it.
     */
    public void release() {
        tag = null;
    }

    /**
     * A release not dropped on the page (a selection dragged into a fling, or off the page) ends
     * selection mode as a drop does once the page was pressed; before that it leaves it on.
     */
    public void cancel() {
        if (pressed)
            drop();
    }

    /**
     * The character of the tag at or before x on the line at y; wrapped text (32) keeps each
     * line's end in its run table.
     */
    private int offset(Pile pile, int x, int y) {
        char[] text = LayoutNode.getText(tag, pile).toCharArray();
        int font = LayoutNode.sizeForBytes(tag, pile);
        int start = 0;
        int end = text.length;
        int left = node.xs[index];
        if (tag[0] == 32) {
            short[] xs = node.getXRow(index, pile);
            int[] ys = node.getYRow(index, pile);
            short[] ends = (short[]) pile.textRuns.elementAt(LayoutNode.findFieldOffset(tag, Pile.TEXT_FIELDS, 2));
            int line = 0;
            while (line < xs.length - 1 && y - originY >= ys[line + 1])
                line++;
            start = line == 0 ? 0 : ends[line - 1];
            end = ends[line];
            left = xs[line];
        }
        int at = start;
        while (at < end && GestureRecorder.charsWidth(font, text, start, at + 1 - start) <= x - originX - left)
            at++;
        return at;
    }
}
