package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws on a Graphics for the page and the screen parts. It keeps the font as a font code
 * (GestureRecorder.fontOf), a stack of saved states (colour, font, stroke, translation, clip) and
 * a stack of clips. Text in a box is aligned by 1 (left or top) or 2 (centred).
 */
public final class Painter {
    /** Border styles drawn with a dotted stroke; any other style draws solid (rules pass 29). */
    public static final int DOTTED = 30, DASHED = 31;
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    public Graphics graphics;
    private int font;
    private final Vector states = new Vector();
    private final Vector clips = new Vector();

    public Painter(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Draws in screen coordinates until end().
     */
    public void begin() {
        save();
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
    }

    public void end() {
        restore();
    }

    public void save() {
        Graphics g = graphics;
        int[] clip = clip();
        states.addElement(new int[] { g.getColor(), font, g.getStrokeStyle(), g.getTranslateX(), g.getTranslateY(), clip[0], clip[1], clip[2], clip[3] });
    }

    public void restore() {
        int[] state = (int[]) states.lastElement();
        states.removeElementAt(states.size() - 1);
        graphics.setColor(state[0]);
        setFont(state[1]);
        graphics.setStrokeStyle(state[2]);
        graphics.translate(state[3] - graphics.getTranslateX(), state[4] - graphics.getTranslateY());
        setClip(state, 5);
    }

    public int depth() {
        return states.size();
    }

    /** Restores saved states until depth of them are left. */
    public void restoreTo(int depth) {
        while (states.size() > depth)
            restore();
    }

    /** The clip in screen coordinates, so that it comes back right under another translation. */
    private int[] clip() {
        Graphics g = graphics;
        return new int[] { g.getClipX() + g.getTranslateX(), g.getClipY() + g.getTranslateY(), g.getClipWidth(), g.getClipHeight() };
    }

    private void setClip(int[] clip, int at) {
        graphics.setClip(clip[at] - graphics.getTranslateX(), clip[at + 1] - graphics.getTranslateY(), clip[at + 2], clip[at + 3]);
    }

    public void pushClip() {
        clips.addElement(clip());
    }

    public void popClip() {
        setClip((int[]) clips.lastElement(), 0);
        clips.removeElementAt(clips.size() - 1);
    }

    public void clipRect(int x, int y, int width, int height) {
        graphics.clipRect(x, y, width, height);
    }

    public int clipX() {
        return graphics.getClipX();
    }

    public int clipY() {
        return graphics.getClipY();
    }

    public int clipWidth() {
        return graphics.getClipWidth();
    }

    public int clipHeight() {
        return graphics.getClipHeight();
    }

    public void translate(int x, int y) {
        graphics.translate(x, y);
    }

    public void setColor(int color) {
        graphics.setColor(color);
    }

    public void setFont(int code) {
        font = code;
        graphics.setFont(GestureRecorder.fontOf(code));
    }

    public void setStroke(int style) {
        graphics.setStrokeStyle(style == DOTTED || style == DASHED ? Graphics.DOTTED : Graphics.SOLID);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    /**
     * A frame like drawRect's whose four corner pixels are left out, so that it looks rounded.
     */
    public void drawBorder(int x, int y, int width, int height) {
        Graphics g = graphics;
        g.drawLine(x + 1, y, x + width - 1, y);
        g.drawLine(x + 1, y + height, x + width - 1, y + height);
        g.drawLine(x, y + 1, x, y + height - 1);
        g.drawLine(x + width, y + 1, x + width, y + height - 1);
    }

    public void drawChars(char[] chars, int offset, int length, int x, int y) {
        graphics.drawChars(chars, offset, length, x, y, TOP_LEFT);
    }

    /**
     * Draws text inside a box, clipped to it, placed by alignX across and alignY down.
     */
    public void drawString(String text, int x, int y, int width, int height, int alignX, int alignY) {
        Font f = graphics.getFont();
        pushClip();
        graphics.clipRect(x, y, width, height);
        graphics.drawString(text, x + (alignX == 2 ? (width - f.stringWidth(text)) / 2 : 0), y + (alignY == 2 ? (height - f.getHeight()) / 2 : 0), TOP_LEFT);
        popClip();
    }

    /**
     * Draws text from character from in a box; with fit, text wider than the box is cut and ends
     * in the ellipsis.
     */
    public void drawEllipsized(String text, int x, int y, int width, int height, int alignX, int alignY, String ellipsis, boolean fit, int from) {
        Font f = graphics.getFont();
        text = text.substring(from);
        if (fit && f.stringWidth(text) > width) {
            int n = text.length();
            while (n > 0 && f.substringWidth(text, 0, n) + f.stringWidth(ellipsis) > width)
                n--;
            text = text.substring(0, n) + ellipsis;
        }
        drawString(text, x, y, width, height, alignX, alignY);
    }

    /**
     * Draws text in lines broken at the width, as many as fit in the height.
     */
    public void drawWrapped(char[] chars, int x, int y, int width, int height) {
        int[] result = new int[4];
        int lineHeight = graphics.getFont().getHeight();
        for (int start = 0, top = y; start < chars.length && top + lineHeight <= y + height; top += lineHeight) {
            result[2] = width;
            int end = GestureRecorder.breakLine(chars, start, width, font, result);
            if (end < 0)
                break;
            graphics.drawChars(chars, start, end - start, x, top, TOP_LEFT);
            start = end;
        }
    }

    /**
     * Text too small to read: a bar in its colour across the middle half of what the clip leaves
     * of its line.
     */
    public void drawTextBar(int x, int y, int width, int color) {
        int height = graphics.getClipY() + graphics.getClipHeight() - y;
        graphics.setColor(color);
        graphics.fillRect(x, y + height / 4, width, height / 2);
    }

    /**
     * Fills a box with colours[start] to colours[start + count - 1] blended evenly from top to
     * bottom (vertical) or from left to right.
     */
    public void fillGradient(int[] colors, int x, int y, int width, int height, boolean vertical, int start, int count) {
        int steps = vertical ? height : width;
        for (int i = 0; i < steps; i++) {
            int color = colors[start];
            if (count > 1 && steps > 1) {
                int at = i * (count - 1) * 256 / (steps - 1);
                int k = Math.min(at >> 8, count - 2);
                color = blend(colors[start + k], colors[start + k + 1], at - (k << 8));
            }
            graphics.setColor(color);
            if (vertical)
                graphics.fillRect(x, y + i, width, 1);
            else
                graphics.fillRect(x + i, y, 1, height);
        }
    }

    /** Colour part way from a to b, in 256ths. */
    private static int blend(int a, int b, int part) {
        int color = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int from = (a >> shift) & 0xff;
            color |= (from + (((b >> shift) & 0xff) - from) * part / 256) << shift;
        }
        return color;
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    /**
     * Draws one frame of a picture that holds its frames side by side, each as wide as the picture
     * is tall (a picture that is no whole number of such frames is one frame). With loop the frames
     * repeat; otherwise the last one stays.
     */
    public void drawFrame(Image image, int frame, int x, int y, int anchor, boolean loop) {
        int w = image.getWidth();
        int h = image.getHeight();
        int count = w % h == 0 ? w / h : 1;
        int n = loop ? frame % count : Math.min(frame, count - 1);
        graphics.drawRegion(image, n * (w / count), 0, w / count, h, Sprite.TRANS_NONE, x, y, anchor);
    }
}
