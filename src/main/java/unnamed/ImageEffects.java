package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Pixel operations on pictures.
 */
public final class ImageEffects {
    public static Image withAlpha(int alpha, Image image) {
        return image;
    }
}
