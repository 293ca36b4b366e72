package unnamed;

/**
 * Builds a page in the tag format for tests, and shows it as the program's active view.
 */
final class Page {
    final Pile pile = new Pile();
    int styles;

    /** A tag of a kind, with a style index attribute unless style is -1, then its field bytes. */
    static byte[] tag(int kind, int style, int... fields) {
        int attributes = style < 0 ? 0 : 3;
        byte[] tag = new byte[3 + attributes + fields.length];
        tag[0] = (byte) kind;
        tag[2] = (byte) attributes;
        if (style >= 0)
            tag[5] = (byte) style;
        for (int i = 0; i < fields.length; i++)
            tag[3 + attributes + i] = (byte) fields[i];
        return tag;
    }

    /** A style: triples of slot, value and unit (9 pixels, 1 percent, 16 keyword). */
    int style(int... triples) {
        int index = pile.styles.add();
        styles++;
        for (int i = 0; i < triples.length; i += 3)
            pile.styles.set(index, triples[i], triples[i + 1], triples[i + 2]);
        return index;
    }

    /** A text tag (kind 0) for the given words, appended to the page text. */
    byte[] text(String words, int style) {
        int offset = pile.content.length();
        pile.content += words;
        int n = words.length();
        return tag(0, style, offset >> 24, offset >> 16, offset >> 8, offset, n >> 8, n, 0xff, 0xff);
    }

    /** A node of a tag holding LayoutNode and tag children. */
    static LayoutNode node(byte[] tag, Object... children) {
        LayoutNode node = new LayoutNode();
        node.tagBytes = tag;
        for (int i = 0; i < children.length; i++) {
            node.children[i] = children[i];
            if (children[i] instanceof LayoutNode)
                ((LayoutNode) children[i]).parent = node;
        }
        node.childCount = (short) children.length;
        return node;
    }

    /** A visible block (kind 25). */
    static LayoutNode block(int style, Object... children) {
        return node(tag(25, style, 0), children);
    }

    /** Makes these the page's children, shows the page and lays it out. */
    Pile show(Table table, Object... children) {
        pile.rootNode = node(pile.rootNode.tagBytes, children);
        return show(table, pile);
    }

    /** Shows a page as the only view and lays it out. */
    static Pile show(Table table, Pile pile) {
        AppState app = AppState.getInstance();
        app.views.removeAllElements();
        app.views.addElement(pile);
        app.currentView = 0;
        table.place(pile);
        table.relayout();
        return pile;
    }
}
