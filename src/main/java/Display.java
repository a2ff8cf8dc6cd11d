import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Frame pacing, the sound and music switches, music playback and resource streams.
 */
public final class Display {
    /**
     * One timer paces the main loop through tick, endFrame and sleep, so these three calls must
     * stay on the same thread.
     */
    private static final FrameTimer timer = new FrameTimer();
    private static boolean soundOn;
    private static boolean musicOn;
    private static Player music;

    public static void tick() {
        timer.startFrame();
    }

    public static void endFrame() {
        timer.endFrame();
    }

    /** Waits until ms have passed since the last tick or sleep. */
    public static void sleep(long ms) throws InterruptedException {
        timer.sync(ms);
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static void setMusicOn(boolean on) {
        musicOn = on;
        // Turning music off also stops what is playing; turning it on starts nothing until the
        // next playMusic.
        if (!on) {
            stopMusic();
        }
    }

    public static boolean isMusicOn() {
        return musicOn;
    }

    /** Plays the MIDI resource name + ".mid" while music is on. */
    public static void playMusic(String name, boolean loop) {
        // Stopping first keeps at most one player open, and with music off the old track still
        // ends.
        stopMusic();
        if (!musicOn) {
            return;
        }
        try {
            music = Manager.createPlayer(openStream(name + ".mid"), "audio/midi");
            // A loop count of -1 repeats without end; 1 plays once.
            music.setLoopCount(loop ? -1 : 1);
            music.start();
        } catch (Exception e) {
            // A handset without a working sound device plays the game silently.
            music = null;
        }
    }

    public static void stopMusic() {
        if (music != null) {
            music.close();
            music = null;
        }
    }

    public static DataInputStream openStream(String name) {
        // Every resource name is looked up from the jar root.
        return new DataInputStream(Display.class.getResourceAsStream("/" + name));
    }
}
