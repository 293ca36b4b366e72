package unnamed;

/**
 * The layer the app shows over every screen: the tab held down, from a press on the tab bar to
 * the release. It takes touches first while open.
 */
public final class Overlay {
    /** The tab held down, -1 while closed. */
    public int tab = -1;

    public boolean handleTouch(int x, int y, int gesture) {
        boolean open = tab >= 0;
        if (gesture == 0 && y > AppState.tabBarRange[0] && y < AppState.tabBarRange[1])
            tab = Table.tabAt(x);
        else if (gesture == 2)
            tab = -1;
        if (open || tab >= 0)
            AppState.getInstance().invalidate(8);
        return open || tab >= 0;
    }
}
