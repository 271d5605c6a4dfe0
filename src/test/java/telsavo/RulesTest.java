package telsavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on, each set up in level 1 around the player (x 87, column 14).
 */
public class RulesTest {

    @BeforeClass
    public static void toPlay() throws Exception {
        Emulator.start();
        Emulator.press(new int[] {53, 53});
        Emulator.play(0);
    }

    @Before
    public void emptyScene() throws Exception {
        BubbleStage world = Stage.world();
        world.weapon = 30;
        world.shotCount = 1;
        world.liveCount = 0;
        BubbleStage.mode = 0;
        Field lastKind = BubbleStage.class.getDeclaredField("lastKind");
        lastKind.setAccessible(true);
        lastKind.setInt(world, -1);
        Field burstAll = BubbleStage.class.getDeclaredField("burstAll");
        burstAll.setAccessible(true);
        burstAll.setBoolean(world, false);
        Stage.clear();
        Emulator.paint(1);
        assertEquals(5, GameView.state);
    }

    private static void fire() {
        Emulator.hold(53, 1);
        Emulator.paint(40);
    }

    /**
     * A bubble of kind above the player's head, then a shot, which reaches it within ten ticks.
     */
    private static int shootBubble(int kind) throws Exception {
        int slot = Stage.spawn(Stage.playerX(), 110, 40, 0, kind);
        Emulator.hold(53, 1);
        Emulator.paint(9);
        return slot;
    }

    @Test
    public void aHitBubbleSplitsInTwoSmallerOnesAndTheSmallestPops() throws Exception {
        BubbleStage.pendingBubbles = 9;
        int slot = shootBubble(0);
        assertEquals(11, Stage.world().kind[slot]);
        assertEquals(2, Stage.count(1));
        int[] velX = Stage.ints("velX");
        int sum = 0;
        for (int i = 1; i < 50; ++i) {
            if (Stage.active()[i] && Stage.world().kind[i] == 1) {
                sum += velX[i];
            }
        }
        assertEquals(0, sum);
        assertEquals(9, BubbleStage.pendingBubbles);
        Stage.clear();
        BubbleStage.pendingBubbles = 2;
        shootBubble(3);
        assertEquals(0, Stage.count(3));
        assertEquals(0, Stage.count(4));
        assertEquals(1, BubbleStage.pendingBubbles);
    }

    @Test
    public void poppingOneSizeInARowMultipliesThePoints() throws Exception {
        int[] kinds = {1, 1, 0};
        int[] points = {30, 60, 20};
        for (int i = 0; i < kinds.length; ++i) {
            Stage.clear();
            int score = GameView.score;
            shootBubble(kinds[i]);
            assertEquals(points[i], GameView.score - score);
        }
    }

    @Test
    public void eachItemGivesItsPowerUp() throws Exception {
        BubbleStage world = Stage.world();
        int[] score = {120, 150, 300, 50, 100, 100, 500, 1000, 500};
        // the burst last, as it lasts while big bubbles are left
        int[] kinds = {20, 21, 22, 23, 24, 25, 26, 28, 27};
        for (int k = 0; k < kinds.length; ++k) {
            int kind = kinds[k];
            Stage.clear();
            int before = GameView.score;
            int lives = GameView.lives;
            // two falling bubbles, far from the player
            int big = Stage.spawn(40, 60, 0, 100, 0);
            int small = Stage.spawn(140, 60, 0, 100, 3);
            Stage.spawn(Stage.playerX(), Stage.playerY() - 4, 0, 0, kind);
            Emulator.paint(1);
            assertEquals(0, Stage.count(kind));
            // with the burst, the big bubble's pop scores too
            assertEquals(score[kind - 20] + (kind == 27 ? 20 : 0), GameView.score - before);
            if (kind != 27) {
                assertEquals(0, world.kind[big]);
            }
            switch (kind) {
                case 20:
                    assertEquals(1, Stage.count(40));
                    break;
                case 23:
                    assertEquals(30, world.weapon);
                    assertEquals(2, world.shotCount);
                    break;
                case 24:
                    assertEquals(31, world.weapon);
                    assertEquals(1, world.shotCount);
                    break;
                case 25:
                    assertEquals(32, world.weapon);
                    assertEquals(3, world.shotCount);
                    fire();
                    break;
                case 26:
                    assertEquals(3, BubbleStage.mode);
                    break;
                case 27:
                    // every falling bubble bigger than the smallest bursts
                    assertEquals(11, world.kind[big]);
                    assertEquals(3, world.kind[small]);
                    break;
                case 28:
                    assertEquals(lives + 1, GameView.lives);
                    break;
            }
        }
    }

    @Test
    public void aShieldTakesOneHitThenBlinksAWhile() throws Exception {
        // a small bubble on the floor line, in the player's box
        BubbleStage.mode = 3;
        int low = Stage.spawn(Stage.playerX(), Stage.playerY() - 1, 0, 0, 3);
        // the world's step alone, as paint would hide what it throws
        Stage.world().update();
        assertEquals(2, BubbleStage.mode);
        assertEquals(14, Stage.world().kind[low]);
        Stage.clear();
        BubbleStage.mode = 3;
        // kinds 0 and 1 touch the player at the top corners of its box
        int slot = Stage.spawn(Stage.playerX(), Stage.playerY() - 24, 0, 0, 1);
        Emulator.paint(1);
        assertEquals(2, BubbleStage.mode);
        assertEquals(12, Stage.world().kind[slot]);
        Stage.spawn(Stage.playerX(), Stage.playerY() - 10, 0, 0, 3);
        Emulator.paint(74);
        assertEquals(2, BubbleStage.mode);
        for (int i = 0; i < 40 && BubbleStage.mode != 1; ++i) {
            Emulator.paint(1);
        }
        assertEquals(1, BubbleStage.mode);
    }

    @Test
    public void shotsBreakStripsBricksAndBoxesWhichDropTheirItems() throws Exception {
        byte[][] grid = Stage.world().map.grid;
        Stage.world().weapon = 30;
        // a box gives its item once and stays, used
        grid[10][14] = 95;
        fire();
        assertEquals(71, grid[10][14]);
        assertEquals(1, Stage.count(25));
        grid[10][14] = 0;
        // a cleared strip's break effect lasts four ticks and leaves the shot count alone
        Stage.clear();
        grid[10][14] = 51;
        Emulator.hold(53, 1);
        while (grid[10][14] != 0) {
            Emulator.paint(1);
        }
        // as if a second shot were in flight
        Stage.world().liveCount = 1;
        Emulator.paint(1);
        assertEquals(1, Stage.count(50));
        assertEquals(1, Stage.world().liveCount);
        // a brick in the first column breaks with the brick beside it, and the shot ends
        Stage.clear();
        grid[10][0] = 72;
        grid[10][1] = 72;
        Stage.spawn(2, 140, 0, -420, 30);
        Emulator.paint(30);
        assertEquals(0, grid[10][0]);
        assertEquals(0, grid[10][1]);
        assertEquals(0, Stage.count(30));
        // a hit brick of a strip breaks the whole strip; its other bricks drop their items
        Stage.clear();
        grid[10][12] = 54;
        grid[10][13] = 72;
        grid[10][14] = 84;
        grid[10][15] = 72;
        fire();
        for (int col = 12; col < 16; ++col) {
            assertEquals(0, grid[10][col]);
        }
        assertEquals(1, Stage.count(24));
        // the same upward
        Stage.clear();
        grid[8][14] = 63;
        grid[9][14] = 86;
        grid[10][14] = 72;
        fire();
        for (int row = 8; row < 11; ++row) {
            assertEquals(0, grid[row][14]);
        }
        assertEquals(1, Stage.count(26));
        // a loose brick breaks with the bricks beside it, and a hit item brick drops its item
        Stage.clear();
        grid[10][13] = 72;
        grid[10][14] = 87;
        grid[10][16] = 72;
        fire();
        assertEquals(0, grid[10][13]);
        assertEquals(0, grid[10][14]);
        assertEquals(72, grid[10][16]);
        assertEquals(1, Stage.count(27));
        grid[10][16] = 0;
        assertTrue(GameView.state == 5);
    }
}
