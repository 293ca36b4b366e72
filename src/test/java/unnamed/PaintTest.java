/*
 * Paints the running Table into an offscreen MIDP Image and reads its pixels. It checks text and
 * link colours, checkboxes, input fields, scaled and missing pictures, block borders and
 * backgrounds, background tiling and the selection highlight. Each test builds a page with Page
 * and shows it, then calls paint() to draw the whole table and copy its RGB values into pixels.
 * box() turns a child's parent-relative position into screen coordinates by adding each ancestor's
 * offset, which holds only while the page is unscrolled at the top. The selection is global and
 * reached through Selection.get(), so @After clears it for the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class PaintTest {
    private Table table;
    private int[] pixels;

    @After
    public void clear() {
        // This clears the selection so a range set by one test is not drawn by the next.
        Selection.get().set(null, 0, 0);
    }

    @Test
    public void pageShowsTextLinkControlsPictureAndStyledBlock() throws Exception {
        table = Emulator.start();
        Page page = new Page();
        // Triples of slot, value and unit. The asserts below read 0xffe0a0 as the fill and
        // 0x008000 as the 2-pixel top and left border colour.
        int framed = page.style(0, 0xffe0a0, 0, 34, 1, 0, 26, 0x008000, 0, 30, 2, 9, 37, 1, 0, 29, 0x008000, 0, 33, 2, 9, 43, 40, 9);
        int field = page.style(42, 120, 9, 43, 20, 9);
        // Tags 14 and 15 bracket "link". The asserts show that text drawn in colours[142], while
        // the plain text has none of that colour.
        LayoutNode words = Page.block(framed, page.text("plain", -1), Page.tag(14, -1, -1), page.text("link", -1), Page.tag(15, -1));
        byte[] checked = Page.tag(4, -1);
        LayoutNode boxes = Page.block(-1, checked, Page.tag(4, -1));
        byte[] typed = Page.tag(7, field, 1, 0, 0, 4, 'n', 'a', 'm', 'e');
        // Both inputs are built from the same bytes. Only typed gets a value in source, so the
        // other shows its placeholder.
        LayoutNode inputs = Page.block(-1, typed, Page.tag(2, -1), Page.tag(7, field, 1, 0, 0, 4, 'n', 'a', 'm', 'e'));
        LayoutNode picture = Page.block(-1, Page.tag(3, page.style(42, 20, 9, 43, 20, 9), 0, 0, 0, 0, 0));
        // Only these two tags get source values, "1" for the first checkbox and "typed" for the
        // first input.
        page.pile.source.put(checked, "1".toCharArray());
        page.pile.source.put(typed, "typed".toCharArray());
        // imageUrls and imageData are parallel lists. This picture is the pile's first image, 10
        // by 10 pixels.
        page.pile.imageUrls.addElement("red.png");
        page.pile.imageData.addElement(png(10, 10));
        for (int i = 0; i < 2; i++)
            boxes.widths[i] = (short) (boxes.heights[i] = 12);
        page.show(table, words, boxes, inputs, picture);
        paint();

        // Plain text in the text colour, the link in the link colour.
        assertTrue(count(box(words, 0), Options.colors[141]) > 0);
        assertEquals(0, count(box(words, 0), Options.colors[142]));
        assertTrue(count(box(words, 2), Options.colors[142]) > 0);
        // The checked and the unchecked box differ.
        assertNotEquals(count(box(boxes, 0), 0xffffff), count(box(boxes, 1), 0xffffff));
        // One input shows its value, the other its placeholder, both framed.
        int[] value = box(inputs, 0);
        int[] hint = box(inputs, 2);
        assertTrue(count(value, Options.colors[146]) > 0);
        assertEquals(0, count(value, Options.colors[367]));
        assertTrue(count(hint, Options.colors[367]) > 0);
        // The placeholder input's top-left pixel is in colours[148], the frame colour.
        assertEquals(Options.colors[148], at(hint[0], hint[1]));
        // The 10 by 10 picture fills its 20 by 20 box, scaled.
        assertEquals(200, count(box(picture, 0), 0xff0000));
        assertEquals(200, count(box(picture, 0), 0x0000ff));
        // The block's background fills it inside its top and left borders, 2 pixels each.
        int[] block = box(page.pile.rootNode, 0);
        // One pixel in from the left at height 20, and one pixel down at x 50, both fall inside
        // the 2-pixel borders. At 2, 2 the fill starts, and the bottom-right pixel is fill as
        // well.
        assertEquals(0x008000, at(block[0] + 1, block[1] + 20));
        assertEquals(0x008000, at(block[0] + 50, block[1] + 1));
        assertEquals(0xffe0a0, at(block[0] + 2, block[1] + 2));
        assertEquals(0xffe0a0, at(block[0] + block[2] - 1, block[1] + block[3] - 1));
    }

    @Test
    public void selectedRangeIsDrawnOverItsBoxOnEachLineItTouches() throws Exception {
        table = Emulator.start();
        Page page = new Page();
        byte[] text = page.text("abcdefgh", -1);
        byte[] wrapped = page.text("one two three four five six seven eight nine ten eleven twelve", -1);
        LayoutNode single = Page.block(-1, text);
        LayoutNode lines = Page.block(-1, wrapped);
        Pile pile = page.show(table, single, lines);
        int high = 12967415;
        char[] chars = "abcdefgh".toCharArray();
        // The asserts treat this as covering characters 2 to 5. Nothing is highlighted over the
        // first two or from the sixth on, and the middle three show both high and 2768725.
        Selection.get().set(text, 5, 2);
        paint();
        int[] b = box(single, 0);
        int before = GestureRecorder.charsWidth(0, chars, 0, 2);
        int inside = GestureRecorder.charsWidth(0, chars, 2, 3);
        assertEquals(0, count(b[0], b[1], before, b[3], high));
        assertTrue(count(b[0] + before, b[1], inside, b[3], high) > 0);
        assertTrue(count(b[0] + before, b[1], inside, b[3], 2768725) > 0);
        assertEquals(0, count(b[0] + before + inside, b[1], b[2], b[3], high));

        // Across a line end: the first line from the range start to its end, the next from its
        // start to the range end.
        short[] ends = (short[]) pile.textRuns.elementAt(LayoutNode.findFieldOffset(wrapped, Pile.TEXT_FIELDS, 2));
        Selection.get().set(wrapped, ends[0] - 3, ends[0] + 2);
        paint();
        // substring(8) drops "abcdefgh", the 8 characters of the first text, so chars begins at
        // the wrapped text's start.
        chars = pile.text().substring(8).toCharArray();
        int[] at = box(pile.rootNode, 1);
        int[] ys = lines.getYRow(0, pile);
        int height = lines.getHeightRow(0, pile)[0];
        int start = lines.getXRow(0, pile)[0] + GestureRecorder.charsWidth(0, chars, 0, ends[0] - 3);
        assertEquals(0, count(at[0], at[1] + ys[0], start, height, high));
        assertTrue(count(at[0] + start, at[1] + ys[0], 200, height, high) > 0);
        int end = lines.getXRow(0, pile)[1] + GestureRecorder.charsWidth(0, chars, ends[0], 2);
        assertTrue(count(at[0], at[1] + ys[1], end, height, high) > 0);
        assertEquals(0, count(at[0] + end, at[1] + ys[1], 200, height, high));
    }

    @Test
    public void pictureNotLoadedShowsFrameStatusIconAndAltText() throws Exception {
        table = Emulator.start();
        Page page = new Page();
        // The picture tag carries the alt bytes 'a', 'l', 't' after the length 3. A null entry in
        // imageData leaves the picture unloaded.
        LayoutNode block = Page.block(-1, Page.tag(3, -1, 0, 0, 0, 3, 'a', 'l', 't', 0));
        page.pile.imageUrls.addElement("missing.png");
        page.pile.imageData.addElement(null);
        page.show(table, block);
        paint();
        int[] b = box(block, 0);
        Image icon = Options.image(20);
        int[] corner = new int[1];
        icon.getRGB(corner, 0, 1, 0, 0, 1, 1);
        // The frame's far corner is sampled at x + width and y + height, one pixel past the box.
        assertEquals(Options.colors[299], at(b[0], b[1]));
        assertEquals(Options.colors[299], at(b[0] + b[2], b[1] + b[3]));
        // The icon's top-left pixel appears at 1, 1, just inside the frame. The alt text in
        // colours[300] lies to the icon's right.
        assertEquals(corner[0] & 0xffffff, at(b[0] + 1, b[1] + 1));
        assertTrue(count(b[0] + 2 + icon.getWidth(), b[1] + 1, b[2] - 3, b[3] - 2, Options.colors[300]) > 0);
    }

    @Test
    public void backgroundPictureIsPlacedAndTiledByItsStyle() throws Exception {
        table = Emulator.start();
        Page page = new Page();
        // Slot 43 makes the block 40 pixels tall. The tile is 4 by 4: red in rows 0–1, blue in
        // rows 2–3.
        int style = page.style(51, 0, 0, 50, 21, 0, 43, 40, 9);
        page.pile.imageUrls.addElement("tile.png");
        page.pile.imageData.addElement(png(4, 4));
        LayoutNode block = Page.block(style);
        Pile pile = page.show(table, block);
        int[] b = box(pile.rootNode, 0);
        // Two pixels in from the block's right edge, where the repeated tile's red top row should
        // still reach.
        int right = b[0] + b[2] - 2;
        // Slot 50 = 21 repeats across only.
        paint();
        assertEquals(0xff0000, at(b[0] + 1, b[1] + 1));
        assertEquals(0xff0000, at(right, b[1] + 1));
        // Five pixels down lies in a second row of tiles, still white, so nothing repeated
        // downward.
        assertEquals(0xffffff, at(b[0] + 1, b[1] + 5));
        // No repeat (23), placed at the centre (keyword 8): one tile in the middle.
        pile.styles.set(style, 50, 23, 0);
        pile.styles.set(style, 48, 8, 16);
        paint();
        assertEquals(0xffffff, at(b[0] + 1, b[1] + 1));
        assertEquals(0xff0000, at(b[0] + b[2] / 2, b[1] + 1));
        // Unset (-1) repeats both ways from the start.
        pile.styles.set(style, 50, -1, 0);
        pile.styles.set(style, 48, -1, 0);
        paint();
        // With a height of 40, offset 36 = 9 × 4 is the top row of the tenth tile down, which is
        // red at both ends.
        assertEquals(0xff0000, at(b[0] + 1, b[1] + b[3] - 4));
        assertEquals(0xff0000, at(right, b[1] + b[3] - 4));
    }

    /** PNG data of a picture of w by h pixels, red in its top half and blue below. */
    private static byte[] png(int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < w * h; i++)
            image.setRGB(i % w, i / w, i / w < h / 2 ? 0xff0000 : 0x0000ff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void paint() {
        Image image = Image.createImage(table.getWidth(), table.getHeight());
        table.paint(image.getGraphics());
        // Row-major, so the pixel at x, y is at y * width + x. at() masks off the alpha byte to
        // compare plain RGB.
        pixels = new int[table.getWidth() * table.getHeight()];
        image.getRGB(pixels, 0, table.getWidth(), 0, 0, table.getWidth(), table.getHeight());
    }

    /** Box of child i of node on the screen, the page being at the top and not scrolled. */
    private static int[] box(LayoutNode node, int i) {
        int x = node.xs[i];
        int y = node.ys[i];
        for (LayoutNode n = node; n.parent != null; n = n.parent) {
            // Each step adds the offset that the parent stores for this node, found with
            // indexOfChild, up to the root.
            x += n.parent.xs[n.parent.indexOfChild(n)];
            y += n.parent.ys[n.parent.indexOfChild(n)];
        }
        return new int[] { x, y, node.widths[i], node.heights[i] };
    }

    private int at(int x, int y) {
        return pixels[y * table.getWidth() + x] & 0xffffff;
    }

    private int count(int[] box, int color) {
        return count(box[0], box[1], box[2], box[3], color);
    }

    /** Pixels of the colour in the box, as far as it lies on the screen. */
    private int count(int left, int top, int width, int height, int color) {
        int n = 0;
        // Both ranges are clamped to the screen, so a box partly off-screen counts only its
        // visible pixels and never indexes outside pixels.
        for (int y = Math.max(0, top); y < Math.min(top + height, table.getHeight()); y++)
            for (int x = Math.max(0, left); x < Math.min(left + width, table.getWidth()); x++)
                if (at(x, y) == color)
                    n++;
        return n;
    }
}
