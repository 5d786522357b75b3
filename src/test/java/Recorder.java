import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that draws nothing and keeps the strings, with their colours, and the regions it is
 * asked to draw.
 */
final class Recorder extends Graphics {
    final List<String> strings = new ArrayList<>();
    final List<Integer> colors = new ArrayList<>();
    /** Each drawRegion's source x, y, width, height and its destination x, y. */
    final List<List<Integer>> regions = new ArrayList<>();
    /**
     * Kept with each string, so a test can check the colour a text was drawn in.
     */
    private int color;

    public void drawString(String s, int x, int y, int anchor) {
        this.strings.add(s);
        this.colors.add(this.color);
    }

    boolean drew(String text) {
        // Matches a part of any drawn string.
        return this.strings.stream().anyMatch(s -> s.contains(text));
    }

    /**
     * Clipping is ignored, so strings and regions outside the clip are kept too.
     */
    public void setClip(int x, int y, int w, int h) {
    }

    public void clipRect(int x, int y, int w, int h) {
    }

    public void setColor(int rgb) {
        this.color = rgb;
    }

    public void setFont(Font font) {
    }

    public void fillRect(int x, int y, int w, int h) {
    }

    public void drawRect(int x, int y, int w, int h) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void fillArc(int x, int y, int w, int h, int start, int arc) {
    }

    public void drawImage(Image img, int x, int y, int anchor) {
    }

    public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        // The transform and the anchor are not kept.
        this.regions.add(Arrays.asList(sx, sy, w, h, x, y));
    }
}
