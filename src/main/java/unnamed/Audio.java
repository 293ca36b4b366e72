package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Media of a page: the click sound, and the decoding of its pictures.
 */
public final class Audio {
    /**
     * A short high tone, where the phone can play one.
     */
    public static void click() {
        try {
            Manager.playTone(84, 20, 60);
        } catch (Exception e) {
        }
    }

    public static Image loadImage(Pile pile, LayoutNode node, int index, int flags, int picture, int[] bounds) {
        return null;
    }
}
