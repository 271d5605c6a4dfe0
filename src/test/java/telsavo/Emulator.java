package telsavo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, headless and with its records in memory, as the emulator
 * starts it. The loop thread is stopped, so a test steps the screens itself: keys in, paints out.
 */
class Emulator {

    static PMIDlet midlet;

    private static Graphics graphics;

    static PMIDlet start() throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "telsavo.PMIDlet"});
        for (int wait = 0; wait < 100 && (midlet == null || midlet.game == null); ++wait) {
            Thread.sleep(50);
            midlet = (PMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        midlet.canvas.loop.running = false;
        Thread.sleep(2 * midlet.canvas.loop.delay);
        graphics = Image.createImage(176, 220).getGraphics();
        return midlet;
    }

    /**
     * Presses and releases each key, painting once after each.
     */
    static void press(int[] keys) {
        for (int i = 0; i < keys.length; ++i) {
            midlet.canvas.keyPressed(keys[i]);
            paint(1);
            midlet.canvas.keyReleased(keys[i]);
        }
    }

    static void press(int key) {
        press(new int[] {key});
    }

    /**
     * Holds key down for count ticks.
     */
    static void hold(int key, int count) {
        midlet.canvas.keyPressed(key);
        paint(count);
        midlet.canvas.keyReleased(key);
    }

    /**
     * Moves the main menu's cursor to option with key 6.
     */
    static void toOption(int option) {
        while (midlet.mainMenu.cursor != option) {
            press(54);
        }
    }

    /**
     * Runs count ticks of the loop, each painting the canvas.
     */
    static void paint(int count) {
        for (int i = 0; i < count; ++i) {
            midlet.canvas.loop.step();
            midlet.canvas.paint(graphics);
        }
    }
}
