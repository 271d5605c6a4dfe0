/*
 * Drives games to game over in the emulator and checks where a score lands in the five-entry
 * table, both in the statics and in records 3 and 4 of the store. Each game over goes through
 * gameOver, which plays level 1, forces the end and returns to the menu screen.
 */
package telsavo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreTest {

    private static PMIDlet midlet;

    @BeforeClass
    public static void toMainMenu() throws Exception {
        midlet = Emulator.start();
        Emulator.press(new int[] {53, 53});
    }

    /**
     * Plays level 1 to game over with score, then the left soft key checks it against the table.
     */
    private static void gameOver(int score) throws Exception {
        Emulator.play(0);
        GameView.score = score;
        GameView.lives = 0;
        Stage.die();
        assertEquals(9, GameView.state);
        Emulator.press(-6);
        assertEquals(0, midlet.canvas.screen);
    }

    @Test
    public void aScoreThatEntersTheTableAsksForANameThenShowsTheRecords() throws Exception {
        gameOver(500);
        assertEquals(0, GameView.newRecordIndex);
        assertEquals(10, midlet.mainMenu.state);
        // C, 9, then past Z and the last glyph back to A
        Emulator.press(new int[] {50, 50, 54, 56, 54});
        for (int i = 0; i < 11; ++i) {
            Emulator.press(56);
        }
        Emulator.press(56);
        Emulator.press(56);
        Emulator.press(new int[] {50, 50, 50});
        Emulator.press(-6);
        assertEquals(6, midlet.mainMenu.state);
        // Glyph codes C, 9 and 0, stored raw in record 4, the first name.
        byte[] name = {12, 9, 0};
        assertArrayEquals(name, PMIDlet.recordNames[0]);
        assertArrayEquals(name, Storage.readBytes(4, 3));
        assertEquals(500, PMIDlet.highScores[0]);
        assertEquals(500, Storage.readScores(3, 5)[0]);
        Emulator.press(-6);
        assertEquals(2, midlet.mainMenu.state);
        assertEquals(-1, GameView.newRecordIndex);
    }

    @Test
    public void theScoreTakesTheFirstSlotItStrictlyBeatsAndTheLastDrops() throws Exception {
        int[] table = {50, 40, 30, 20, 10};
        int[] scores = {35, 40, 5};
        // 35 first beats 30 at index 2; 40 ties the 40 at index 1, so it also lands at 2; 5 beats
        // none.
        int[] slots = {2, 2, -1};
        int[][] after = {{50, 40, 35, 30, 20}, {50, 40, 40, 30, 20}, table};
        for (int i = 0; i < scores.length; ++i) {
            // Rewriting record 3 each round resets the table the next game over is checked
            // against.
            Storage.writeScores((byte) 3, table);
            gameOver(scores[i]);
            assertEquals(slots[i], GameView.newRecordIndex);
            // The lowest score, 10, falls off the end.
            assertArrayEquals(after[i], Storage.readScores(3, 5));
            if (slots[i] == -1) {
                assertEquals(2, midlet.mainMenu.state);
            } else {
                assertEquals(10, midlet.mainMenu.state);
                // Leaves name entry, then the records screen, to reach the menu again.
                Emulator.press(new int[] {-6, -6});
            }
        }
    }
}
