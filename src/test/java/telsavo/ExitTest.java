/*
 * Checks that the exit option asks first: the left soft key answers no and returns to the menu,
 * and the right soft key ends the MIDlet.
 */
package telsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitAsksFirstAndTheRightSoftKeyEndsTheMidlet() throws Exception {
        PMIDlet midlet = Emulator.start();
        Emulator.press(new int[] {53, 53, 52});
        assertEquals(8, midlet.mainMenu.cursor);
        Emulator.press(53);
        assertEquals(11, midlet.mainMenu.state);
        Emulator.press(-6);
        assertEquals(2, midlet.mainMenu.state);
        Emulator.press(53);
        // no paint after this key: the MIDlet and its display are gone
        Emulator.display.keyPressed(-7);
        // Gives the emulator time to destroy the MIDlet before the current one is compared.
        Thread.sleep(500);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
