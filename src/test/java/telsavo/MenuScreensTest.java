/*
 * Walks each main-menu screen in the emulator, checking the menu state it enters and the state it
 * returns to (2). The sound and credits tests each leave sound switched off at the end.
 */
package telsavo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu's screens, each entered and left from the main menu with its keys.
 */
public class MenuScreensTest {

    private static MainMenu menu;

    @BeforeClass
    public static void toMainMenu() throws Exception {
        menu = Emulator.start().mainMenu;
        Emulator.press(new int[] {53, 53});
    }

    @Test
    public void helpTurnsPagesWithTheRightSoftKeyAndLeavesAfterTheLast() {
        Emulator.toOption(2);
        Emulator.press(53);
        assertEquals(3, menu.state);
        assertEquals(0, Ui.page);
        assertFalse(Ui.lastPage);
        Emulator.press(-7);
        assertEquals(1, Ui.page);
        // The left soft key turns back a page here; on page 0 it leaves help, as the last lines
        // check.
        Emulator.press(-6);
        assertEquals(0, Ui.page);
        int pages = 1;
        while (menu.state == 3) {
            Emulator.press(-7);
            ++pages;
        }
        // pages counts the page first shown plus each right soft key press, up to the one that
        // left help.
        assertTrue(pages > 2);
        assertEquals(2, menu.state);
        Emulator.press(53);
        Emulator.press(-6);
        assertEquals(2, menu.state);
    }

    @Test
    public void controlsShowUntilTheLeftSoftKey() {
        Emulator.toOption(3);
        Emulator.press(53);
        assertEquals(4, menu.state);
        // Key 5 does nothing on this screen.
        Emulator.press(53);
        assertEquals(4, menu.state);
        Emulator.press(-6);
        assertEquals(2, menu.state);
    }

    @Test
    public void soundSwitchesTheMusicAndIsStored() {
        Emulator.toOption(4);
        Emulator.press(53);
        assertTrue(PMIDlet.settings[0]);
        // Record 1 holds the flags; the in-memory store starts empty, so sound begins off.
        assertTrue(Storage.readFlags(1, 3)[0]);
        assertEquals(0, AudioPlayer.track);
        Emulator.press(53);
        assertFalse(PMIDlet.settings[0]);
        assertFalse(Storage.readFlags(1, 3)[0]);
        assertEquals(-1, AudioPlayer.track);
    }

    @Test
    public void creditsScrollWithTheirTrackThenTheMusicReturns() {
        Emulator.toOption(4);
        Emulator.press(53);
        Emulator.toOption(6);
        Emulator.press(53);
        assertEquals(5, menu.state);
        assertEquals(1, AudioPlayer.track);
        // 300 ticks let the credits scroll on before leaving.
        Emulator.paint(300);
        Emulator.press(-6);
        assertEquals(2, menu.state);
        assertEquals(0, AudioPlayer.track);
        Emulator.toOption(4);
        // Switches sound back off, the way the sound test expects to find it.
        Emulator.press(53);
    }

    @Test
    public void recordsShowFiveZeroRowsBeforeAnyGame() {
        Emulator.toOption(7);
        Emulator.press(53);
        assertEquals(6, menu.state);
        Emulator.paint(20);
        for (int i = 0; i < 5; ++i) {
            assertEquals(0, PMIDlet.highScores[i]);
            // Unwritten records read as zeros, so each name is three zero bytes.
            assertArrayEquals(new byte[3], PMIDlet.recordNames[i]);
        }
        Emulator.press(-6);
        assertEquals(2, menu.state);
        assertEquals(1, menu.cursor);
    }
}
