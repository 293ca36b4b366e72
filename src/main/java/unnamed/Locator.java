package unnamed;

/**
 * Finds the element of a laid-out page under a point.
 */
public final class Locator {
    public Object hitTest(LayoutNode root, long mask, int[] rect, LayoutNode[] node, int[] index, int limit) {
        return null;
    }
}
