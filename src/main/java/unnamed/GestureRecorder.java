package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Records finger movement to give the speed of a fling, and measures text in the phone's fonts.
 */
public final class GestureRecorder {
    public static Image placeholder;
    public static int velocityX;
    public static int velocityY;

    public static void reset() {
    }

    public static void record(int x, int y, long time) {
    }

    public static void finish() {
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

    public static Font fontOf(int size) {
        return Font.getDefaultFont();
    }

    public static byte font(int face, int size) {
        return (byte) size;
    }

    public static int fontHeight(int size) {
        return fontOf(size).getHeight();
    }

    public static int charWidth(int size, char c) {
        return fontOf(size).charWidth(c);
    }

    public static int charsWidth(int size, char[] chars, int offset, int length) {
        return fontOf(size).charsWidth(chars, offset, length);
    }

    public static int stringWidth(int size, String text) {
        return fontOf(size).stringWidth(text);
    }

    public static int minTextWidth(int size) {
        return 0;
    }

    public static int breakLine(char[] chars, int start, int width, int size, int[] result) {
        return -1;
    }

    public static int[] imageSize(byte[] data) {
        return new int[2];
    }
}
