package telsavo;

/**
 * Timing values shared by the loop and the game.
 */
final class Delays {

    /**
     * Loop delay in the game, ms a tick.
     */
    static int inGame = 40;

    /**
     * Set to 0 when the player fires.
     */
    static int fireCooldown = 0;

    /**
     * Key held in play, handed to the game every tick; 0 for none.
     */
    static int lastKey = 0;
}
