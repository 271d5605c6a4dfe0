package telsavo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches the game's world, its actor slots and its private steps, to set up a scene.
 */
class Stage {

    static BubbleStage world() throws Exception {
        return (BubbleStage) field(Emulator.midlet.game, "world");
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int[] ints(String name) throws Exception {
        return (int[]) field(world(), name);
    }

    static boolean[] active() throws Exception {
        return (boolean[]) field(world(), "active");
    }

    /**
     * Frees every slot but the player's, leaving one pop to go so that the level goes on.
     */
    static void clear() throws Exception {
        boolean[] active = active();
        for (int i = 1; i < active.length; ++i) {
            active[i] = false;
        }
        BubbleStage.pendingBubbles = 1;
    }

    /**
     * Spawns an actor at x, y in pixels; returns its slot.
     */
    static int spawn(int x, int y, int vx, int vy, int kind) throws Exception {
        Method spawn = BubbleStage.class.getDeclaredMethod("spawn", new Class[] {int.class, int.class, int.class, int.class, int.class});
        spawn.setAccessible(true);
        return ((Integer) spawn.invoke(world(), new Object[] {x << 7, y << 7, vx, vy, kind})).intValue();
    }

    static int playerX() throws Exception {
        return ints("posX")[0] >> 7;
    }

    static int playerY() throws Exception {
        return ints("posY")[0] >> 7;
    }

    /**
     * Slots holding an actor of kind.
     */
    static int count(int kind) throws Exception {
        int count = 0;
        for (int i = 1; i < active().length; ++i) {
            if (active()[i] && ints("kind")[i] == kind) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Puts a bubble on the player and ticks until the death has run.
     */
    static void die() throws Exception {
        clear();
        spawn(playerX(), playerY() - 24, 0, 0, 1);
        for (int i = 0; i < 200 && GameView.state == 5; ++i) {
            Emulator.paint(1);
        }
    }
}
