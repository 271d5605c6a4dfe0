package telsavo;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads the texts and the stored settings, builds the screens and starts the loop.
 */
public class PMIDlet extends MIDlet {

    /**
     * Text table: entries of glyph codes, by index.
     */
    public static ResourceReader texts;

    /**
     * 0 sound on, 1 vibration on, 2 a level was cleared.
     */
    public static boolean[] settings = new boolean[3];

    /**
     * True when the device has MMAPI.
     */
    public static boolean soundSupported = false;

    public static int[] highScores = new int[5];

    public static byte[][] recordNames = new byte[5][];

    public static Random random = new Random();

    public PCanvas canvas;
    public AudioPlayer sound;
    public MainMenu mainMenu;
    public GameView game;

    protected void startApp() {
        // Called again on resume; everything is built once.
        if (this.canvas != null) {
            return;
        }
        // GameView's static fields read the texts, so they come first.
        texts = new ResourceReader("/telsavo/dat/txt.bin", false);
        try {
            Class.forName("javax.microedition.media.Manager");
            soundSupported = true;
        } catch (ClassNotFoundException ex) {
            soundSupported = false;
        }
        this.sound = new AudioPlayer();
        this.canvas = new PCanvas(this);
        this.mainMenu = new MainMenu(this, false);
        this.mainMenu.loadSettings();
        this.game = new GameView(this);
        Display.getDisplay(this).setCurrent(this.canvas);
        new Thread(this.canvas.loop).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.canvas.loop.running = false;
        this.sound.setTrack((byte) -1);
    }

    /**
     * Ends the MIDlet, after the exit question.
     */
    public final void quit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
