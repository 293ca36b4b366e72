package unnamed;

/**
 * Finds the element of a laid-out page under a point.
 */
public final class Locator {
    private final Pile pile;

    public Locator(Pile pile) {
        this.pile = pile;
    }
    /**
     * Finds the last element, in paint order, whose box meets rect ({x, y, width, height} in page
     * coordinates) and whose tag kind k has bit k set in mask. Text between a link's start (14)
     * and end (15) counts as the link. Fills node[0] and index[0] with where the element is and
     * returns its tag, or returns null with both left as they were. Search stops after limit hits.
     */
    public Object hitTest(LayoutNode root, long mask, int[] rect, LayoutNode[] node, int[] index, int limit) {
        Object[] hit = new Object[3];
        find(root, 0, 0, mask, rect, hit, new int[] { -1, limit });
        if (hit[0] == null)
            return null;
        node[0] = (LayoutNode) hit[1];
        index[0] = ((Integer) hit[2]).intValue();
        return hit[0];
    }

    /**
     * state[0] is the index of the open link in this node, state[1] the hits still wanted.
     */
    private void find(LayoutNode node, int x, int y, long mask, int[] rect, Object[] hit, int[] state) {
        int link = -1;
        for (int i = 0; i < node.childCount && state[1] > 0; i++) {
            byte[] tag = Pile.childTag(node, i);
            if (tag[0] == 14) {
                link = i;
                continue;
            }
            if (tag[0] == 15) {
                link = -1;
                continue;
            }
            int cx = x + node.xs[i];
            int cy = y + node.ys[i];
            if (node.children[i] instanceof LayoutNode) {
                find((LayoutNode) node.children[i], cx, cy, mask, rect, hit, state);
                continue;
            }
            int kind = link >= 0 ? 14 : tag[0];
            if (kind < 0 || kind > 63 || (mask >> kind & 1) == 0 || !meets(node, i, x, y, rect))
                continue;
            hit[0] = link >= 0 ? node.children[link] : tag;
            hit[1] = node;
            hit[2] = new Integer(link >= 0 ? link : i);
            state[1]--;
        }
    }

    /**
     * Whether child i of a node at x, y meets rect, line by line for wrapped text.
     */
    private boolean meets(LayoutNode node, int i, int x, int y, int[] rect) {
        if (Pile.childTag(node, i)[0] != 32)
            return Geometry.intersects(x + node.xs[i], y + node.ys[i], node.widths[i], node.heights[i], rect[0], rect[1], rect[2], rect[3]);
        short[] xs = node.getXRow(i, pile);
        int[] ys = node.getYRow(i, pile);
        short[] widths = node.getWidthRow(i, pile);
        int[] heights = node.getHeightRow(i, pile);
        for (int line = 0; xs != null && line < xs.length; line++)
            if (Geometry.intersects(x + xs[line], y + ys[line], widths[line], heights[line], rect[0], rect[1], rect[2], rect[3]))
                return true;
        return false;
    }
}
