package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Pixel operations on pictures.
 */
public final class ImageEffects {
    /**
     * A copy of the picture with every pixel at the given opacity (0 clear to 255 opaque).
     */
    public static Image withAlpha(int alpha, Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = (alpha << 24) | (pixels[i] & 0xffffff);
        return Image.createRGBImage(pixels, w, h, true);
    }
}
