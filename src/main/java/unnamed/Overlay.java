package unnamed;

/**
 * The layer the app shows over every screen; it takes touches first while open.
 */
public final class Overlay {
    public boolean handleTouch(int x, int y, int gesture) {
        return false;
    }
}
