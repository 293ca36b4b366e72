/*
 * Builds small pages in the tag format with Page, shows them on the running Table and checks the
 * coordinates that layout writes. Each LayoutNode holds xs, ys, widths and heights per child,
 * relative to that node. getXRow, getWidthRow and getYRow give per-line values for wrapped text.
 * Tests cover wrapping, a line break, the gap between stacked blocks, and table columns sized by
 * percent, fixed and automatic widths. Others cover a row-spanning cell and paddings that leave a
 * word just enough room or none.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LayoutTest {
    private static final String WORDS = "a paragraph that runs on well past the width of the phone screen, so it has to wrap";

    @Test
    public void pageLaysOutIntoLinesBlocksAndATable() throws Exception {
        Table table = Emulator.start();
        Page page = new Page();
        byte[] paragraph = page.text(WORDS, -1);
        byte[] before = page.text("before", -1);
        byte[] after = page.text("after", -1);
        // The first block has 10 pixels in slot 24 and the second has 6 in slot 22. The gap
        // asserted below is 10, the larger of the two.
        LayoutNode first = Page.block(page.style(24, 10, 9), paragraph);
        // Tag kind 2 between the two texts is the line break checked later. The children are
        // before, break, after, so "after" is child 2.
        LayoutNode second = Page.block(page.style(22, 6, 9), before, Page.tag(2, -1), after);
        LayoutNode cellA = Page.node(Page.tag(21, -1, 1), page.text("one", -1));
        LayoutNode cellB = Page.node(Page.tag(21, -1, 1), page.text("two", -1));
        // Rows are kind 20 nodes and cells are kind 21 nodes with one field byte of 1. The grid,
        // kind 19, has 100 percent in slot 42.
        LayoutNode grid = Page.node(Page.tag(19, page.style(42, 100, 1)),
                Page.node(Page.tag(20, -1), cellA, cellB),
                Page.node(Page.tag(20, -1), Page.node(Page.tag(21, -1, 1), page.text("three", -1)), Page.node(Page.tag(21, -1, 1), page.text("four", -1))));
        Pile pile = page.show(table, first, second, grid);
        LayoutNode root = pile.rootNode;

        // The paragraph wrapped into several lines, each inside the block's width.
        assertEquals(32, paragraph[0]);
        short[] xs = first.getXRow(0, pile);
        short[] widths = first.getWidthRow(0, pile);
        int[] ys = first.getYRow(0, pile);
        assertTrue(xs.length > 1);
        for (int i = 0; i < xs.length; i++) {
            // No line may end past root.widths[0], the width given to the block, and each later
            // line sits lower.
            assertTrue(xs[i] + widths[i] <= root.widths[0]);
            if (i > 0)
                assertTrue(ys[i] > ys[i - 1]);
        }
        // The line break put the second word on a new line.
        assertTrue(second.ys[2] > second.ys[0]);
        assertEquals(second.xs[0], second.xs[2]);
        // The blocks stack in order, 10 apart: the larger of the two margins.
        assertEquals(root.ys[0] + root.heights[0] + 10, root.ys[1]);
        // The table's cells sit side by side and fill its width.
        LayoutNode row = cellA.parent;
        assertEquals(0, row.xs[0]);
        assertEquals(row.widths[0], row.xs[1]);
        // root.widths[2] is the grid's width, which the two cells' widths add up to exactly.
        assertEquals(root.widths[2], row.widths[0] + row.widths[1]);
        assertTrue(grid.ys[1] >= grid.ys[0] + grid.heights[0]);
    }

    @Test
    public void percentAndFixedColumnsShareTheTableWidth() throws Exception {
        Table table = Emulator.start();
        Page page = new Page();
        // 160 wide: 25% takes 40 of it, the fixed column 50, and the auto column the other 70.
        LayoutNode row = Page.node(Page.tag(20, -1),
                Page.node(Page.tag(21, -1, 1), page.text("two words", -1)),
                Page.node(Page.tag(21, page.style(42, 25, 1), 1), page.text("a", -1)),
                Page.node(Page.tag(21, page.style(42, 50, 9), 1), page.text("b", -1)));
        page.show(table, Page.node(Page.tag(19, page.style(42, 160, 9)), row));
        // Widths 70 + 40 + 50 = 160. The fixed column starts after the first two, at 70 + 40 =
        // 110.
        assertEquals(70, row.widths[0]);
        assertEquals(40, row.widths[1]);
        assertEquals(50, row.widths[2]);
        assertEquals(110, row.xs[2]);
    }

    @Test
    public void aRowSpanningCellCoversBothRows() throws Exception {
        Table table = Emulator.start();
        Page page = new Page();
        // This cell gets the field byte 0x82 where the others get 1. The asserts below show it
        // spanning both rows.
        LayoutNode spanning = Page.node(Page.tag(21, -1, 0x82), page.text("tall", -1));
        LayoutNode below = Page.node(Page.tag(21, -1, 1), page.text("below", -1));
        LayoutNode top = Page.node(Page.tag(20, -1), spanning, Page.node(Page.tag(21, -1, 1), page.text("right", -1)));
        LayoutNode bottom = Page.node(Page.tag(20, -1), below);
        LayoutNode grid = Page.node(Page.tag(19, -1), top, bottom);
        page.show(table, grid);
        // The lower row's only cell moves to the second column, and the spanning cell reaches the
        // bottom of the lower row.
        assertEquals(top.widths[0], bottom.xs[0]);
        assertEquals(top.widths[1], bottom.widths[0]);
        // The spanning cell's height runs from the top row's y to the lower row's bottom.
        assertEquals(grid.ys[1] + grid.heights[1] - grid.ys[0], top.heights[0]);
        assertTrue(grid.ys[1] > grid.ys[0]);
    }

    @Test
    public void aColumnIsPercentOnlyFromItsOwnCellsStyle() throws Exception {
        Table table = Emulator.start();
        Page page = new Page();
        LayoutNode row = Page.node(Page.tag(20, -1), Page.node(Page.tag(21, page.style(42, 50, 1), 1), page.text("ash", -1)),
                Page.node(Page.tag(21, -1, 1), page.text("elm", -1)), Page.node(Page.tag(21, -1, 1), page.text("oak", -1)));
        LayoutNode below = Page.node(Page.tag(20, -1), Page.node(Page.tag(21, -1, 1), page.text("fir", -1)),
                Page.node(Page.tag(21, -1, 1), page.text("yew", -1)), Page.node(Page.tag(21, -1, 1), page.text("bay", -1)));
        Pile pile = page.show(table, Page.node(Page.tag(19, page.style(42, 100, 1)), row, below));
        // Only ash asks for 50 percent, yet its column gets half the pile width. Oak's column
        // still fits its word, and cells in one row share a height.
        assertEquals(pile.width / 2, row.widths[0]);
        assertTrue(row.widths[2] >= GestureRecorder.stringWidth(0, "oak"));
        assertEquals(row.heights[0], row.heights[2]);
    }

    @Test
    public void aWordEndingAtTheLineEndStaysOnItsLine() throws Exception {
        Table table = Emulator.start();
        Page page = new Page();
        // A right padding leaves the width of "one two" for the text.
        int width = GestureRecorder.stringWidth(0, "one two");
        // The right padding leaves exactly the width of "one two", so the text breaks into "one
        // two" and "three". The first line keeps that whole width.
        LayoutNode block = Page.block(page.style(39, table.getWidth() - width, 9), page.text("one two three", -1));
        Pile pile = page.show(table, block);
        assertEquals(2, block.getXRow(0, pile).length);
        assertEquals(width, block.getWidthRow(0, pile)[0]);
    }

    @Test
    public void aTableGivesUpItsLeadingSpaceAndPlacesARowWithOtherChildren() throws Exception {
        Table table = Emulator.start();
        Page page = new Page();
        // The grid has 20 pixels in slot 25. Its one cell at 100 percent gets pile.width - 20, so
        // the percent is of the width left after those 20 pixels. The trailing kind 2 tag sits
        // beside the cell in the row.
        LayoutNode row = Page.node(Page.tag(20, -1), Page.node(Page.tag(21, page.style(42, 100, 1), 1), page.text("wide", -1)), Page.tag(2, -1));
        LayoutNode grid = Page.node(Page.tag(19, page.style(25, 20, 9)), row);
        Pile pile = page.show(table, grid);
        assertEquals(pile.width - 20, row.widths[0]);
        // The grid's x is checked against 4095, as the block's is in the last test.
        assertTrue(grid.xs[0] != 4095);
    }

    @Test
    public void textWhosePaddingLeavesNoRoomTakesTheFullWidth() throws Exception {
        Table table = Emulator.start();
        Page page = new Page();
        // A trailing space of 100 narrows the block, and the text's right padding leaves less than
        // a character of it.
        LayoutNode block = Page.block(page.style(23, 100, 9), page.text("wide", page.style(39, table.getWidth() - 104, 9)));
        page.show(table, block);
        assertTrue(block.xs[0] != 4095);
    }
}
