package telsavo;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames laid side by side in /telsavo/png/<name>.png. Frame i is widths[i] wide where widths is
 * given, else w, and heights[i] high where heights is given, else h. A frame that does not fit in
 * the sheet, or lies outside the tables, is not drawn.
 */
public class Sprite {

    /**
     * Frames that fit in the sheet.
     */
    public int frameCount = 0;

    /**
     * Frame width when no widths table is given.
     */
    final int w;
    private final int h;
    private final byte[] widths;
    private final byte[] heights;
    private final boolean mirror;
    private Image sheet;

    /**
     * Left edge of each frame in the sheet.
     */
    private int[] frameX;

    /**
     * columns and rows are not needed to place frames laid side by side. mirror allows drawing
     * flipped; image, where given, is used instead of the file.
     */
    public Sprite(String name, int columns, int rows, int w, int h, byte[] widths, byte[] heights, boolean mirror, Image image) {
        this.w = w;
        this.h = h;
        this.widths = widths;
        this.heights = heights;
        this.mirror = mirror;
        this.sheet = image;
        if (this.sheet == null) {
            try {
                this.sheet = Image.createImage("/telsavo/png/" + name + ".png");
            } catch (IOException ex) {
                System.out.println("no image " + name);
                return;
            }
        }
        int limit = widths != null ? widths.length : heights != null ? heights.length : this.sheet.getWidth() / w;
        this.frameX = new int[limit + 1];
        while (this.frameCount < limit && this.frameX[this.frameCount] + this.width(this.frameCount) <= this.sheet.getWidth()) {
            this.frameX[this.frameCount + 1] = this.frameX[this.frameCount] + this.width(this.frameCount);
            ++this.frameCount;
        }
    }

    private final int width(int frame) {
        return this.widths != null ? this.widths[frame] : this.w;
    }

    private final int height(int frame) {
        return this.heights != null ? this.heights[frame] : this.h;
    }

    /**
     * Draws frame at x, y with a one-byte anchor (high nibble 0 left, 1 centre, 2 right; low
     * nibble 0 top, 1 centre, 2 bottom); flip -1 mirrors it.
     */
    public final void draw(Graphics g, int frame, int x, int y, int flip, byte anchor) {
        if (frame < 0 || frame >= this.frameCount) {
            return;
        }
        int frameWidth = this.width(frame);
        int frameHeight = this.height(frame);
        int transform = flip == -1 && this.mirror ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE;
        g.drawRegion(this.sheet, this.frameX[frame], 0, frameWidth, frameHeight, transform,
                x - frameWidth * (anchor >> 4) / 2, y - frameHeight * (anchor & 15) / 2, Graphics.TOP | Graphics.LEFT);
    }
}
