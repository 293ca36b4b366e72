package unnamed;

import java.util.Vector;

/**
 * A titled list of items shown over the screen; touches choose an item while it is visible.
 */
public final class Menu {
    public String title;
    public Vector items = new Vector();
    public int visible;
    /** Where the items show, a row each from top down; the title row sits above them. */
    public int left;
    public int top;
    public int width;
    public int rowHeight;
    /** The item under the finger, -1 for none. */
    public int focus = -1;

    public Menu(String title) {
        this.title = title;
    }

    public void append(String label, Object action) {
        items.addElement(label);
    }

    /**
     * Marks the item under the finger; a release chooses it, or dismisses the menu off its items,
     * and closes the menu.
     */
    public void handleTouch(int x, int y, int gesture) {
        focus = Geometry.contains(x, y, left, top, width, rowHeight * items.size()) ? (y - top) / rowHeight : -1;
        if (gesture == 2) {
            visible = 0;
            AppState.getInstance().table.choose(this, focus);
        }
        AppState.getInstance().invalidate(8);
    }
}
