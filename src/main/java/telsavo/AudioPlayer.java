package telsavo;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the tracks under /telsavo/snd/ (0 music, 1 credits, 2 level clear), one at a time, while
 * sound is on and the device has MMAPI.
 */
public class AudioPlayer {

    /**
     * Track chosen to play, -1 for none.
     */
    static byte track = -1;

    private static Player player = null;

    /**
     * Starts track, time ms in.
     */
    public final void play(byte track, int time) {
        start(track, time);
    }

    /**
     * Changes the track; -1 stops.
     */
    public final void setTrack(byte track) {
        start(track, 0);
    }

    public static final void play(byte track) {
        start(track, 0);
    }

    private static final void start(byte next, int time) {
        if (player != null) {
            player.close();
            player = null;
        }
        track = -1;
        if (next < 0 || !PMIDlet.settings[0] || !PMIDlet.soundSupported) {
            return;
        }
        track = next;
        try {
            player = Manager.createPlayer(AudioPlayer.class.getResourceAsStream("/telsavo/snd/" + next + ".wav"), "audio/x-wav");
            player.realize();
            // The music and the credits loop; the level-clear tune plays once.
            player.setLoopCount(next == 2 ? 1 : -1);
            player.setMediaTime(time * 1000L);
            player.start();
        } catch (Exception ex) {
            // Also a RuntimeException: the emulator's player throws one where no audio line is free.
            ex.printStackTrace();
        }
    }
}
