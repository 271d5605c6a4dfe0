package telsavo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws glyph codes with a device font: 0-9 digits, 10-35 A-Z, then punctuation, 60 and 61 the
 * arrows and glyphCount - 1 the filler of a record name. Other codes, such as 100, are blanks.
 */
public final class GlyphFont {

    private static final String GLYPHS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ.,!?:'-/                <>-";

    public final int glyphCount = GLYPHS.length();

    public final int lineHeight;

    private final Font font;

    GlyphFont(int size) {
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
        this.lineHeight = this.font.getHeight();
    }

    private final String text(byte[] codes, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; ++i) {
            int code = codes[offset + i];
            chars[i] = code >= 0 && code < this.glyphCount ? GLYPHS.charAt(code) : ' ';
        }
        return new String(chars);
    }

    final int width(byte[] codes, int offset, int length) {
        return this.font.stringWidth(this.text(codes, offset, length));
    }

    final void draw(Graphics g, byte[] codes, int x, int y) {
        g.setFont(this.font);
        g.drawString(this.text(codes, 0, codes.length), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
