/*
 * Drives the running game through Game. Each test starts from the main menu, presses keys on the
 * Screen, waits for scenes to reach the top of the stack, and checks private fields it reads by
 * reflection. The game runs once for all tests, so settings and saved files carry from one test to
 * the next, and a test that changes settings leaves them as the other tests expect.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start, main menu, options, help and about, exit. */
public class AppLinkTest {
    private static String[] items(OptionMenu menu) throws Exception {
        return (String[]) Game.get(menu, "items");
    }

    @Test(timeout = 120000)
    public void startShowsTheTitleThenAKeyOpensTheMainMenu() throws Exception {
        OptionMenu menu = Game.mainMenu();
        assertEquals(Text.get(100), Game.get(menu, "titleText"));
        assertArrayEquals(new String[]{Text.get(111), Text.get(112), Text.get(113), Text.get(114),
                Text.get(115), Text.get(116)}, items(menu));
        // The scene at the bottom of the stack is GameMain, whose logoPhase has reached 4 once the
        // menu shows.
        assertEquals(4, Game.get(GameMain.class.cast(((Object[]) Game.get(Screen.class, "screenStack"))[0]), "logoPhase"));
    }

    @Test(timeout = 120000)
    public void mainMenuWrapsAndPicksWithFire() throws Exception {
        OptionMenu menu = Game.mainMenu();
        Game.press(Game.UP);
        // Up from entry 0 wraps to the sixth and last entry, and down wraps back to 0.
        assertEquals(5, menu.getSelected());
        Game.press(Game.DOWN);
        assertEquals(0, menu.getSelected());
        Game.pick(3);
        InfoBox help = (InfoBox) Game.waitForTop(InfoBox.class, 5000);
        assertEquals(Text.get(114), Game.get(help, "subtitle"));
        Game.press(Game.FIRE);
        Game.waitForTop(OptionMenu.class, 5000);
    }

    /**
     * config.dat is opened again on each call, so the bytes show what the options menu last saved
     * through close.
     */
    private static byte[] config() throws Exception {
        RecordStore file = new RecordStore("config.dat");
        file.open();
        DataInputStream in = file.getInputStream();
        return new byte[]{in.readByte(), in.readByte(), in.readByte()};
    }

    @Test(timeout = 120000)
    public void optionsShowAndSaveEachPick() throws Exception {
        Game.mainMenu();
        Game.pick(2);
        Game.pick(0);
        Game.pick(1);
        OptionMenu options = (OptionMenu) Game.waitForTop(OptionMenu.class, 5000);
        assertEquals(Text.get(6) + " " + Text.get(11), items(options)[0]);
        // Each pick is saved at once, without leaving the options.
        assertArrayEquals(new byte[]{1, 0, 0}, config());
        Game.pick(1);
        Game.pick(1);
        assertArrayEquals(new byte[]{0, 0, 0}, config());
        Game.pick(2);
        Game.pick(1);
        options = (OptionMenu) Game.waitForTop(OptionMenu.class, 5000);
        assertEquals(Text.get(7) + " " + Text.get(11), items(options)[1]);
        assertEquals(Text.get(8) + " " + Text.get(11), items(options)[2]);
        Game.pick(0);
        Game.pick(0);
        Game.pick(1);
        Game.pick(0);
        Game.pick(2);
        Game.pick(0);
        assertArrayEquals(new byte[]{1, 1, 0}, config());
        Game.pick(3);
        Game.waitForTop(OptionMenu.class, 5000);
        // Leaving the options with entry 3 returns to the main menu with music and sound both on,
        // as the other tests expect.
        assertTrue(Display.isMusicOn() && Display.isSoundOn());
    }

    @Test(timeout = 120000)
    public void helpAndAboutScrollAndClose() throws Exception {
        for (int entry = 3; entry <= 4; entry++) {
            Game.mainMenu();
            Game.pick(entry);
            InfoBox box = (InfoBox) Game.waitForTop(InfoBox.class, 5000);
            assertEquals(Text.get(entry == 3 ? 114 : 115), Game.get(box, "subtitle"));
            // Only the lengths are compared, so a body whose spaces were turned into '~' by
            // Text.wrap still matches.
            assertEquals(Text.get(entry == 3 ? 33 : 14).length(), ((String) Game.get(box, "body")).length());
            // The key is held for 400 ms by pressing and releasing it as separate calls, rather
            // than tapped with press.
            Game.screen().keyPressed(Game.DOWN);
            Thread.sleep(400);
            Game.screen().keyReleased(Game.DOWN);
            // Down stops with the text bottom at the panel bottom, so text that fits stays put.
            assertTrue((Integer) Game.get(box, "scrollY") + (Integer) Game.get(box, "contentHeight")
                    >= (Integer) Game.get(box, "panelY") + (Integer) Game.get(box, "panelHeight"));
            if (entry == 3) {
                Game.press(Game.UP);
                Thread.sleep(400);
            }
            Game.press(Game.FIRE);
            Game.waitForTop(OptionMenu.class, 5000);
        }
    }

    @Test(timeout = 120000)
    public void exitEndsTheMidletAndUnmountsTheStore() throws Exception {
        Game.mainMenu();
        Game.pick(5);
        Game.waitUntilEnded();
        assertNotSame(AppLink.instance, MIDletBridge.getCurrentMIDlet());
        // A null store shows that ending the MIDlet unmounted the store.
        assertNull(Game.get(RecordStore.class, "store"));
    }

    @Test(timeout = 180000)
    public void settingsAreReadBackWhenStartedAgain() throws Exception {
        Game.mainMenu();
        Game.pick(2);
        Game.pick(0);
        Game.pick(1);
        Game.pick(3);
        // restart ends the MIDlet and starts it again, so the values checked below come from the
        // saved config.
        Game.restart();
        assertFalse(Display.isMusicOn());
        assertTrue(Display.isSoundOn());
        Game.pick(2);
        Game.pick(0);
        Game.pick(0);
        Game.pick(3);
        assertTrue(Display.isMusicOn());
    }
}
