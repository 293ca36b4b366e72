package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One page: its text, its tree of tags, its styles and pictures, the layout work tables, and the
 * view on it (position on screen, scroll, zoom and selection).
 *
 * A tag is a byte array: byte 0 is its kind, bytes 1-2 the length of its attribute block, then
 * the attributes (an id byte and a payload sized by ATTRIBUTE_TYPES), then the fixed fields that
 * the *_FIELDS tables describe (4 int, 2 short, 1 byte, 5 string of a 2-byte length and UTF-8).
 */
public final class Pile {
    /** Payload kind of each attribute id; attribute 0 is the style index. */
    public static byte[] ATTRIBUTE_TYPES = { 2 };
    /** Tag 25: field 1 is 1 for a hidden block. */
    public static byte[] BLOCK_FIELDS = { 0, 1 };
    /** Tag 13: field 0 is the button type. */
    public static byte[] BUTTON_FIELDS = { 1 };
    /** Tag 21: field 0 is a column span, or with the high bit set a row span in its low 7 bits. */
    public static byte[] CELL_FIELDS = { 1 };
    /** Tag 6: fields 0 and 1 choose the button picture, field 2 is the label. */
    public static byte[] FILE_FIELDS = { 1, 1, 5 };
    /** Tag 3: picture index, alt text, image flags. */
    public static byte[] IMAGE_FIELDS = { 2, 5, 1 };
    /** Tag 7: field 1 is 1 for a single line or 2 for wrapped, field 2 is 3 for a password, field 3 the placeholder. */
    public static byte[] INPUT_FIELDS = { 0, 1, 1, 5 };
    /** Tag 14: field 3 is the link value. */
    public static byte[] LINK_FIELDS = { 0, 0, 0, 1 };
    /** Tag 17: picture index, alt text, image flags. */
    public static byte[] OBJECT_FIELDS = { 2, 5, 1 };
    /** Tags 0 and 32: text offset, text length, index of the run table. */
    public static byte[] TEXT_FIELDS = { 4, 2, 2 };

    public String content = "";
    public LayoutNode rootNode = new LayoutNode();
    public Styles styles = new Styles();
    public Hashtable source = new Hashtable();
    public Forms forms = new Forms(this);
    public Locator layout = new Locator(this);
    public Dialog overlay;

    /** Font code of text without a style size: the plain medium font. */
    public byte defaultFontSize = 0;
    public int screenWidth;
    /**
     * Bits: 1 a header's page row is shown, 4 expanded (hasFlag(2)), 8 keeps sideways swipes
     * (hasFlag(3)), 32 pictures loading.
     */
    public int flags;
    public short docWidth;
    public int docHeight;

    public Vector imageData = new Vector();
    public Vector imageUrls = new Vector();
    public Vector photos;
    public Vector shortRows = new Vector();
    public Vector intRows = new Vector();
    public Vector textRuns = new Vector();
    public Vector lineBreaks = new Vector();
    public Vector pendingSegments = new Vector();
    public int[] measureResult = new int[4];
    public byte linkState;

    public short top;
    public short width;
    public short height;
    public int viewWidth;
    public int viewHeight;
    public int contentWidth;
    public int contentHeight;
    public int scrollX;
    public int scrollY;
    public short tapX;
    public int tapY;

    public LayoutNode selectedNode;
    public int selectedIndex = -1;
    public int selectionVersion;

    public int zoomFactor = 256;
    public int originX;
    public int originY;
    public LayoutNode currentElement;
    /** Fast mode skips the styled backgrounds of leaf elements and tiles pictures instead of scaling them. */
    public boolean fastMode;
    /** Pictures marked hidden while blocked (image flag 4) are not drawn in night mode. */
    public boolean imageBlocked;

    public Vector pages;
    public int pageMode;
    /** The page, one view high, that a paged view shows (Table.syncScroll keeps it). */
    public int currentPage;
    public int touched;
    public Vector items = new Vector();

    /**
     * An empty page whose root is a visible block.
     */
    public Pile() {
        rootNode.tagBytes = new byte[] { 25, 0, 0, 0 };
    }

    /**
     * Reads a page file: the text, the styles (slot, value and unit triples), the pictures (address
     * and encoded data, empty while not loaded), then the tree. A node is its tag and its
     * children, each marked as node (true) or leaf; a leaf is its tag, its width and height (4095
     * and 1048575 when the layout sizes it) and its form value.
     */
    public static Pile read(InputStream in) throws IOException {
        DataInputStream input = new DataInputStream(in);
        Pile pile = new Pile();
        pile.content = input.readUTF();
        for (int n = input.readInt(); n > 0; n--) {
            int style = pile.styles.add();
            for (int slots = input.readInt(); slots > 0; slots--)
                pile.styles.set(style, input.readByte(), input.readInt(), input.readByte());
        }
        for (int n = input.readInt(); n > 0; n--) {
            pile.imageUrls.addElement(input.readUTF());
            byte[] data = new byte[input.readInt()];
            input.readFully(data);
            pile.imageData.addElement(data.length == 0 ? null : data);
        }
        pile.rootNode = readNode(input, pile);
        pile.rootNode.invalidate();
        return pile;
    }

    private static byte[] readTag(DataInputStream input) throws IOException {
        byte[] tag = new byte[input.readShort()];
        input.readFully(tag);
        return tag;
    }

    private static LayoutNode readNode(DataInputStream input, Pile pile) throws IOException {
        LayoutNode node = new LayoutNode();
        node.tagBytes = readTag(input);
        int count = input.readShort();
        slots(node, count);
        for (int i = 0; i < count; i++) {
            if (input.readBoolean()) {
                LayoutNode child = readNode(input, pile);
                child.parent = node;
                node.children[i] = child;
            } else {
                byte[] tag = readTag(input);
                node.children[i] = tag;
                node.widths[i] = (short) input.readInt();
                node.heights[i] = input.readInt();
                String value = input.readUTF();
                if (value.length() > 0)
                    pile.source.put(tag, value.toCharArray());
            }
        }
        node.childCount = (short) count;
        return node;
    }

    /**
     * Gives a node room for exactly count children, each slot not yet placed.
     */
    static void slots(LayoutNode node, int count) {
        node.children = new Object[count];
        node.xs = new short[count];
        node.ys = new int[count];
        node.widths = new short[count];
        node.heights = new int[count];
        ArrayUtil.fill(node.xs, (short) 4095);
        ArrayUtil.fill(node.ys, 1048575);
    }

    public static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    public static int readInt(byte[] data, int offset) {
        return (readShort(data, offset) << 16) | readShort(data, offset + 2);
    }

    public static void writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static void writeInt(byte[] data, int offset, int value) {
        writeShort(data, offset, (short) (value >> 16));
        writeShort(data, offset + 2, (short) value);
    }

    /**
     * The tag of child index: a nested node's own tag, or the leaf itself.
     */
    public static byte[] childTag(LayoutNode node, int index) {
        Object child = node.children[index];
        return child instanceof LayoutNode ? ((LayoutNode) child).tagBytes : (byte[]) child;
    }

    public static boolean isTextTag(byte tag) {
        return tag == 0 || tag == 32;
    }

    public static boolean isImageTag(byte tag) {
        return tag == 3 || tag == 17;
    }

    /**
     * Link start and end (14, 15) only mark where a link runs and take no space.
     */
    public static boolean isRenderable(byte tag) {
        return tag != 14 && tag != 15;
    }

    /**
     * A line break (2) draws nothing; neither do the link marks.
     */
    public static boolean isPaintable(byte tag) {
        return tag != 2 && isRenderable(tag);
    }

    /**
     * Checkboxes, radios (4, 5) and list marks (31) keep the size the page gives them.
     */
    public static boolean isFixedLayout(byte tag) {
        return tag == 4 || tag == 5 || tag == 31;
    }

    /**
     * Image field 2: bit 1 sized by the page, bit 2 loaded, bit 4 hidden while pictures are blocked.
     */
    public static int imageFlags(byte[] tag) {
        return LayoutNode.findFieldOffset(tag, tag[0] == 3 ? IMAGE_FIELDS : OBJECT_FIELDS, 2);
    }

    public static void markLoaded(byte[] tag) {
        LayoutNode.writeFieldValue(tag, tag[0] == 3 ? IMAGE_FIELDS : OBJECT_FIELDS, 2, imageFlags(tag) | 2);
    }

    public static int[] positionOf(LayoutNode parent, LayoutNode node) {
        int index = parent.indexOfChild(node);
        return new int[] { parent.xs[index], parent.ys[index] };
    }

    public String text() {
        return content;
    }

    /**
     * Zoomed out (zoomFactor, in 256ths, below 256): the page is drawn smaller than laid out, its
     * text as bars.
     */
    public boolean isZoomed() {
        return zoomFactor < 256;
    }

    /**
     * A page length at the zoom; the zoom is the same across, down and for text.
     */
    public int scale(int value) {
        return value * zoomFactor >> 8;
    }

    public int scaleX(int value) {
        return scale(value);
    }

    public int scaleText(int value) {
        return scale(value);
    }

    /**
     * Screen pixels in page units: a paged view shows the page at zoomFactor (8.8 fixed point).
     */
    public int scaleToPage(int value) {
        return isPaged() ? (value << 8) / zoomFactor : value;
    }

    public int scaleFromPage(int value) {
        return isPaged() ? value * zoomFactor >> 8 : value;
    }

    /**
     * The element that a zoomed view shows whole: its root.
     */
    public void setCurrentElement(LayoutNode node) {
        currentElement = node;
    }

    public boolean isFastMode() {
        return fastMode;
    }

    public boolean isImageBlocked() {
        return imageBlocked;
    }

    /**
     * A page zoomed out below full size is viewed in pages: it moves in page units.
     */
    public boolean isPaged() {
        return zoomFactor < 256;
    }

    /**
     * The page still moves on from a fling.
     */
    public boolean isDragging() {
        return Table.scrolling != 0;
    }

    /**
     * The page scrolls as one with the header's rows above it (Table.scrollOffset).
     */
    public boolean isExpanded() {
        return hasFlag(2);
    }

    /**
     * The page is one of several open views.
     */
    public boolean isStacked() {
        return AppState.getInstance().views.size() > 1;
    }

    public boolean hasFlag(int bit) {
        return (flags >> bit & 1) != 0;
    }

    /**
     * The page is wider than its view.
     */
    public boolean hasHorizontalScroll() {
        return contentWidth > scaleToPage(viewWidth);
    }

    /**
     * The text tag (0 or 32) at a point of the page, with where it lies in node[0] and index[0];
     * null, leaving both as they were, when there is none.
     */
    public byte[] textAt(int x, int y, LayoutNode[] node, int[] index) {
        return (byte[]) layout.hitTest(rootNode, 1L | 1L << 32, new int[] { x, y, 1, 1 }, node, index, 1);
    }

    public boolean hasOverlay() {
        return overlay != null;
    }

    /**
     * Does what the selected element's tag means; returns the screen parts to paint again: 2 the
     * page when a value changed, else 0.
     */
    public int activate() {
        if (selectedNode == null || selectedIndex < 0)
            return 0;
        byte[] tag = childTag(selectedNode, selectedIndex);
        switch (tag[0]) {
        case 4: // A checkbox toggles its value.
            source.put(tag, new char[] { Blob.value(source, tag)[0] == '1' ? '0' : '1' });
            return 2;
        case 5: // A radio becomes the checked one of the radios beside it in its node.
            for (int i = 0; i < selectedNode.childCount; i++)
                if (childTag(selectedNode, i)[0] == 5)
                    source.put(childTag(selectedNode, i), new char[] { i == selectedIndex ? '1' : '0' });
            return 2;
        case 14: // A followed link shows as visited (link value 1).
            LayoutNode.writeFieldValue(tag, LINK_FIELDS, 3, 1);
            return 2;
        }
        // Inputs, selects, buttons, file fields and objects open screens this core lacks: they
        // only take the selection.
        return 0;
    }

    /**
     * Key of the selected element when it lies at the page's top level: "1:" and its index there,
     * where items holds what it stands for.
     */
    public byte[] getSelectedKey() {
        return selectedNode != rootNode ? null : ("1:" + selectedIndex).getBytes();
    }

    /**
     * Moves the view by dx, dy in page units within the page; true when it moved.
     */
    public boolean scrollBy(int dx, int dy) {
        int x = scrollX, y = scrollY;
        scrollTo(x + dx, y + dy);
        clampScroll();
        return x != scrollX || y != scrollY;
    }

    /**
     * Moves the view by whole views: -1 back, 1 on.
     */
    public boolean scrollStep(int dx, int dy) {
        return scrollBy(dx * scaleToPage(viewWidth), dy * scaleToPage(viewHeight));
    }

    public void scrollTo(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    /**
     * Keeps the view inside the page.
     */
    public void clampScroll() {
        scrollX = Math.max(0, Math.min(scrollX, contentWidth - scaleToPage(viewWidth)));
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - scaleToPage(viewHeight)));
    }

    /**
     * The page column and row under a point of the view.
     */
    public int columnAt(int x) {
        return scrollX + scaleToPage(x);
    }

    public int rowAt(int y) {
        return scrollY + scaleToPage(y);
    }

    /**
     * Where a page, one view high, begins in screen pixels.
     */
    public int offsetOf(int page) {
        return scaleFromPage(page * scaleToPage(viewHeight));
    }
}
