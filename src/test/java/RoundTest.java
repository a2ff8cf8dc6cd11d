/*
 * Plays the game by key presses and checks save slots, slot menus, the setup screen and whole
 * matches. Each test writes slots through Game, picks entries or presses keys, waits for the
 * expected scene to reach the top and reads its fields by name. Slot menus list slot n at entry n
 * - 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Save slots, the setup screen and the match, as GameMain plays them through MatchRound. */
public class RoundTest {
    private static String[] slotMenu() throws Exception {
        return (String[]) Game.get(Game.waitForTop(OptionMenu.class, 5000), "items");
    }

    /**
     * Builds a used slot's label, padding a one-digit map with a space: shown(4, 40) is text 103,
     * ":  4   ", text 56, ": 40".
     */
    private static String shown(int map, int total) {
        return Text.get(103) + ": " + (map <= 9 ? " " : "") + map + "   " + Text.get(56) + ": " + total;
    }

    private static CreationScreen setup() throws Exception {
        return (CreationScreen) Game.waitForTop(CreationScreen.class, 10000);
    }

    private static int state(Object scene) throws Exception {
        // States seen in these tests: 3 setup menu, 4 teams, 5 days, 6 help, 7 system, 8 prompt;
        // GameMain is at 6 on its result screen.
        return ((Number) Game.get(scene, "state")).intValue();
    }

    private static MatchRound model(CreationScreen setup) throws Exception {
        return (MatchRound) Game.get(setup, "model");
    }

    /** Backs out of the setup screen to the main menu. */
    private static void backOut(CreationScreen setup) throws Exception {
        Game.press(Game.FIRE);
        Game.mainMenu();
    }

    /** Plays the match with the team from the setup screen, then waits for the result screen. */
    private static GameMain play(CreationScreen setup, int team, boolean hints) throws Exception {
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        // The team must be unlocked and reachable to the right, or this loop runs until the
        // timeout.
        while (model(setup).teamIndex < team) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        if (hints) {
            InfoBox hint = (InfoBox) Game.waitForTop(InfoBox.class, 5000);
            // The hint before play must carry the round's help text, with the box's ~ breaks
            // turned back into spaces.
            assertEquals(model(setup).helpId, ((String) Game.get(hint, "body")).replace('~', ' '));
            Game.press(Game.FIRE);
        }
        GameMain game = (GameMain) Game.waitForTop(GameMain.class, 10000);
        while (state(game) != 6) {
            Thread.sleep(50);
        }
        return game;
    }

    /** The five scores, their total and the tries from the result screen. */
    private static int[] result(GameMain game) {
        // periodScores must split into five ~-separated numbers, so with total and tries there are
        // seven: "1~0~2~0~1~4~3" gives total 4, tries 3.
        String[] scores = (game.periodScores + "~" + game.totalScore + "~" + game.tries).split("~");
        int[] values = new int[7];
        for (int i = 0; i < 7; i++) {
            values[i] = Integer.parseInt(scores[i]);
        }
        return values;
    }

    @Test(timeout = 120000)
    public void newGameAsksBeforeOverwritingAndStartsFromMapZero() throws Exception {
        Game.mainMenu();
        Game.writeSlot(3, 4, 40);
        Game.writeSlot(4, 0, 0);
        Game.pick(1);
        String[] slots = slotMenu();
        // Slot 3 shows map 4, total 40; slot 4, written as 0, 0, shows text 108; entry 5 shows
        // text 80.
        assertEquals(shown(4, 40), slots[2]);
        assertEquals(Text.get(108), slots[3]);
        assertEquals(Text.get(80), slots[5]);
        Game.pick(2);
        OptionMenu confirm = (OptionMenu) Game.waitForTop(OptionMenu.class, 5000);
        // A used slot asks first: with ~ removed, the title is the slot's label between texts 106
        // and 107.
        assertEquals(Text.get(106) + shown(4, 40) + Text.get(107), ((String) Game.get(confirm, "titleText")).replace("~", ""));
        Game.pick(1);
        Game.mainMenu();
        assertArrayEquals(new int[]{4, 40}, Game.slot(3));

        LevelRunner runner = Game.newGame(3, false);
        // A new game opens level 0, but slot 3 is reset to 0, 0 only once the setup screen opens,
        // with target 15 and hints off.
        assertEquals(0, Game.get(runner, "number"));
        Game.press(Game.FIRE);
        CreationScreen setup = setup();
        assertArrayEquals(new int[]{0, 0}, Game.slot(3));
        assertEquals(15, Game.get(model(setup), "target"));
        assertFalse(model(setup).hintsEnabled);
        backOut(setup);
    }

    @Test(timeout = 120000)
    public void continueShowsTheNoticeForAnEmptySlotAndResumesAUsedOne() throws Exception {
        Game.mainMenu();
        Game.writeSlot(1, 2, 20);
        Game.writeSlot(4, 0, 0);
        Game.pick(0);
        Game.pick(3);
        // Continuing from slot 4, at 0, 0, shows a notice with subtitle text 110.
        InfoBox notice = (InfoBox) Game.waitForTop(InfoBox.class, 5000);
        assertEquals(Text.get(110), Game.get(notice, "subtitle"));
        Game.press(Game.FIRE);
        Game.mainMenu();

        Game.pick(0);
        assertEquals(shown(2, 20), slotMenu()[0]);
        Game.pick(0);
        CreationScreen setup = setup();
        // Resuming map 2 gives target 20; backing out keeps the slot's record.
        assertEquals(20, Game.get(model(setup), "target"));
        backOut(setup);
        assertArrayEquals(new int[]{2, 20}, Game.slot(1));
    }

    @Test(timeout = 120000)
    public void setupScreenMenusMoveWrapAndToggle() throws Exception {
        Game.mainMenu();
        Game.writeSlot(1, 1, 5);
        Game.pick(0);
        Game.pick(0);
        CreationScreen setup = setup();
        MatchRound round = model(setup);
        // The menu wraps from entry 0 up to entry 5 and back down.
        Game.press(Game.UP);
        assertEquals(5, Game.get(setup, "mainIndex"));
        Game.press(Game.DOWN);
        assertEquals(0, Game.get(setup, "mainIndex"));

        // Teams: on map 1 the third and fifth teams are locked.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(4, state(setup));
        int[] path = {Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.LEFT, Game.UP, Game.DOWN};
        // With teams 2 and 4 locked, right skips 1 to 3 and stays at 3, left skips back to 1, and
        // up and down step by one.
        int[] teams = {1, 3, 3, 1, 0, 1};
        for (int i = 0; i < path.length; i++) {
            Game.press(path[i]);
            assertEquals(teams[i], round.teamIndex);
        }
        Game.press('*');
        assertEquals(true, Game.get(setup, "showAverage"));
        Game.press('#');
        assertEquals(false, Game.get(setup, "showAverage"));
        Game.press(Game.FIRE);
        assertEquals(3, state(setup));

        // Days wrap both ways.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(5, state(setup));
        Game.press(Game.UP);
        assertEquals(6, Game.get(setup, "dayIndex"));
        Game.press(Game.DOWN);
        assertEquals(0, Game.get(setup, "dayIndex"));
        Game.press(Game.FIRE);

        // Help shows the round's help text.
        for (int i = 0; i < 3; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        assertEquals(6, state(setup));
        assertEquals(Text.get(191), round.helpId);
        Game.press(Game.FIRE);

        // System: sound effects, music (twice) and hints toggle, Back returns.
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        assertEquals(7, state(setup));
        // Each FIRE toggles the selected entry, so two presses restore sound and music; hints are
        // compared with the value just read.
        Game.press(Game.FIRE);
        assertFalse(Display.isSoundOn());
        Game.press(Game.FIRE);
        assertTrue(Display.isSoundOn());
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertFalse(Display.isMusicOn());
        Game.press(Game.FIRE);
        assertTrue(Display.isMusicOn());
        Game.press(Game.DOWN);
        boolean hints = round.hintsEnabled;
        Game.press(Game.FIRE);
        assertEquals(!hints, round.hintsEnabled);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(3, state(setup));

        // The prompt opens on No, which returns to the menu.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertEquals(8, state(setup));
        Game.press(Game.FIRE);
        assertEquals(3, state(setup));
        backOut(setup);
        // Leaving setup sets outcome 1 and saves nothing: slot 1 still holds 1, 5.
        assertEquals(1, round.outcome);
        assertArrayEquals(new int[]{1, 5}, Game.slot(1));
    }

    @Test(timeout = 180000)
    public void aLostRoundPlaysTheMapAgainAndAWonRoundSavesTheNext() throws Exception {
        Game.newGame(2, true);
        Game.press(Game.FIRE);
        GameMain game = play(setup(), 1, true);
        int[] lost = result(game);
        int total = 0;
        int tries = 0;
        for (int i = 0; i < 5; i++) {
            // A lost match scores 0 to 2 per period; the total is their sum, tries count the
            // scoring periods, and slot 2 stays 0, 0.
            assertTrue(lost[i] == 0 || (lost[i] >= 1 && lost[i] <= 2));
            total += lost[i];
            tries += lost[i] > 0 ? 1 : 0;
        }
        assertEquals(total, lost[5]);
        assertEquals(tries, lost[6]);
        assertArrayEquals(new int[]{0, 0}, Game.slot(2));

        // FIRE returns to the level scene for the same map, and another FIRE reopens setup.
        Game.press(Game.FIRE);
        Game.waitForTop(LevelRunner.class, 10000);
        Game.press(Game.FIRE);
        game = play(setup(), 0, true);
        int[] won = result(game);
        for (int i = 0; i < 5; i++) {
            // A won match scores 3 to 8 in each period with five tries, saves map 1 with the
            // total, and the next setup targets 18.
            assertTrue(won[i] >= 3 && won[i] <= 8);
        }
        assertEquals(won[0] + won[1] + won[2] + won[3] + won[4], won[5]);
        assertEquals(5, won[6]);
        assertArrayEquals(new int[]{1, won[5]}, Game.slot(2));

        Game.press(Game.FIRE);
        CreationScreen next = setup();
        assertEquals(18, Game.get(model(next), "target"));
        backOut(next);
    }

    @Test(timeout = 120000)
    public void theLastMapShowsTheEnding() throws Exception {
        Game.mainMenu();
        Game.writeSlot(3, 13, 300);
        Game.pick(0);
        Game.pick(2);
        // Map 13 resumes level scene 4, and going on shows the ending box with text 121.
        assertEquals(4, Game.get(Game.waitForTop(LevelRunner.class, 10000), "number"));
        Game.press(Game.FIRE);
        InfoBox ending = (InfoBox) Game.waitForTop(InfoBox.class, 10000);
        assertEquals(Text.get(121), ((String) Game.get(ending, "body")).replace('~', ' '));
        Game.press(Game.FIRE);
        Game.mainMenu();
    }

    @Test(timeout = 180000)
    public void savesAreFoundAgainWhenStartedAgain() throws Exception {
        Game.mainMenu();
        Game.writeSlot(4, 3, 33);
        // After a restart slot 4's label is read back at entry 3; entry 5 leaves the menu.
        Game.restart();
        Game.pick(0);
        assertEquals(shown(3, 33), slotMenu()[3]);
        Game.pick(5);
        Game.mainMenu();
    }
}
