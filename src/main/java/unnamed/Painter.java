package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on a Graphics for the page and the screen parts.
 */
public final class Painter {
    public Graphics graphics;

    public Painter(Graphics graphics) {
        this.graphics = graphics;
    }

    public void begin() {
    }

    public void end() {
    }

    public void save() {
    }

    public void restore() {
    }

    public void pushClip() {
    }

    public void popClip() {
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

    public void setFont(int size) {
        graphics.setFont(GestureRecorder.fontOf(size));
    }

    public void setStroke(int style) {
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

    public void drawBorder(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public void drawChars(char[] chars, int offset, int length, int x, int y) {
        graphics.drawChars(chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawString(String text, int x, int y, int width, int height, int alignX, int alignY) {
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawEllipsized(String text, int x, int y, int width, int height, int alignX, int alignY, String ellipsis, boolean cut, int flags) {
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawWrapped(char[] chars, int x, int y, int width, int height) {
        graphics.drawChars(chars, 0, chars.length, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawTextBar(int x, int y, int width, int color) {
    }

    public void fillGradient(int[] colors, int x, int y, int width, int height, boolean vertical, int start, int count) {
        graphics.setColor(colors[start]);
        graphics.fillRect(x, y, width, height);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    public void drawFrame(Image image, int frame, int x, int y, int anchor, boolean loop) {
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
