import javax.microedition.midlet.MIDlet;

public class AppLink extends MIDlet implements Runnable {
    public static AppLink instance;
    private volatile boolean started;

    public AppLink() {
        instance = this;
    }

    public void startApp() {
        try {
            Screen.show();
            if (!started) {
                started = true;
                new Thread(this).start();
            }
        } catch (Exception e) {
            // Any failure while setting up the screen ends the MIDlet instead of leaving it
            // running with no game thread.
            notifyDestroyed();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /** The flag is set in startApp before this thread starts, so a second startApp starts none. */
    public void run() {
        try {
            new GameMain().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on success and on failure alike, so the MIDlet always ends once the game loop
        // returns or throws.
        notifyDestroyed();
    }
}
