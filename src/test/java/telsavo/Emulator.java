package telsavo;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, headless and with its records in memory, as the emulator
 * starts it. The loop thread is stopped, so a test steps the screens itself: keys go in through
 * the emulator's display, and each tick is the loop's own step and repaint.
 */
class Emulator {

    static PMIDlet midlet;

    static DisplayAccess display;

    static PMIDlet start() throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "telsavo.PMIDlet"});
        for (int wait = 0; wait < 100 && (midlet == null || midlet.game == null); ++wait) {
            Thread.sleep(50);
            midlet = (PMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        midlet.canvas.loop.running = false;
        Thread.sleep(2 * midlet.canvas.loop.delay);
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        return midlet;
    }

    /**
     * Presses and releases each key, a tick after each.
     */
    static void press(int[] keys) {
        for (int i = 0; i < keys.length; ++i) {
            hold(keys[i], 1);
        }
    }

    static void press(int key) {
        press(new int[] {key});
    }

    /**
     * Holds key down for count ticks.
     */
    static void hold(int key, int count) {
        display.keyPressed(key);
        sync();
        paint(count);
        display.keyReleased(key);
        sync();
    }

    /**
     * Waits until the emulator's event thread has handled the events sent so far.
     */
    static void sync() {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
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
     * Play, level (0-based) picked with key 6, the right soft key, the loading bar, "LEVEL n",
     * key 5.
     */
    static void play(int level) {
        Emulator.toOption(1);
        Emulator.press(53);
        assertEquals(14, midlet.mainMenu.state);
        for (int i = 0; i < 30 && midlet.mainMenu.pageIndex != level; ++i) {
            Emulator.press(54);
        }
        assertEquals(level, midlet.mainMenu.pageIndex);
        Emulator.press(-7);
        assertEquals(1, midlet.canvas.screen);
        // the loading bar takes a step a tick
        assertEquals(13, GameView.state);
        for (int i = 0; i < 20 && GameView.state == 13; ++i) {
            Emulator.paint(1);
        }
        assertEquals(6, GameView.state);
        Emulator.paint(5);
        Emulator.press(53);
        assertEquals(5, GameView.state);
    }

    /**
     * Runs count ticks of the loop.
     */
    static void paint(int count) {
        for (int i = 0; i < count; ++i) {
            midlet.canvas.loop.step();
            midlet.canvas.repaint();
            midlet.canvas.serviceRepaints();
        }
    }
}
