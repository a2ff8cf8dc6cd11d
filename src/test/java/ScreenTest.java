/*
 * Checks how Screen passes key codes to its top scene: a pushed Recorder logs each key and
 * direction it gets.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class ScreenTest {
    /** Records what the top scene is handed. */
    static final class Recorder extends Scene {
        final Vector keys = new Vector();

        protected void run() {
        }

        protected void paintContent(Graphics g, boolean firstPaint) {
        }

        protected void keyPressed(int key, int direction) {
            keys.addElement(key + "/" + direction);
        }
    }

    @Test(timeout = 120000)
    public void topSceneGetsTheGameActionAndDirectionOfAKey() throws Exception {
        Game.mainMenu();
        Recorder recorder = new Recorder();
        // With running false no key reaches the scene, so the last '5' adds nothing.
        recorder.running = true;
        Screen.pushScreen(recorder);
        try {
            int[] codes = {Game.UP, Game.DOWN, Game.LEFT, Game.RIGHT, Game.FIRE, '5', '2', '9', '#', -6};
            for (int i = 0; i < codes.length; i++) {
                Game.screen().keyPressed(codes[i]);
            }
            recorder.running = false;
            Game.screen().keyPressed('5');
        } finally {
            // Popping in finally takes the recorder off even when a press throws.
            Screen.popScreen();
        }
        // E.g. UP arrives as key 1, direction 1, and '5' as 53, direction 9.
        assertEquals("[1/1, 6/2, 2/3, 5/4, -5/0, 53/9, 50/1, 57/8, 35/0, -6/0]", recorder.keys.toString());
    }
}
