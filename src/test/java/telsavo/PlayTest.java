/*
 * Plays the game through the emulator's key presses and paint ticks, checking the game's state
 * after each step. One MIDlet is started for the whole class, so every test shares it, the static
 * fields of GameView and BubbleStage, and the stored records. backToMainMenu undoes what the
 * previous test left behind, a running game or a record's name entry, so each test starts at the
 * main menu.
 */
package telsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's jobs, driven through the canvas as a player drives them: keys in, ticks out.
 */
public class PlayTest {

    /**
     * Started once in toMainMenu and shared by every test.
     */
    private static PMIDlet midlet;

    @BeforeClass
    public static void toMainMenu() throws Exception {
        midlet = Emulator.start();
        // Two presses of key 5 pass the intro and the screen after it, reaching main menu state 2,
        // as StartTest traces.
        Emulator.press(new int[] {53, 53});
    }

    @Before
    public void backToMainMenu() {
        // Screen 1 means a game was left on the canvas; screen 0 is the menu, as the tests assert.
        if (midlet.canvas.screen == 1) {
            // as the pause menu's "main menu" answer does
            GameView.state = 8;
            Emulator.press(53);
        }
        if (midlet.mainMenu.state == 10) {
            // a score that entered the table: its name is saved, then the records are left
            Emulator.press(new int[] {-6, -6});
        }
        // Each test relies on this start; a failure here points to a screen the previous test left
        // that this setup does not handle.
        assertEquals(2, midlet.mainMenu.state);
    }

    @Test
    public void levelSelectLoadsOnlyReachedLevelsAndKeyFiveStartsPlay() throws Exception {
        // Record 2 holds the highest reached level index, which clearing level 1 later raises to
        // 1; writing 0 leaves only level 1 reachable.
        Storage.writeBytes((byte) 2, new byte[] {0});
        Emulator.play(0);
        assertEquals(0, GameView.level);
        // Level 1's map has 26 rows, and its first bubble entry is 1.
        assertEquals(26, Stage.world().map.grid.length);
        assertEquals(1, Stage.world().map.bubbleData[0][0]);
        assertEquals(3, GameView.lives);
        assertEquals(100, GameView.countdown);
    }

    @Test
    public void keysWalkClimbAndFire() throws Exception {
        Emulator.play(0);
        // Only the player and one pending pop are left, so nothing can hit the player and the
        // level does not end.
        Stage.clear();
        int x = Stage.playerX();
        // Key 4 moves left; key 6, below, moves right one tick at a time until x 108, on the
        // ladder.
        Emulator.hold(52, 3);
        assertTrue(Stage.playerX() < x);
        // level 1 has a ladder at columns 17 to 19
        while (Stage.playerX() < 108) {
            Emulator.hold(54, 1);
        }
        Emulator.paint(2);
        int y = Stage.playerY();
        // Key 2 climbs (y shrinks); key 8 then climbs back down to the floor line at y 150.
        Emulator.hold(50, 8);
        assertTrue(Stage.playerY() < y);
        Emulator.hold(56, 20);
        assertEquals(150, Stage.playerY());
        // One press of key 5 fires a single actor of kind 30, counted in liveCount.
        Emulator.hold(53, 1);
        assertEquals(1, Stage.world().liveCount);
        assertEquals(1, Stage.count(30));
    }

    @Test
    public void theCountdownRunsOutAndKillsThePlayer() throws Exception {
        Emulator.play(0);
        Stage.clear();
        // After 25 ticks the countdown has gone from 100 to 99.
        Emulator.paint(25);
        assertEquals(99, GameView.countdown);
        while (GameView.countdown > 0) {
            Emulator.paint(1);
        }
        assertEquals(1, BubbleStage.mode);
        // The cap of 200 ticks makes a stuck death fail the asserts instead of hanging; state 5 is
        // play.
        for (int i = 0; i < 200 && GameView.state == 5; ++i) {
            Emulator.paint(1);
        }
        // State 12 follows a lost life, with one life taken off.
        assertEquals(12, GameView.state);
        assertEquals(2, GameView.lives);
    }

    @Test
    public void aLostLifeRestartsTheLevelAndTheLastEndsTheGame() throws Exception {
        Emulator.play(0);
        Stage.die();
        assertEquals(12, GameView.state);
        assertEquals(2, GameView.lives);
        Emulator.press(53);
        // State 13 runs by itself over ticks, so paint rather than keys moves it on.
        while (GameView.state == 13) {
            Emulator.paint(1);
        }
        // The restarted level is back in play with four pops pending and one bubble of kind 1.
        Emulator.press(53);
        assertEquals(5, GameView.state);
        assertEquals(4, BubbleStage.pendingBubbles);
        assertEquals(1, Stage.count(1));
        Stage.die();
        Emulator.press(53);
        // Keys 5 are pressed through whatever screens follow until play resumes.
        while (GameView.state != 5) {
            Emulator.press(53);
        }
        Stage.die();
        assertEquals(12, GameView.state);
        // With 0 lives one more try is left; the death after it goes to state 9 instead of 12.
        assertEquals(0, GameView.lives);
        Emulator.press(53);
        while (GameView.state != 5) {
            Emulator.press(53);
        }
        Stage.die();
        assertEquals(9, GameView.state);
        // a score of 0 enters no table
        Emulator.press(-6);
        assertEquals(0, midlet.canvas.screen);
        assertEquals(2, midlet.mainMenu.state);
    }

    @Test
    public void aRestartedLevelKeepsItsUsedExtraLifeBox() throws Exception {
        // Settings flag 2 is stored and record 2 is set to 5, so level 6 is reachable.
        PMIDlet.settings[2] = true;
        Storage.writeFlags((byte) 1, PMIDlet.settings);
        Storage.writeBytes((byte) 2, new byte[] {5});
        // leaving level select reads the stored level again
        Emulator.toOption(1);
        Emulator.press(new int[] {53, -6});
        // level 6 has an extra life box at row 4, column 14
        Emulator.play(5);
        byte[][] grid = Stage.world().map.grid;
        // Tile 98 is the unused box; 71 is the tile a box becomes once used, as RulesTest shows
        // for box 95.
        assertEquals(98, grid[4][14]);
        grid[4][14] = 71;
        Stage.die();
        Emulator.press(53);
        while (GameView.state == 13) {
            Emulator.paint(1);
        }
        // The restart kept the changed tile instead of reloading it from the level's map.
        assertEquals(71, Stage.world().map.grid[4][14]);
    }

    @Test
    public void aClearedLevelPaysTheTimeLeftStoresProgressAndLoadsTheNext() throws Exception {
        Storage.writeBytes((byte) 2, new byte[] {0});
        Emulator.play(0);
        Stage.clear();
        // With no pops pending, the next tick counts the level as cleared.
        BubbleStage.pendingBubbles = 0;
        int score = GameView.score;
        Emulator.paint(1);
        assertEquals(3, GameView.state);
        // The bonus is 3 points per countdown unit left: 98 left adds 294.
        assertEquals(score + GameView.countdown * 3, GameView.score);
        // Leaving the bonus screen raises the level to index 1, stores it in record 2 and starts
        // loading in state 13.
        Emulator.press(-6);
        assertEquals(1, GameView.level);
        assertEquals(13, GameView.state);
        assertEquals(1, Storage.readBytes(2, 1)[0]);
        assertTrue(PMIDlet.settings[2]);
        while (GameView.state == 13) {
            Emulator.paint(1);
        }
        assertEquals(6, GameView.state);
        // back in the menu, level select now offers level 2
        GameView.state = 8;
        Emulator.press(53);
        Emulator.toOption(1);
        Emulator.press(53);
        // Level select opens at the highest reached level, index 1; key 6 steps down to page 0 and
        // key 4 back up to 1.
        assertEquals(1, midlet.mainMenu.pageIndex);
        Emulator.press(54);
        assertEquals(0, midlet.mainMenu.pageIndex);
        Emulator.press(52);
        assertEquals(1, midlet.mainMenu.pageIndex);
        Emulator.press(-6);
        assertEquals(2, midlet.mainMenu.state);
    }

    @Test
    public void clearingTheLastLevelShowsTheEndTextThenTheMenu() throws Exception {
        Emulator.play(0);
        // Setting the last level index makes this clear the end of the game.
        GameView.level = GameView.maxLevel - 1;
        Stage.clear();
        BubbleStage.pendingBubbles = 0;
        Emulator.paint(1);
        Emulator.press(-6);
        assertEquals(10, GameView.state);
        // Key 6 pages through the end text; ten presses are only a cap.
        for (int i = 0; i < 10 && GameView.state == 10; ++i) {
            Emulator.press(54);
        }
        // then the score, with the level's bonus, is checked against the table
        assertEquals(0, midlet.canvas.screen);
        // newRecordIndex -1 means the score placed nowhere, so the menu shows state 2 instead of
        // name entry state 10.
        assertEquals(GameView.newRecordIndex == -1 ? 2 : 10, midlet.mainMenu.state);
    }

    @Test
    public void thePauseMenuResumesSwitchesSoundAndReturnsToTheMenu() throws Exception {
        Emulator.play(0);
        // Key -7 opens the pause menu, state 0, and pauses the loop; key 5 on its first entry
        // resumes.
        Emulator.press(-7);
        assertEquals(0, GameView.state);
        assertTrue(midlet.canvas.loop.paused);
        Emulator.press(53);
        assertEquals(5, GameView.state);
        assertFalse(midlet.canvas.loop.paused);
        Emulator.press(-6);
        boolean sound = PMIDlet.settings[0];
        // The second entry flips sound, writes it to record 1 and stops the music (track -1) or
        // starts track 0.
        Emulator.press(new int[] {54, 53});
        assertEquals(!sound, PMIDlet.settings[0]);
        assertEquals(!sound, Storage.readFlags(1, 3)[0]);
        assertEquals(sound ? -1 : 0, AudioPlayer.track);
        // the vibration option is never offered
        Emulator.press(new int[] {54, 53});
        assertEquals(8, GameView.state);
        Emulator.press(-6);
        assertEquals(0, GameView.state);
        // Two entries down is the exit question, state 7; it is declined, then key 4 moves back up
        // and two presses of 5 leave for the menu.
        Emulator.press(new int[] {54, 53});
        assertEquals(7, GameView.state);
        Emulator.press(-6);
        Emulator.press(new int[] {52, 53, 53});
        assertEquals(0, midlet.canvas.screen);
        assertNotNull(midlet.mainMenu);
        assertEquals(2, midlet.mainMenu.state);
    }
}
