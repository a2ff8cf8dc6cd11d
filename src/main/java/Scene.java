import javax.microedition.lcdui.Graphics;

/**
 * A part of the game that Screen keeps on its stack: it paints every frame while it is visible
 * and, on top of the stack, gets the keys. execute pushes it, runs its loop and pops it.
 */
public abstract class Scene {
    // Makes every scene on the stack paint, including those whose loop is not running.
    public static boolean drawingEnabled;
    // Set by a scene while its loop runs.
    protected boolean running;

    public final void execute() throws Exception {
        // Pushed before run so the scene paints and gets the keys while its loop runs.
        Screen.pushScreen(this);
        try {
            run();
        } finally {
            Screen.popScreen();
        }
    }

    protected abstract void run() throws Exception;

    protected abstract void paintContent(Graphics g, boolean firstPaint);

    /** Paints into the back buffer. */
    protected void paint(Graphics g) {
    }

    /** Releases what the scene holds; the stack is not touched. */
    public void close() {
    }

    public final boolean isVisible() {
        // A scene paints while its own loop runs, or whenever drawing is enabled for all.
        return running || drawingEnabled;
    }

    protected void keyPressed(int key, int direction) {
    }

    protected void keyReleased(int key, int direction) {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    public static void repaintNow() {
        Screen.repaintNow();
    }
}
