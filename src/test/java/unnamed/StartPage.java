/*
 * Builds the start page and writes it as bytes in the page file format. bytes() creates styles and
 * tags through Page, stores the form values in pile.source keyed by tag arrays, registers images
 * in two parallel vectors, and assembles the top-level blocks. It then serializes the content
 * text, every style slot, the images and, recursively through writeNode, the node tree. StartTest
 * compares the shipped resource with bytes(), so any change here fails that test until main writes
 * the file again.
 */
package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Builds the page that ships as src/main/resources/start.page and writes it in the page file
 * format that Pile.read reads. Run its main to write the file again after changing it.
 */
final class StartPage {
    /**
     * A relative path, resolved against the working directory, so main must run from the project
     * root.
     */
    static final String FILE = "src/main/resources/start.page";

    public static void main(String[] args) throws IOException {
        // Overwrites the whole file with the new bytes.
        FileOutputStream out = new FileOutputStream(FILE);
        out.write(bytes());
        out.close();
    }

    static byte[] bytes() throws IOException {
        Page page = new Page();
        Pile pile = page.pile;
        // Each style call returns an int that later tags, texts and blocks take as their style
        // argument.
        int boxed = page.style(0, 0xe8f0ff, 0, 34, 1, 0, 26, 0x3060c0, 0, 30, 1, 9, 37, 1, 0, 29, 0x3060c0, 0, 33, 1, 9, 36, 1, 0, 28, 0x3060c0, 0, 32, 1, 9,
                35, 1, 0, 27, 0x3060c0, 0, 31, 1, 9, 41, 4, 9, 39, 4, 9, 38, 4, 9, 40, 4, 9, 24, 6, 9);
        int heading = page.style(7, 17, 0);
        int field = page.style(42, 120, 9, 43, 20, 9);
        int button = page.style(42, 40, 9, 43, 20, 9);
        // Two separate arrays with the same bytes, so each box can carry its own entry in
        // pile.source; only checked gets a value.
        byte[] checked = Page.tag(4, -1);
        byte[] unchecked = Page.tag(4, -1);
        // children[4] builds a second field from the same bytes, but only this one, typed, gets
        // the text "typed text".
        byte[] typed = Page.tag(7, field, 1, 0, 0, 4, 'n', 'a', 'm', 'e');
        byte[] go = Page.tag(13, button, 0);
        pile.source.put(checked, "1".toCharArray());
        pile.source.put(typed, "typed text".toCharArray());
        pile.source.put(go, "Go".toCharArray());
        // imageUrls and imageData are parallel; the serializer pairs element i of each, so they
        // must always be added together.
        pile.imageUrls.addElement("start.png");
        pile.imageData.addElement(picture());
        // Painting: radios, a select box, a rule, and a picture not loaded on a tiled background.
        byte[] radioOn = Page.tag(5, -1);
        byte[] radioOff = Page.tag(5, -1);
        pile.source.put(radioOn, "1".toCharArray());
        byte[] select = Page.tag(9, field, 2, 0, 1, 's', 0, 5, 'S', 'm', 'a', 'l', 'l', 0, 1, 'l', 0, 5, 'L', 'a', 'r', 'g', 'e');
        pile.source.put(select, "l".toCharArray());
        pile.imageUrls.addElement("missing.png");
        // The missing picture has zero bytes of data, written as a length of 0.
        pile.imageData.addElement(new byte[0]);
        pile.imageUrls.addElement("tile.png");
        pile.imageData.addElement(tile());
        // Children must stay in this order, because the loops below patch elements 3 and 8 by
        // index.
        Object[] children = {
                Page.block(boxed, page.text("Start page", heading), Page.tag(2, -1),
                        page.text("This page ships with the program. Drag to scroll, tap the boxes to check them, and hold a finger still for the long press.", -1)),
                Page.block(-1, page.text("One line", -1), Page.tag(2, -1), page.text("and the next, after a line break.", -1)),
                Page.block(-1, page.text("Go to ", -1), Page.tag(14, -1, 0), page.text("a link", -1), Page.tag(15, -1), page.text(" in the text.", -1)),
                Page.block(-1, checked, page.text(" checked", -1), Page.tag(2, -1), unchecked, page.text(" not checked", -1)),
                Page.block(-1, typed, Page.tag(2, -1), Page.tag(7, field, 1, 0, 0, 4, 'n', 'a', 'm', 'e'), Page.tag(2, -1), go),
                Page.block(-1, Page.tag(3, -1, 0, 0, 0, 7, 'p', 'i', 'c', 't', 'u', 'r', 'e', 0), page.text(" a picture", -1)),
                Page.node(Page.tag(19, page.style(42, 100, 1)),
                        Page.node(Page.tag(20, -1), Page.node(Page.tag(21, -1, 1), page.text("one", -1)), Page.node(Page.tag(21, -1, 1), page.text("two", -1))),
                        Page.node(Page.tag(20, -1), Page.node(Page.tag(21, -1, 1), page.text("three", -1)), Page.node(Page.tag(21, -1, 1), page.text("four", -1)))),
                Page.block(-1, page.text("More text follows so that the page is taller than the screen and can be scrolled up and down. "
                        + "Every line of it wraps at the width of the phone's screen, and the scrollbar at the right edge shows where the view is.", -1)),
                Page.block(-1, radioOn, page.text(" one", -1), radioOff, page.text(" two", -1), Page.tag(2, -1), select),
                Page.block(-1, Page.tag(12, page.style(42, 100, 1, 43, 4, 9))),
                Page.block(page.style(51, 2, 0, 38, 4, 9, 40, 4, 9), Page.tag(3, -1, 0, 1, 0, 7, 'p', 'i', 'c', 't', 'u', 'r', 'e', 0),
                        page.text(" not loaded, on a tiled background", -1)),
                Page.block(-1, page.text("The end of the start page.", -1)) };
        // Row 3 is checked, text, break, unchecked…, so i * 3 gives children 0 and 3, the two
        // boxes, each sized 12 by 12.
        for (int i = 0; i < 2; i++) {
            LayoutNode row = (LayoutNode) children[3];
            row.widths[i * 3] = 12;
            row.heights[i * 3] = 12;
        }
        // Row 8 starts radioOn, text, radioOff, so indices 0 and 2 are the two radios.
        LayoutNode choices = (LayoutNode) children[8];
        for (int i = 0; i < 4; i += 2) {
            choices.widths[i] = 12;
            choices.heights[i] = 12;
        }
        // The new root reuses the tag bytes of the pile's existing root node.
        LayoutNode root = Page.node(pile.rootNode.tagBytes, children);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The order of these writes is the file format, and the reader must follow it step by
        // step.
        out.writeUTF(pile.content);
        out.writeInt(page.styles);
        // Every style writes all Styles.SLOTS slots, set or not, each as a slot byte, an int value
        // and a unit byte, so one style costs 4 + 6 × SLOTS bytes.
        for (int s = 0; s < page.styles; s++) {
            out.writeInt(Styles.SLOTS);
            for (int slot = 0; slot < Styles.SLOTS; slot++) {
                out.writeByte(slot);
                out.writeInt(pile.styles.get(s, slot));
                out.writeByte(pile.styles.unit(s, slot));
            }
        }
        // An image count, then for each image its url, its byte length and its bytes.
        out.writeInt(pile.imageData.size());
        for (int i = 0; i < pile.imageData.size(); i++) {
            byte[] data = (byte[]) pile.imageData.elementAt(i);
            out.writeUTF((String) pile.imageUrls.elementAt(i));
            out.writeInt(data.length);
            out.write(data);
        }
        writeNode(out, root, pile);
        return bytes.toByteArray();
    }

    /**
     * Writes a node as its tag length (short), tag bytes and child count. Each child follows
     * behind a boolean flag: nested nodes recurse, and leaf tags write their length, bytes, width,
     * height and pile.source value.
     */
    private static void writeNode(DataOutputStream out, LayoutNode node, Pile pile) throws IOException {
        out.writeShort(node.tagBytes.length);
        out.write(node.tagBytes);
        out.writeShort(node.childCount);
        for (int i = 0; i < node.childCount; i++) {
            // A child is either a LayoutNode or a byte[] tag; any other type would fail the cast
            // below.
            boolean isNode = node.children[i] instanceof LayoutNode;
            out.writeBoolean(isNode);
            if (isNode) {
                writeNode(out, (LayoutNode) node.children[i], pile);
            } else {
                byte[] tag = (byte[]) node.children[i];
                out.writeShort(tag.length);
                out.write(tag);
                out.writeInt(node.widths[i]);
                out.writeInt(node.heights[i]);
                char[] value = (char[]) pile.source.get(tag);
                // A tag with no value is written as "", the same as an empty value.
                out.writeUTF(value == null ? "" : new String(value));
            }
        }
    }

    /** An 8 by 8 tile: two light blue squares on white. */
    private static byte[] tile() throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 8, 8);
        g.setColor(new Color(0xdde6f8));
        // The top-left and bottom-right quarters, so tiles placed side by side form a checker
        // pattern of 4-pixel squares.
        g.fillRect(0, 0, 4, 4);
        g.fillRect(4, 4, 4, 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A 24 by 16 picture: a blue field with a white bar. */
    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(0x3060c0));
        g.fillRect(0, 0, 24, 16);
        g.setColor(Color.white);
        // The bar runs from x 4 to 20 and from y 6 to 10, centred in the 24 by 16 picture.
        g.fillRect(4, 6, 16, 4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
