package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Records finger movement to give the speed of a fling, and measures text in the phone's fonts.
 */
public final class GestureRecorder {
    public static Image placeholder;
    /** Speed of the last fling, pixels a second. */
    public static int velocityX;
    public static int velocityY;
    /** The last eight points of the finger: x, y and time. */
    private static int[] xs = new int[8], ys = new int[8];
    private static long[] times = new long[8];
    private static int count;

    public static void reset() {
        count = 0;
    }

    public static void record(int x, int y, long time) {
        xs[count & 7] = x;
        ys[count & 7] = y;
        times[count++ & 7] = time;
    }

    /**
     * The fling's speed: the finger's travel over its last 100 ms; none when it stood still that
     * long.
     */
    public static void finish() {
        int last = count - 1, first = last;
        while (first > 0 && first > count - 8 && times[last & 7] - times[(first - 1) & 7] <= 100)
            first--;
        long dt = last < 0 ? 0 : times[last & 7] - times[first & 7];
        velocityX = dt == 0 ? 0 : (int) ((xs[last & 7] - xs[first & 7]) * 1000 / dt);
        velocityY = dt == 0 ? 0 : (int) ((ys[last & 7] - ys[first & 7]) * 1000 / dt);
    }

    public static boolean isNear(int x, int y, int startX, int startY) {
        return Math.abs(x - startX) <= 8 && Math.abs(y - startY) <= 8;
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * The lcdui font of a font code: face, style and size bits as Font takes them.
     */
    public static Font fontOf(int code) {
        return Font.getFont(code & (Font.FACE_MONOSPACE | Font.FACE_PROPORTIONAL), code & (Font.STYLE_BOLD | Font.STYLE_ITALIC | Font.STYLE_UNDERLINED),
                code & (Font.SIZE_SMALL | Font.SIZE_LARGE));
    }

    /**
     * Font code of a style and size: font(0, 8) is the plain small font.
     */
    public static byte font(int style, int size) {
        return (byte) (style | size);
    }

    public static int fontHeight(int code) {
        return fontOf(code).getHeight();
    }

    public static int charWidth(int code, char c) {
        return fontOf(code).charWidth(c);
    }

    public static int charsWidth(int code, char[] chars, int offset, int length) {
        return fontOf(code).charsWidth(chars, offset, length);
    }

    public static int stringWidth(int code, String text) {
        return fontOf(code).stringWidth(text);
    }

    /**
     * Narrowest that text may be made: one wide character, since a line may break inside a word.
     */
    public static int minTextWidth(int code) {
        return fontOf(code).charWidth('W');
    }

    /**
     * Takes from start the characters that fit in width, ending after a space where one fits or
     * after one that does not (its width dropped), and returns the index after them with their
     * width in result[2]. On input result[2] is the full line width. A word that does not fit on
     * a part-filled line is declined once (start comes back, remembered in result[3]) so the
     * caller starts a new line; a word wider than a whole line is then cut. Returns -1 when not
     * even one character fits.
     */
    public static int breakLine(char[] chars, int start, int width, int code, int[] result) {
        Font font = fontOf(code);
        int end = start;
        int used = 0;
        int breakAt = -1;
        int breakWidth = 0;
        while (end < chars.length) {
            int w = font.charWidth(chars[end]);
            if (used + w > width) {
                if (chars[end] == ' ') {
                    breakAt = end + 1;
                    breakWidth = used;
                }
                break;
            }
            used += w;
            if (chars[end++] == ' ') {
                breakAt = end;
                breakWidth = used;
            }
        }
        if (end < chars.length && breakAt > start) {
            end = breakAt;
            used = breakWidth;
        } else if (end < chars.length && width < result[2] && result[3] != start + 1) {
            result[3] = start + 1;
            return start;
        }
        result[3] = 0;
        if (end == start)
            return -1;
        result[2] = used;
        return end;
    }

    /**
     * Width and height of encoded picture data; {0, 0} when there is none or it does not decode.
     */
    public static int[] imageSize(byte[] data) {
        try {
            Image image = Image.createImage(data, 0, data.length);
            return new int[] { image.getWidth(), image.getHeight() };
        } catch (Exception e) {
            return new int[2];
        }
    }
}
