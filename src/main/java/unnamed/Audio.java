package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Media of a page: the click sound, and the decoding of its pictures.
 */
public final class Audio {
    public static void click() {
    }

    public static Image loadImage(Pile pile, LayoutNode node, int index, int flags, int picture, int[] bounds) {
        return null;
    }
}
