package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheTableAndItPaints() throws Exception {
        Table table = Emulator.start();
        assertNotNull(table);
        assertTrue(table.isShown());
        assertEquals(table.getWidth(), AppState.screenWidth);
        Image image = Image.createImage(table.getWidth(), table.getHeight());
        image.getGraphics().setColor(0x123456);
        image.getGraphics().fillRect(0, 0, table.getWidth(), table.getHeight());
        table.paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
    }
}
