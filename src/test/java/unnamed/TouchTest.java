/*
 * Drives the Table with simulated pointer and key events on a page that has a checkbox and the
 * word "hold" above a long wrapped text. Setup waits for any scrolling to stop, shows the page,
 * clears the selection and waits, so each test starts unscrolled with nothing selected. The tests
 * check tapping a checkbox, dragging and flinging, paging through the scrollbar, the timing and
 * cancelling of a long press, and the half-size paged view toggled by the star key. Many checks
 * depend on sleeps between events, because scrolling and holds are measured in time.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class TouchTest {
    private Table table;
    private Pile pile;
    private byte[] box = Page.tag(4, -1);
    private byte[] words;
    private LayoutNode top;

    /** A checkbox and a word on top of a long wrapped text, shown unscrolled. */
    @Before
    public void show() throws Exception {
        table = Emulator.start();
        // Table.scrolling is static, so a fling still running elsewhere could move the new page;
        // the loop waits until it is 0.
        while (Table.scrolling != 0)
            Thread.sleep(20);
        Page page = new Page();
        words = page.text("hold", -1);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 150; i++)
            text.append("many words ");
        top = Page.block(-1, box, words);
        // Child 0, the box, gets a 12 by 12 size to match the 12 by 12 pictures that assertShows
        // compares.
        top.widths[0] = 12;
        top.heights[0] = 12;
        pile = page.show(table, top, Page.block(-1, page.text(text.toString(), -1)));
        // Clearing the selection makes contains(words) start out false for the long-press checks.
        Selection.get().set(null, 0, 0);
        Thread.sleep(200);
    }

    /**
     * Screen point 4 pixels inside child index of top: the root's first-child offset plus the
     * child offset, moved down by pile.top and up by scrollY. Unscrolled, with both offsets 0,
     * child 0 gives (4, pile.top + 4).
     */
    private int[] at(int index) {
        return new int[] { pile.rootNode.xs[0] + top.xs[index] + 4,
                pile.top + pile.rootNode.ys[0] + top.ys[index] + 4 - pile.scrollY };
    }

    private int[] pixels(Image image, int x, int y) {
        // 144 = 12 × 12, read with a scan length of 12.
        int[] rgb = new int[144];
        image.getRGB(rgb, 0, 12, x, y, 12, 12);
        return rgb;
    }

    /** The screen's 12 by 12 pixels at the checkbox, and picture n of the interface drawn alone. */
    private void assertShows(int picture) {
        Image screen = Image.createImage(table.getWidth(), table.getHeight());
        table.paint(screen.getGraphics());
        Image alone = Image.createImage(12, 12);
        alone.getGraphics().drawImage(Options.image(picture), 0, 0, Graphics.TOP | Graphics.LEFT);
        // at() adds 4 pixels, so taking 4 away lands on the box's top-left corner.
        int[] p = at(0);
        assertArrayEquals(pixels(alone, 0, 0), pixels(screen, p[0] - 4, p[1] - 4));
    }

    private int pixel(int x, int y) {
        Image screen = Image.createImage(table.getWidth(), table.getHeight());
        table.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    private void drag(int x, int... ys) throws InterruptedException {
        for (int y : ys) {
            Thread.sleep(50);
            table.pointerDragged(x, y);
        }
    }

    @Test
    public void aTapOnACheckboxTogglesItAndTheRepaintShowsIt() throws Exception {
        // Before the tap the box matches picture 17; after it the stored value starts with '1' and
        // the box matches picture 18.
        assertShows(17);
        int[] p = at(0);
        table.pointerPressed(p[0], p[1]);
        table.pointerReleased(p[0], p[1]);
        assertEquals('1', Blob.value(pile.source, box)[0]);
        assertShows(18);
    }

    @Test
    public void aDragScrollsByTheFingerAndAFlingGoesOn() throws Exception {
        // The finger goes from 150 up to 90, 60 pixels, and the page follows it exactly. The 150
        // ms pause before release means no fling starts.
        table.pointerPressed(80, 150);
        drag(80, 140, 110, 90);
        assertEquals(60, pile.scrollY);
        Thread.sleep(150);
        table.pointerReleased(80, 90);
        assertEquals(0, Table.scrolling);
        assertEquals(60, pile.scrollY);

        // Here the release follows the last move at once, so a fling starts and carries the page
        // more than 50 pixels past where the finger left it.
        table.pointerPressed(80, 150);
        drag(80, 130, 110, 90, 70);
        table.pointerReleased(80, 50);
        int released = pile.scrollY;
        assertEquals(1, Table.scrolling);
        for (int i = 0; i < 100 && Table.scrolling != 0; i++)
            Thread.sleep(20);
        assertEquals(0, Table.scrolling);
        assertTrue(pile.scrollY > released + 50);
    }

    @Test
    public void aPressOnTheScrollbarPagesAndItsThumbFollows() throws Exception {
        // A point 6 pixels from the right edge lies on the scrollbar; pressing near its bottom
        // pages down by exactly viewHeight.
        int x = pile.width - 6;
        int thumb = pixel(x, pile.top + 2);
        table.pointerPressed(x, pile.top + pile.height - 4);
        table.pointerReleased(x, pile.top + pile.height - 4);
        assertEquals(pile.viewHeight, pile.scrollY);
        int track = pixel(x, pile.top + 2);
        // The top of the bar must change from thumb to track colour, and the track must differ
        // from the page at x = 4.
        assertTrue(thumb != track && track != pixel(4, pile.top + 2));
    }

    @Test
    public void aHeldPressFiresAfterItsTurnAndItsReleaseIsConsumed() throws Exception {
        // A 300 ms press on the word is too short to select it.
        int[] p = at(1);
        table.pointerPressed(p[0], p[1]);
        Thread.sleep(300);
        table.pointerReleased(p[0], p[1]);
        assertFalse(Selection.get().contains(words));
        Thread.sleep(200);

        // A second press must still select nothing at 700 ms; the word appears only after at least
        // 900 ms.
        long start = System.currentTimeMillis();
        table.pointerPressed(p[0], p[1]);
        Thread.sleep(700);
        assertFalse(Selection.get().contains(words));
        for (int i = 0; i < 100 && !Selection.get().contains(words); i++)
            Thread.sleep(20);
        assertTrue(System.currentTimeMillis() - start >= 900);
        assertTrue(Selection.get().contains(words));
        for (int i = 0; i < 100 && !AppState.longPressFired; i++)
            Thread.sleep(20);
        table.pointerReleased(p[0], p[1]);
        Thread.sleep(200);

        // Holding on the checkbox never sets longPressFired, and after the release its value still
        // starts with '0'.
        p = at(0);
        table.pointerPressed(p[0], p[1]);
        for (int i = 0; i < 100 && !AppState.longPressFired; i++)
            Thread.sleep(20);
        table.pointerReleased(p[0], p[1]);
        assertFalse(AppState.longPressFired);
        assertEquals('0', Blob.value(pile.source, box)[0]);
    }

    @Test
    public void aMovePastEightPixelsCancelsTheLongPress() throws Exception {
        // A 6-pixel move keeps the hold alive, but the later 12-pixel move ends it, so holdState
        // is 0 and the word is never selected.
        int[] p = at(1);
        table.pointerPressed(p[0], p[1]);
        drag(p[0], p[1] + 6);
        Thread.sleep(400);
        drag(p[0], p[1] + 12);
        Thread.sleep(1200);
        assertEquals(0, AppState.holdState);
        table.pointerReleased(p[0], p[1] + 12);
        assertFalse(Selection.get().contains(words));
    }

    @Test
    public void theStarKeyShowsThePageInPagesAtHalfSize() throws Exception {
        // In paged mode nothing is drawn right of half the width plus 4, and a 30-pixel drag (150
        // to 120) scrolls 60.
        table.keyPressed(Canvas.KEY_STAR);
        assertTrue(pile.isPaged());
        assertEquals(0, drawn(pile.width / 2 + 4));
        table.pointerPressed(80, 150);
        drag(80, 140, 120);
        assertEquals(60, pile.scrollY);
        Thread.sleep(150);
        table.pointerReleased(80, 120);
        // A tap centres the row under the finger, giving scrollY = row − viewHeight / 2; the
        // scrollbar press then adds two views.
        int row = pile.rowAt(120 - pile.top);
        table.pointerPressed(80, 120);
        table.pointerReleased(80, 120);
        assertEquals(row - pile.viewHeight / 2, pile.scrollY);
        table.pointerPressed(pile.width - 6, pile.top + pile.height - 4);
        table.pointerReleased(pile.width - 6, pile.top + pile.height - 4);
        assertEquals(row - pile.viewHeight / 2 + 2 * pile.viewHeight, pile.scrollY);
        table.keyPressed(Canvas.KEY_STAR);
        assertFalse(pile.isPaged());
        assertTrue(drawn(pile.width / 2 + 4) > 0);
    }

    /** Pixels painted on the page right of x, the scrollbar left out. */
    private int drawn(int x) {
        Image screen = Image.createImage(table.getWidth(), table.getHeight());
        table.paint(screen.getGraphics());
        int[] rgb = new int[(pile.width - 12 - x) * pile.height];
        screen.getRGB(rgb, 0, pile.width - 12 - x, x, pile.top, pile.width - 12 - x, pile.height);
        int n = 0;
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xffffff) != 0xffffff)
                n++;
        return n;
    }
}
