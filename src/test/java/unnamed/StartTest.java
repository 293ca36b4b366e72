/*
 * Checks that Emulator.start shows a Table as wide as AppState.screenWidth, carrying a start page
 * that is taller than the screen and that paints visible pixels. It also checks that the
 * start.page resource on the classpath matches, byte for byte, what StartPage.bytes() builds now.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheStartPageOnTheTable() throws Exception {
        Table table = Emulator.start();
        assertNotNull(table);
        assertTrue(table.isShown());
        assertEquals(table.getWidth(), AppState.screenWidth);
        Pile start = Emulator.startPile;
        assertTrue(start.text().startsWith("Start page"));
        Page.show(table, start);
        // A page taller than the table means it needs scrolling, which TouchTest relies on.
        assertTrue(start.docHeight > table.getHeight());
        Image image = Image.createImage(table.getWidth(), table.getHeight());
        table.paint(image.getGraphics());
        int[] pixels = new int[table.getWidth() * table.getHeight()];
        image.getRGB(pixels, 0, table.getWidth(), 0, 0, table.getWidth(), table.getHeight());
        int drawn = 0;
        // The mask drops alpha, so only pixels whose colour is not white count.
        for (int i = 0; i < pixels.length; i++)
            if ((pixels[i] & 0xffffff) != 0xffffff)
                drawn++;
        assertTrue(drawn > 100);
    }

    @Test
    public void theShippedStartPageIsTheOneStartPageBuilds() throws Exception {
        // Read one byte at a time to the end; the comparison fails whenever StartPage changes and
        // the resource has not been written again.
        InputStream in = Browser.class.getResourceAsStream("/start.page");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;)
            bytes.write(b);
        assertArrayEquals(StartPage.bytes(), bytes.toByteArray());
    }
}
