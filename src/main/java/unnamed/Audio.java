package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Media of a page: the click sound, and the decoding of its pictures.
 */
public final class Audio {
    /** Pictures of the page painted last, decoded and scaled, by their data. */
    private static Hashtable scaled = new Hashtable();
    private static Pile owner;

    /**
     * A short high tone, where the phone can play one.
     */
    public static void click() {
        try {
            Manager.playTone(84, 20, 60);
        } catch (Exception e) {
        }
    }

    /**
     * Picture number picture of the page, decoded and scaled to bounds (width, height), and kept
     * for the next paints of the page. Missing data or data that does not decode gives
     * GestureRecorder.placeholder.
     */
    public static Image loadImage(Pile pile, LayoutNode node, int index, int flags, int picture, int[] bounds) {
        if (pile != owner) {
            owner = pile;
            scaled.clear();
        }
        byte[] data = (byte[]) pile.imageData.elementAt(picture);
        Image image = data == null ? null : (Image) scaled.get(data);
        if (image == null || image.getWidth() != bounds[0] || image.getHeight() != bounds[1]) {
            try {
                image = scale(Image.createImage(data, 0, data.length), bounds[0], bounds[1]);
                scaled.put(data, image);
            } catch (Exception e) {
                if (GestureRecorder.placeholder == null)
                    GestureRecorder.placeholder = Image.createImage(1, 1);
                return GestureRecorder.placeholder;
            }
        }
        return image;
    }

    /** Nearest-pixel scaling. */
    private static Image scale(Image image, int width, int height) {
        int w = image.getWidth();
        int h = image.getHeight();
        if (w == width && h == height)
            return image;
        int[] from = new int[w * h];
        int[] to = new int[width * height];
        image.getRGB(from, 0, w, 0, 0, w, h);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                to[y * width + x] = from[y * h / height * w + x * w / width];
        return Image.createRGBImage(to, width, height, true);
    }
}
