package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Display options: the colour table, the interface pictures, picture loading and night mode.
 */
public final class Options {
    public static int[] colors = new int[368];
    public static int imageMode;
    public static boolean nightMode;

    public static boolean isNightMode() {
        return nightMode;
    }

    public static Image image(int index) {
        return Image.createImage(16, 16);
    }
}
