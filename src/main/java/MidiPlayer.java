/*
 * Wraps one MMAPI Player for a music resource. The constructor realizes and prefetches it so that
 * start begins without loading, and any failure leaves player null, after which every call does
 * nothing. pause and resume pair up through pausedWhilePlaying, so resume restarts only what pause
 * stopped.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A Layer that plays a music resource through MMAPI. Made with no arguments it holds nothing and
 * its calls do nothing.
 */
public final class MidiPlayer implements Layer {
    private Player player;
    /**
     * True only between a pause that stopped playing music and the next resume.
     */
    private boolean pausedWhilePlaying;

    public MidiPlayer() {
    }

    public MidiPlayer(String path, String type, int loopCount) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            player = Manager.createPlayer(in, type);
            // The loop count follows MMAPI: -1 repeats without end.
            player.setLoopCount(loopCount);
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            System.out.println("music " + path + ": " + e);
            player = null;
        }
    }

    public void start() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            System.out.println("music start: " + e);
        }
    }

    public void pause() {
        pausedWhilePlaying = isPlaying();
        try {
            if (pausedWhilePlaying) {
                player.stop();
            }
        } catch (Exception e) {
            System.out.println("music pause: " + e);
        }
    }

    public void resume() {
        if (pausedWhilePlaying) {
            pausedWhilePlaying = false;
            start();
        }
    }

    public void setVolume(int level) {
        // A player without a VolumeControl ignores the level.
        VolumeControl volume = player == null ? null : (VolumeControl) player.getControl("VolumeControl");
        if (volume != null) {
            volume.setLevel(level);
        }
    }

    /** False once the music has played out, or was never there. */
    public boolean isPlaying() {
        return player != null && player.getState() == Player.STARTED;
    }

    /** Music needs no feeding: the player runs by itself. */
    public void advance() {
    }

    public void close() {
        if (player != null) {
            player.close();
            // Clearing player makes a second close, and every later call, do nothing.
            player = null;
        }
    }
}
