/*
 * Drives a fresh emulator into level 1, opens the pause menu and picks the entry that reaches
 * state 7, the exit question, then checks that answering it with -7 replaces the running MIDlet.
 */
package telsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseExitTest {

    @Test
    public void thePauseMenuExitAsksFirstAndItsAnswerEndsTheMidlet() throws Exception {
        PMIDlet midlet = Emulator.start();
        Emulator.press(new int[] {53, 53});
        Emulator.play(0);
        Stage.clear();
        Emulator.press(new int[] {-6, 52});
        assertEquals(0, GameView.state);
        Emulator.press(53);
        assertEquals(7, GameView.state);
        // no paint after this key: the MIDlet and its display are gone
        Emulator.display.keyPressed(-7);
        // Gives the emulator time to destroy the MIDlet before the bridge is asked for the current
        // one.
        Thread.sleep(500);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
