/*
 * Starts the emulator, checks that key 5 leads from the intro (state 0) to state 1 and then to the
 * main menu (state 2), then walks the menu cursor: key 6 moves down through the offered entries
 * and wraps, key 4 moves up.
 */
package telsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void introThenPressFiveThenMainMenuStepsThroughEnabledOptions() throws Exception {
        PMIDlet midlet = Emulator.start();
        MainMenu menu = midlet.mainMenu;
        // sound stored as on, read as startApp reads it
        Storage.writeFlags((byte) 1, new boolean[] {true, false, false});
        menu.loadSettings();
        Emulator.paint(2);
        assertEquals(0, menu.state);
        Emulator.press(53);
        assertEquals(1, menu.state);
        // Music starts only on reaching the menu: no track in state 1, track 0 in state 2.
        assertEquals(-1, AudioPlayer.track);
        Emulator.press(53);
        assertEquals(2, menu.state);
        assertEquals(1, menu.cursor);
        assertEquals(0, AudioPlayer.track);
        // the device has MMAPI, so the sound option is offered
        assertTrue(PMIDlet.soundSupported);
        // Cursor 5 is skipped, so that entry is not offered; after 8 the cursor wraps to 1, and
        // key 4 wraps back to 8.
        int[] expected = {2, 3, 4, 6, 7, 8, 1};
        for (int i = 0; i < expected.length; ++i) {
            Emulator.press(54);
            assertEquals(expected[i], menu.cursor);
        }
        Emulator.press(52);
        assertEquals(8, menu.cursor);
    }
}
