package unnamed;

import java.util.Vector;

/**
 * A titled list of items shown over the screen; touches choose an item while it is visible.
 */
public final class Menu {
    public String title;
    public Vector items = new Vector();
    public int visible;

    public Menu(String title) {
        this.title = title;
    }

    public void append(String label, Object action) {
        items.addElement(label);
    }

    public void handleTouch(int x, int y, int gesture) {
    }
}
