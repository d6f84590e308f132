/*
 * Wraps one MIDI Player for background music. It is prepared when created so that starting is
 * quick, and every media error is swallowed, so callers never handle sound failures.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music: one MIDI resource, realized and prefetched when it is created. Any failure
 * (a missing file, no MIDI device) leaves the player null, and every call then does nothing. The
 * callers check the sound setting themselves.
 */
public final class MidiPlayer {

    private Player player = null;

    public MidiPlayer(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.prefetch();
        } catch (Throwable e) {
            player = null;
            GameEngine.log("music: " + path + " load fail.");
        }
    }

    /**
     * Starts the music, or resumes it where stop() left it. Does nothing while it is already
     * playing, so callers may call it on every phase change. loop plays it endlessly.
     */
    public void play(boolean loop) {
        if (player == null) {
            return;
        }
        try {
            // setLoopCount is not allowed on a started player, so this check also keeps the calls
            // below from failing.
            if (player.getState() == Player.STARTED) {
                return;
            }
            // A loop count of -1 asks the player to repeat until stopped; 1 plays the music once.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Throwable e) {
        }
    }

    /**
     * Pauses the music. The player stays prefetched, so play() can start it again.
     */
    public void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Throwable e) {
        }
    }
}
