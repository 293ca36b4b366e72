package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Display options: the colour table, the interface pictures, picture loading and night mode.
 */
public final class Options {
    /** The colour table, by index; the pairs below give each index its use and colour. */
    public static int[] colors = new int[368];
    public static int imageMode;
    public static boolean nightMode;
    private static final Image[] images = new Image[26];

    static {
        int[] pairs = {
                120, 0xf0f0f0, 121, 0x808080, // box painted by the Table: fill, frame
                133, 0xffffff, 134, 0x808080, // file field: fill, frame
                135, 0xfafafa, 136, 0xeeeeee, 137, 0xe0e0e0, 138, 0xd0d0d0, // file button gradient
                139, 0x909090, 140, 0x000000, // file button frame; file label and button text
                141, 0x000000, 142, 0x0000ee, // page text; link text
                146, 0x000000, 147, 0xffffff, 148, 0x808080, 367, 0x909090, // text input: text, fill, frame, placeholder text
                226, 0xffffff, 227, 0x808080, // select box: fill, frame
                228, 0xfafafa, 229, 0xeeeeee, 230, 0xe0e0e0, 231, 0xd0d0d0, // select button gradient
                232, 0x909090, 233, 0x404040, 234, 0x000000, 235, 0xa0a0a0, // select button frame, arrow, text, arrow shade
                236, 0xfafafa, 237, 0xeeeeee, 238, 0xe0e0e0, 239, 0xd0d0d0, // button gradient
                240, 0xffffff, 241, 0x808080, 242, 0x000000, // button light edge, dark edge, label
                299, 0x808080, 300, 0x404040, 301, 0xe0e0e0 }; // rule and picture frame; alt text; picture box
        for (int i = 0; i < pairs.length; i += 2)
            colors[pairs[i]] = pairs[i + 1];
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    /**
     * Interface picture n from the resource /ui/n.png: 15 and 16 radio off and on, 17 and 18
     * checkbox off and on, 19 file button, 20 picture not loaded, 21 picture loading, 25 plug-in.
     * A picture without a resource is a blank 16 by 16 placeholder.
     */
    public static Image image(int n) {
        if (images[n] == null) {
            try {
                images[n] = Image.createImage("/ui/" + n + ".png");
            } catch (IOException e) {
                images[n] = Image.createRGBImage(new int[256], 16, 16, true);
            }
        }
        return images[n];
    }
}
