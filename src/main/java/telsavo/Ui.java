package telsavo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen helpers shared by the menu and the game: backgrounds, glyph texts, pages, soft keys and
 * the sliding titles the canvas draws over every screen. Anchors are one byte: high nibble 0
 * left, 1 centre, 2 right; low nibble 0 top, 1 centre, 2 bottom.
 */
final class Ui {

    public static final GlyphFont font = new GlyphFont(Font.SIZE_SMALL);

    public static final GlyphFont fontLarge = new GlyphFont(Font.SIZE_LARGE);

    /**
     * Toggled by the loop every tick.
     */
    public static boolean blink = false;

    /**
     * Set when a screen still has its title to slide in; in play, it launches the dying player.
     */
    public static boolean titlePending = false;

    /**
     * Page shown by drawPage, and whether it is the last.
     */
    public static int page = 0;
    public static boolean lastPage = false;

    /**
     * The "press 5" text.
     */
    private static final byte PROMPT = 22;

    private static final byte BLANK = 100;

    private static final int PAGE_TOP = 40;
    private static final int PAGE_BOTTOM = 190;

    /**
     * -1 none, 0 intro, 1 main menu, 2 inner screens.
     */
    private static byte mode = -1;
    private static final int[] modeColours = {0x0A1A3A, 0x16306A, 0x101820};

    // The two titles: text, start and end points, draws to stay (-1 for ever), colour, anchor,
    // draws the slide takes and draws done.
    private static final byte[][] titleText = new byte[2][];
    private static final int[] titleFromX = new int[2];
    private static final int[] titleFromY = new int[2];
    private static final int[] titleToX = new int[2];
    private static final int[] titleToY = new int[2];
    private static final int[] titleTicks = new int[2];
    private static final int[] titleColour = new int[2];
    private static final byte[] titleAnchor = new byte[2];
    private static final int[] titleSteps = new int[2];
    private static final int[] titleStep = new int[2];

    static final void setMode(byte newMode) {
        mode = newMode;
    }

    /**
     * Fills the screen for the mode and leaves the pen white.
     */
    static final void drawBackground(Graphics g) {
        if (mode >= 0) {
            g.setColor(modeColours[mode]);
            g.fillRect(0, 0, 176, 208);
        }
        g.setColor(0xFFFFFF);
    }

    static final void drawText(Graphics g, byte[] text, int x, int y, byte anchor, GlyphFont textFont) {
        textFont.draw(g, text, x - textFont.width(text, 0, text.length) * (anchor >> 4) / 2, y - textFont.lineHeight * (anchor & 15) / 2);
    }

    /**
     * The "press 5" line of the screens that wait for key 5.
     */
    static final void drawPrompt(Graphics g) {
        g.setColor(0xFFFFFF);
        drawText(g, PMIDlet.texts.lines[PROMPT], 88, 198, (byte) 17, font);
    }

    /**
     * The words of the left and right soft keys; null for none.
     */
    static final void drawSoftKeys(Graphics g, byte[] left, byte[] right) {
        g.setColor(0xFFFFFF);
        if (left != null) {
            drawText(g, left, 2, 207, (byte) 2, font);
        }
        if (right != null) {
            drawText(g, right, 174, 207, (byte) 34, font);
        }
    }

    /**
     * a then b; with arrows, between the two arrow glyphs.
     */
    static final byte[] concat(byte[] a, byte[] b, boolean arrows) {
        int edge = arrows ? 2 : 0;
        byte[] text = new byte[a.length + b.length + 2 * edge];
        System.arraycopy(a, 0, text, edge, a.length);
        System.arraycopy(b, 0, text, edge + a.length, b.length);
        if (arrows) {
            text[0] = MainMenu.arrowLeftGlyph[0];
            text[1] = BLANK;
            text[text.length - 2] = BLANK;
            text[text.length - 1] = MainMenu.arrowRightGlyph[0];
        }
        return text;
    }

    /**
     * The digits of n, at least digits of them, zero-padded.
     */
    static final byte[] numberText(int n, int digits) {
        int length = 1;
        for (int rest = n / 10; rest > 0; rest /= 10) {
            ++length;
        }
        byte[] text = new byte[Math.max(length, digits)];
        for (int i = text.length - 1; i >= 0; --i) {
            text[i] = (byte) (n % 10);
            n /= 10;
        }
        return text;
    }

    /**
     * Word-wraps text between the title and the soft keys and draws page Ui.page of it. True
     * when that page is the last.
     */
    static final boolean drawPage(Graphics g, byte[] text) {
        int perPage = (PAGE_BOTTOM - PAGE_TOP) / font.lineHeight;
        int line = 0;
        for (int start = 0; start < text.length; ++line) {
            int end = start;
            int next = start;
            // Takes words while the line still fits; a first word too long is taken anyway.
            do {
                int wordEnd = next;
                while (wordEnd < text.length && text[wordEnd] != BLANK) {
                    ++wordEnd;
                }
                if (end > start && font.width(text, start, wordEnd - start) > 168) {
                    break;
                }
                end = wordEnd;
                next = wordEnd + 1;
            } while (next < text.length);
            if (line / perPage == page) {
                byte[] row = new byte[end - start];
                System.arraycopy(text, start, row, 0, row.length);
                drawText(g, row, 88, PAGE_TOP + line % perPage * font.lineHeight, (byte) 16, font);
            }
            start = next;
        }
        return (line - 1) / perPage <= page;
    }

    /**
     * The controls table: each key digit and its word.
     */
    static final void drawColumns(Graphics g, byte[][] labels, byte[] keys, int x, int y) {
        for (int i = 0; i < labels.length; ++i) {
            int rowY = y + (i + 1) * 2 * font.lineHeight;
            drawText(g, numberText(keys[i], 1), x, rowY, (byte) 0, font);
            drawText(g, labels[i], x + 30, rowY, (byte) 0, font);
        }
    }

    /**
     * The records, a name and a score a row; a new record blinks.
     */
    static final void drawRecords(Graphics g, byte[][] names, byte[][] scores, int x, int y) {
        for (int i = 0; i < names.length; ++i) {
            if (i != GameView.newRecordIndex || blink) {
                int rowY = y + i * (font.lineHeight + 8);
                drawText(g, names[i], x, rowY, (byte) 0, font);
                drawText(g, scores[i], 176 - x, rowY, (byte) 32, font);
            }
        }
    }

    /**
     * Digits drawn with the digit sprite.
     */
    static final void drawNumber(Graphics g, byte[] digits, int x, int y, byte anchor, Sprite sprite) {
        int left = x - digits.length * sprite.w * (anchor >> 4) / 2;
        for (int i = 0; i < digits.length; ++i) {
            sprite.draw(g, digits[i], left + i * sprite.w, y, 0, (byte) (anchor & 15));
        }
    }

    /**
     * Shows text sliding from one point to the other in steps draws, then standing there ticks
     * draws (-1: until setTitle(null)). Two titles can show at once.
     */
    static final void slideTitle(int fromX, int fromY, int toX, int toY, int ticks, byte[] text, int colour, byte anchor, int steps) {
        int slot = titleText[0] == null ? 0 : 1;
        titleText[slot] = text;
        titleFromX[slot] = fromX;
        titleFromY[slot] = fromY;
        titleToX[slot] = toX;
        titleToY[slot] = toY;
        titleTicks[slot] = ticks;
        titleColour[slot] = colour;
        titleAnchor[slot] = anchor;
        titleSteps[slot] = steps;
        titleStep[slot] = 0;
    }

    /**
     * Puts text in place of the titles; null clears them.
     */
    static final void setTitle(byte[] text) {
        titleText[0] = text;
        titleText[1] = null;
    }

    static final void drawTitles(Graphics g) {
        for (int i = 0; i < 2; ++i) {
            byte[] text = titleText[i];
            if (text == null) {
                continue;
            }
            int x = titleToX[i];
            int y = titleToY[i];
            if (titleStep[i] < titleSteps[i]) {
                x = titleFromX[i] + (x - titleFromX[i]) * titleStep[i] / titleSteps[i];
                y = titleFromY[i] + (y - titleFromY[i]) * titleStep[i] / titleSteps[i];
                ++titleStep[i];
            } else if (titleTicks[i] > 0 && --titleTicks[i] == 0) {
                titleText[i] = null;
            }
            g.setColor(titleColour[i]);
            drawText(g, text, x, y, titleAnchor[i], fontLarge);
        }
    }
}
