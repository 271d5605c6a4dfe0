package telsavo;

/**
 * The canvas's game loop. Each tick, while not paused, it toggles Ui.blink, hands the held key to
 * the game in play and repaints, then sleeps delay ms.
 */
public class GameLoop implements Runnable {

    private final PMIDlet midlet;

    public boolean paused = false;

    /**
     * Milliseconds a tick: 50 in the menus, Delays.inGame in the game.
     */
    public int delay = 50;

    /**
     * Set while the play HUD is showing, cleared while a menu or the preload covers it.
     */
    public boolean hudDirty = false;

    /**
     * Play mode and its value, set when play starts.
     */
    public int mode = 0;
    public int modeValue = 0;

    boolean running = true;

    GameLoop(PMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void setMode(int mode, int value) {
        this.mode = mode;
        this.modeValue = value;
    }

    /**
     * Toggles Ui.blink and, in play, hands the held key to the game.
     */
    final void step() {
        Ui.blink = !Ui.blink;
        if (this.midlet.canvas.screen == 1 && GameView.state == 5) {
            this.midlet.game.handleKeyCode(Delays.lastKey);
        }
    }

    public void run() {
        while (this.running) {
            if (!this.paused) {
                this.step();
                this.midlet.canvas.repaint();
                this.midlet.canvas.serviceRepaints();
            }
            try {
                Thread.sleep(this.delay);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
