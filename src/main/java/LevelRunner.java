/*
 * Runs one level as a scene. run creates the shared back buffer if none exists, loads the level,
 * then loops, pointing the map's camera at the focus point and repainting each pass until
 * keyPressed sets done, and releases the level afterwards. keyPressed only changes the focus and
 * done, which the loop reads on its next pass. paintContent draws the map over the whole screen,
 * then the shapes against the same camera.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The intermediate scene: shows a level's map and shapes until 5 or fire. The arrow keys move
 * the view a page at a time.
 */
public final class LevelRunner extends Scene {
    private final int number;
    private Level level;
    private int focusX;
    private int focusY;
    private boolean done;

    public LevelRunner(int number) {
        this.number = number;
    }

    protected final void run() throws Exception {
        if (!Screen.hasBuffer()) {
            Screen.createBuffer();
        }
        level = new Level(number);
        FrameTimer timer = new FrameTimer();
        running = true;
        while (!done) {
            timer.startFrame();
            level.map.updateCamera(focusX, focusY);
            Scene.repaintNow();
            timer.endFrame();
            // Each pass lasts at least 70 ms from startFrame, so the loop runs at most about 14
            // frames a second.
            timer.sync(70L);
        }
        running = false;
        level.release();
    }

    protected final void paintContent(Graphics g, boolean firstPaint) {
        TileMap map = level.map;
        if (firstPaint) {
            map.dirty = true;
        }
        try {
            map.paint(g, 0, 0, Screen.width, Screen.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        level.paintShapes(g, map.getCamX(), map.getCamY());
    }

    protected final void keyPressed(int key, int direction) {
        TileMap map = level.map;
        if (direction == 9 || key == -5 || key == 53) {
            done = true;
        } else if (direction == 1 || direction == 2) {
            // The focus stays inside the map: with 20 rows of 16 pixels it is clamped to 0..319.
            focusY = Math.max(0, Math.min(map.rows * map.tileHeight - 1,
                    focusY + (direction == 1 ? -level.pageHeight : level.pageHeight)));
        } else if (direction == 3 || direction == 4) {
            focusX = Math.max(0, Math.min(map.columns * map.tileWidth - 1,
                    focusX + (direction == 3 ? -level.pageWidth : level.pageWidth)));
        }
    }
}
