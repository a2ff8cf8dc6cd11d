import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs AppLink once for all tests in MicroEmulator's Headless host, in the tests' own class
 * loader, and presses keys on its Screen as the handset would.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    /**
     * The host is started once per class loader; later calls only start the MIDlet again.
     */
    private static boolean started;

    /** Starts the game if it isn't running and brings it to the main menu. */
    static synchronized OptionMenu mainMenu() throws Exception {
        if (!started) {
            started = true;
            // The system class loader makes the game's classes the tests' own, so their statics
            // can be read directly.
            Headless.main(new String[]{"--logCallLocation", "false", "--appclassloader", "system",
                    "--resizableDevice", "240", "320", "AppLink"});
        } else if (MIDletBridge.getCurrentMIDlet() != AppLink.instance) {
            // A handset starts the MIDlet again in a new VM, where this flag starts off.
            Scene.drawingEnabled = false;
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        // Allows up to 60 s for the title menu to appear.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            Scene top = top();
            if (top instanceof OptionMenu && Text.get(100).equals(get(top, "titleText")) && ready(top)) {
                return (OptionMenu) top;
            }
            // Fire is pressed every 100 ms while GameMain is in state 4, until the menu is up.
            if (top instanceof GameMain && (Integer) get(top, "state") == 4) {
                press(FIRE);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no main menu but " + top());
    }

    static Screen screen() {
        return (Screen) javax.microedition.lcdui.Display.getDisplay(AppLink.instance).getCurrent();
    }

    static void press(int key) throws InterruptedException {
        screen().keyPressed(key);
        screen().keyReleased(key);
        // The pause gives the game loop time to act on the key.
        Thread.sleep(150);
    }

    static Scene top() throws Exception {
        int size = (Integer) get(Screen.class, "stackSize");
        // Only the first stackSize entries of screenStack are live.
        return size == 0 ? null : ((Scene[]) get(Screen.class, "screenStack"))[size - 1];
    }

    /** Waits until a scene of the type is on top and ready for keys. */
    static Scene waitForTop(Class type, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Scene top = top();
            if (type.isInstance(top) && ready(top)) {
                return top;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getName() + " on top but " + top());
    }

    private static boolean ready(Scene scene) throws Exception {
        if (scene instanceof OptionMenu || scene instanceof InfoBox) {
            // Menus and boxes take keys only in state 5 and CreationScreen only in 3; other scenes
            // once visible.
            return ((Number) get(scene, "state")).intValue() == 5;
        }
        if (scene instanceof CreationScreen) {
            return ((Number) get(scene, "state")).intValue() == 3;
        }
        return scene.isVisible();
    }

    /** Picks entry index of the menu on top, which starts on entry 0. */
    static void pick(int index) throws Exception {
        OptionMenu menu = (OptionMenu) waitForTop(OptionMenu.class, 5000);
        for (int i = 0; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
        // Returns only once that menu is no longer on top.
        while (top() == menu) {
            Thread.sleep(50);
        }
    }

    /** New game in the slot, overwriting it if asked; returns the intermediate scene. */
    static LevelRunner newGame(int slot, boolean hints) throws Exception {
        mainMenu();
        pick(1);
        pick(slot - 1);
        OptionMenu next = (OptionMenu) waitForTop(OptionMenu.class, 5000);
        // A title starting with string 106 asks about overwriting first; entry 0 goes on.
        if (((String) get(next, "titleText")).startsWith(Text.get(106))) {
            pick(0);
        }
        // Entry 0 turns hints on, 1 off.
        pick(hints ? 0 : 1);
        return (LevelRunner) waitForTop(LevelRunner.class, 10000);
    }

    /** Exits through the main menu, waits for the MIDlet to end, and starts it again. */
    static OptionMenu restart() throws Exception {
        mainMenu();
        pick(5);
        waitUntilEnded();
        return mainMenu();
    }

    static void waitUntilEnded() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Gives up after 5 s without failing; callers check the MIDlet themselves.
        while (MIDletBridge.getCurrentMIDlet() == AppLink.instance && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /** A save slot's map and total, read as GameMain reads them. */
    static int[] slot(int n) throws Exception {
        RecordStore file = new RecordStore("reg" + n + ".dat");
        file.open();
        java.io.DataInputStream in = file.getInputStream();
        int map = in.readByte();
        // Map 0 counts as a total of 0 without the int being read.
        return new int[]{map, map == 0 ? 0 : in.readInt()};
    }

    static void writeSlot(int n, int map, int total) throws Exception {
        RecordStore file = new RecordStore("reg" + n + ".dat");
        file.open();
        java.io.DataOutputStream out = file.getOutputStream();
        out.writeByte(map);
        out.writeInt(total);
        // Closing the file, not the stream, writes the record.
        file.close();
    }

    /** A pixel of what the Screen shows, as 0xRRGGBB. */
    static int pixel(int x, int y) throws Exception {
        Field buffer = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] rgb = new int[1];
        ((javax.microedition.lcdui.Image) buffer.get(screen())).getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte.
        return rgb[0] & 0xFFFFFF;
    }

    static Object get(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Static fields are read with a null owner.
        return field.get(owner instanceof Class ? null : owner);
    }
}
