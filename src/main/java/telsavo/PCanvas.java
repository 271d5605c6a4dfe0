package telsavo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: draws the screen in front, the main menu (screen 0) or the game
 * (screen 1), with the sliding titles over it, and hands it the keys.
 */
public class PCanvas extends Canvas {

    private final PMIDlet midlet;

    public final GameLoop loop;

    /**
     * 0 main menu, 1 game.
     */
    public int screen = 0;

    PCanvas(PMIDlet midlet) {
        this.midlet = midlet;
        this.loop = new GameLoop(midlet);
        this.setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        if (this.screen == 1) {
            this.midlet.game.paint(g);
        } else if (this.midlet.mainMenu != null) {
            // Starting a game drops the menu just before the screen changes.
            this.midlet.mainMenu.paint(g);
        }
        Ui.drawTitles(g);
        // The screens are 208 px high; a taller display is black below them.
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0);
        g.fillRect(0, 208, this.getWidth(), this.getHeight() - 208);
    }

    protected void keyPressed(int key) {
        if (this.screen == 1) {
            this.midlet.game.keyPressed(key);
        } else {
            this.midlet.mainMenu.handleKey(key);
        }
    }

    protected void keyReleased(int key) {
        if (this.screen == 1) {
            this.midlet.game.onKeyReleased(key);
        }
    }

    /**
     * The game action of key, 0 for a key that has none, such as a soft key.
     */
    public final int keyAction(int key) {
        try {
            return this.getGameAction(key);
        } catch (IllegalArgumentException ex) {
            return 0;
        }
    }
}
