/*
 * Runs the game's front end on one thread: a timed logo sequence, a title screen with a blinking
 * prompt, and a main menu whose entries start or continue a saved game, edit options, or show help
 * and about boxes. The integer state field is shared between the control flow (run, playLevel) and
 * the painting callbacks (paintContent, paint), so every branch sets state before calling
 * Scene.repaintNow. keyPressed is the only writer of the keyPressed and exitFlag flags, which the
 * loops in run and playLevel poll. Settings live in config.dat, and each save slot is a regN.dat
 * file whose first byte selects where play resumes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class GameMain extends Scene {
    /**
     * Screen mode read by paintContent: 0 logos, 2 menu background, 3 black screen during a round,
     * 4 title prompt, 5 main menu (nothing extra drawn here), 6 round results.
     */
    private int state;
    private ResourcePack titleArt;
    private ResourcePack logoArt;
    /**
     * Which logo screen (0 to 4) paintContent draws while state is 0; it stays at 4 after
     * initialize.
     */
    private int logoPhase = 0;
    private boolean keyPressed;
    /**
     * Only the value 4, set by the main menu's exit entry, ends the loop in run.
     */
    private int exitCode;
    /**
     * Set to 1 by keyPressed; the result screen in playLevel waits for it, and playLevel and
     * initialize reset it to 0.
     */
    private int exitFlag;
    public int animTick;
    /**
     * Two colour sets built from Text.createColors with entries 1 and 2 replaced; every menu and
     * box here takes palettes[0], and the menus also take palettes[1].
     */
    public static int[][] palettes;
    public String resultLabels;
    /**
     * These three strings are filled by playLevel after a round and painted by paintContent in
     * state 6.
     */
    public String periodScores;
    public String totalScore;
    public String tries;
    /**
     * Read from config.dat and written back by saveConfig; nothing in this class changes it.
     */
    private byte difficulty;
    /**
     * Not part of config.dat, so it starts as true on every launch and keeps only in-session
     * changes.
     */
    public boolean hintsOn = true;


    /**
     * Each logo phase is set, painted at once, then held by a sleep, and the next load overlaps
     * the following screen: fontBig and the palettes load during phase 1, the sound flags during
     * phase 2. The held phases add up to 18 seconds.
     */
    private void initialize() throws Exception {
        exitFlag = 0;
        if (!Screen.hasBuffer()) {
            Screen.createBuffer();
        }
        Display.tick();
        Text.loadFont("fontSmall");
        logoArt = new ResourcePack("logos.lmb");
        // Allocated here but filled only after fontBig loads in phase 1.
        palettes = new int[2][];
        Text.loadStrings("txts.str");
        Scene.drawingEnabled = true;
        Display.tick();
        logoPhase = 0;
        Scene.repaintNow();
        Display.sleep(3000);
        Display.tick();
        logoPhase = 1;
        Scene.repaintNow();
        Text.loadFont("fontBig");
        Text.setFont("fontSmall");
        palettes[0] = Text.createColors();
        palettes[0][1] = 0xFFC2FB7F;
        palettes[0][2] = 0xFF2D755D;
        palettes[1] = Text.createColors();
        palettes[1][1] = 0xFF89B654;
        palettes[1][2] = 0xFF1C4E3D;
        Display.sleep(3000);
        Display.tick();
        logoPhase = 2;
        Scene.repaintNow();
        Display.setMusicOn(true);
        Display.setSoundOn(true);
        Display.sleep(3000);
        Display.tick();
        logoPhase = 3;
        Scene.repaintNow();
        Display.sleep(3000);
        Display.tick();
        logoPhase = 4;
        Scene.repaintNow();
        Display.sleep(3000);
        // Phase 4 has no logo frame and stays up for two sleeps, six seconds.
        Display.sleep(3000);
        state = 2;
        // Creates the file system on first run, so mount and the config read below always have a
        // store.
        if (!RecordStore.exists()) {
            RecordStore.create("rmsFileSystem.bin");
        }
        RecordStore.mount();
        RecordStore configFile;
        (configFile = new RecordStore("config.dat")).open();
        DataInputStream in;
        // Stored order: sound flag, music flag, difficulty
        Display.setSoundOn((in = configFile.getInputStream()).readByte() == 1);
        Display.setMusicOn(in.readByte() == 1);
        difficulty = in.readByte();
        configFile.close();
        // The logo pack is released only after every logo phase has been painted, since
        // paintContent reads its frame heights while state is 0.
        logoArt.release();
        logoArt = null;
    }

    /**
     * Loading is skipped when a pack is already held, so run and playLevel can call this
     * repeatedly without reloading.
     */
    private void loadTitle() throws Exception {
        if (titleArt == null) {
            titleArt = new ResourcePack("title.lmb");
        }
    }

    /**
     * Clears the field even when it was already null, so a later loadTitle always finds null and
     * reloads.
     */
    private void unloadTitle() {
        if (titleArt != null) {
            titleArt.release();
        }
        titleArt = null;
    }

    /**
     * Each pass of the loop ticks the display, restores the title art if playLevel freed it,
     * repaints, sleeps 100 ms, and then acts on state: state 4 waits for any key, and state 5 runs
     * one main-menu choice and returns to state 5. The loop ends only when the exit choice sets
     * exitCode to 4.
     */
    public final void run() throws Exception {
        initialize();
        keyPressed = false;
        state = 4;
        do {
            // fontSmall is loaded at the top of every pass and unloaded at the bottom, so each
            // pass leaves the font state as it found it.
            Text.loadFont("fontSmall");
            Display.tick();
            // The counter wraps at 100, and 100 is a multiple of 10, so the blink in paintContent
            // keeps an even rhythm across the wrap.
            animTick++;
            if (animTick >= 100) {
                animTick = 0;
            }

            // playLevel unloads the title art before a round, so the first pass back reloads it
            // and paints it into the back buffer.
            if (titleArt == null) {
                loadTitle();
                Screen.getBufferGraphics().setColor(0);
                Screen.getBufferGraphics().fillRect(0, 0, Screen.width, Screen.height);
                drawTitleArt(Screen.getBufferGraphics(), 0);
            }
            Scene.drawingEnabled = true;
            Scene.repaintNow();
            Display.sleep(100);
            exitCode = 0;
            // keyPressed is cleared at the end of every pass, so only a press during the current
            // pass moves the title prompt on to the menu.
            if (state == 4) {
                if (keyPressed) {
                    state = 5;
                }
            } else if (state == 5) {
                // Drawing is turned off while a modal menu runs so this scene does not paint over
                // it.
                Scene.drawingEnabled = false;
                OptionMenu mainMenu;
                (mainMenu = new OptionMenu(5, 65, "fontBig", "fontBig", palettes[0],
                        palettes[1], 111, 6, true, Text.get(100), titleArt)).execute();
                Scene.drawingEnabled = true;
                Text.setClip(0, 0, Screen.width, Screen.height);
                byte choice;
                // Choices 0 and 1 share the slot picker: 0 continues a saved slot, 1 starts a new
                // game in it.
                switch (choice = mainMenu.getSelected()) {
                    case 0:
                    case 1:
                        // Five slot descriptions for registers 1 to 5 plus a final back entry at
                        // index 5.
                        String[] slotNames = new String[6];
                        for (int i2 = 0; i2 < 5; i2++) {
                            slotNames[i2] = describeRegister(i2 + 1);
                        }
                        slotNames[5] = Text.get(80);

                        OptionMenu slotMenu;
                        (slotMenu = new OptionMenu(5, 65, "fontBig", "fontSmall",
                                palettes[0], palettes[1], slotNames, true, Text.get(102), titleArt)).execute();
                        slotMenu.close();
                        byte iSelected;
                        if ((iSelected = slotMenu.getSelected()) != 5) {
                            // Continuing a slot needs no confirmation, so ok starts at 1 and only
                            // a new game can clear it.
                            int ok = 1;
                            int i;
                            if (choice == 1) {
                                i = iSelected + 1;
                                // Ask before overwriting a used slot
                                if (!describeRegister(i).equals(Text.get(108))) {
                                    String warning = Text.get(106) + "~" + describeRegister(i) + "~" + Text.get(107);
                                    OptionMenu confirmMenu;
                                    (confirmMenu = new OptionMenu(5, 65, "fontSmall", "fontBig", palettes[0],
                                            palettes[1], 97, 2, true, warning, titleArt)).execute();
                                    confirmMenu.close();
                                    // Only the menu's first entry confirms the overwrite; any
                                    // other selection cancels.
                                    ok = confirmMenu.getSelected() == 0 ? 1 : 0;
                                }
                                if (ok != 0) {
                                    OptionMenu hintMenu;
                                    (hintMenu = new OptionMenu(5, 65, "fontBig", "fontBig",
                                            palettes[0], palettes[1], true, Text.get(8), titleArt)).execute();
                                    hintsOn = hintMenu.getSelected() == 0;
                                    hintMenu.close();
                                }
                            }
                            if (ok != 0) {
                                // Continuing an empty slot shows a notice instead; slots are
                                // 1-based, so list index 0 is register 1.
                                if (choice == 0 && describeRegister(iSelected + 1).equals(Text.get(108))) {
                                    InfoBox emptySlotBox;
                                    (emptySlotBox = new InfoBox(5, 65, Screen.height - 55,
                                            "fontSmall", Text.get(109), palettes[0], 0, 20, Text.get(110), titleArt))
                                            .execute();
                                    emptySlotBox.close();
                                    // Leaves the switch directly, skipping playLevel; state then
                                    // returns to 5.
                                    break;
                                }
                                // The background is shown for 400 ms and the main menu is freed
                                // before playLevel loads the heavier scenes.
                                state = 2;
                                Screen.setScene(this);
                                Scene.repaintNow();
                                Display.sleep(400L);
                                Scene.drawingEnabled = false;
                                mainMenu.close();
                                System.gc();
                                playLevel(iSelected + 1, choice == 1);
                            }
                        }
                        break;
                    case 2:
                        boolean done = false;
                        do {
                            // The list is rebuilt on every pass so each on/off suffix reflects a
                            // setting just changed.
                            String[] options = new String[4];
                            for (int index = 0; index < 3; index++) {
                                options[index] = Text.get(6 + index);
                            }
                            // Text.get(10) is appended when the setting is on and Text.get(11)
                            // when it is off.
                            options[0] = options[0] + (Display.isMusicOn() ? " " + Text.get(10) : " " + Text.get(11));
                            options[1] = options[1] + (Display.isSoundOn() ? " " + Text.get(10) : " " + Text.get(11));
                            options[2] = options[2] + (hintsOn ? " " + Text.get(10) : " " + Text.get(11));
                            options[3] = Text.get(119);
                                OptionMenu optionsMenu;
                                (optionsMenu = new OptionMenu(6, 65, "fontBig", "fontBig", palettes[0], palettes[1],
                                        options, true, Text.get(113), titleArt)).execute();
                                optionsMenu.close();
                            switch (optionsMenu.getSelected()) {
                                case 0:
                                    OptionMenu musicMenu;
                                    (musicMenu = new OptionMenu(5, 65, "fontBig", "fontBig",
                                            palettes[0], palettes[1], true, Text.get(6), titleArt)).execute();
                                    Display.setMusicOn(musicMenu.getSelected() == 0);
                                    musicMenu.close();
                                    break;
                                case 1:
                                    OptionMenu soundMenu;
                                    (soundMenu = new OptionMenu(5, 65, "fontBig", "fontBig",
                                            palettes[0], palettes[1], true, Text.get(7), titleArt)).execute();
                                    Display.setSoundOn(soundMenu.getSelected() == 0);
                                    soundMenu.close();
                                    break;
                                case 2:
                                    OptionMenu hintsMenu;
                                    (hintsMenu = new OptionMenu(5, 65, "fontBig", "fontBig",
                                            palettes[0], palettes[1], true, Text.get(8), titleArt)).execute();
                                    hintsOn = hintsMenu.getSelected() == 0;
                                    hintsMenu.close();
                                    break;
                                case 3:
                                    done = true;
                                    break;
                            }
                            // Runs after every pick, including the back entry, so config.dat
                            // matches the current settings whenever this loop ends.
                            saveConfig();
                            optionsMenu.close();
                        } while (!done);
                        break;

                    case 3:
                        InfoBox helpBox;
                        (helpBox = new InfoBox(5, 65, Screen.height - 55, "fontSmall", Text.get(33), palettes[0], 0, 20,
                                Text.get(114), titleArt)).execute();
                        helpBox.close();
                        break;
                    case 4:
                        InfoBox aboutBox;
                        (aboutBox = new InfoBox(5, 65, Screen.height - 55, "fontSmall", Text.get(14), palettes[0], 0, 20,
                                Text.get(115), titleArt)).execute();
                        aboutBox.close();
                        break;
                    case 5:
                        // Ends the loop in run once this pass finishes.
                        exitCode = 4;
                        break;
                }
                // Every choice that does not exit brings the next pass back to the main menu.
                state = 5;
            }
            keyPressed = false;
            Text.unloadFont("fontSmall");
        } while (exitCode != 4);

        // Cleanup happens only after the normal exit; an exception from run skips it.
        Screen.releaseBuffer();
        RecordStore.unmount();
    }

    /**
     * Writes the same three bytes, in the same order, that initialize reads: sound, music,
     * difficulty.
     */
    private void saveConfig() throws Exception {
        RecordStore dFile;
        (dFile = new RecordStore("config.dat")).open();
        DataOutputStream out;
        (out = dFile.getOutputStream()).writeByte(Display.isSoundOn() ? 1 : 0);
        out.writeByte(Display.isMusicOn() ? 1 : 0);
        out.writeByte(difficulty);
        out.close();
        dFile.close();
    }

    /**
     * Returns only the slot's first byte, the value playLevel uses to choose the next scene.
     */
    private static int readRegister(int no) throws Exception {
        RecordStore iRS;
        (iRS = new RecordStore("reg" + no + ".dat")).open();
        DataInputStream in;
        byte state = (in = iRS.getInputStream()).readByte();
        in.close();
        iRS.close();
        return state;
    }

    /**
     * A first byte of 0 marks an empty slot and yields Text.get(108), which callers compare
     * against to test emptiness.
     */
    private static String describeRegister(int no) throws Exception {
        String szState = "";
        RecordStore iRS;
        (iRS = new RecordStore("reg" + no + ".dat")).open();
        DataInputStream in;
        byte state;
        // Otherwise the byte is followed by an int; values up to 9 get a leading space so single
        // digits line up, e.g. byte 7 and int 1500 give label103 + ":  7   " + label56 + ": 1500".
        if ((state = (in = iRS.getInputStream()).readByte()) == 0) {
            szState = Text.get(108);
        } else {
            szState += Text.get(103) + ": "
                    + (state <= 9 ? " " : "") + state
                    + "   " + Text.get(56) + ": " + in.readInt();
        }
        in.close();
        iRS.close();
        return szState;
    }

    /**
     * Each pass reads where the slot stands, plays any scene mapped to that value, then either a
     * round or the ending box. Passes repeat while the round outcome is none of 1, 3 or 4, and
     * after the first pass the slot is always re-read from its register.
     */
    private void playLevel(int slot, boolean newGame) {
        int outcome = 2;
        try {
            do {
                Scene.drawingEnabled = false;
                // A new game ignores the register and starts from value 0.
                int mapID = newGame ? 0 : readRegister(slot);
                int levelIndex = -1;
                // Some saved states play an intermediate scene first
                switch (mapID) {
                    case 0:
                        levelIndex = 0;
                        break;
                    case 6:
                        levelIndex = 1;
                        break;
                    case 7:
                        levelIndex = 2;
                        break;
                    case 9:
                        levelIndex = 3;
                        break;
                    case 13:
                        levelIndex = 4;
                        break;
                }
                // Only values 0, 6, 7, 9 and 13 map to a LevelRunner scene: a saved 6 plays scene
                // 1 and then a round, while a saved 3 goes straight to the round.
                if (levelIndex != -1) {
                    unloadTitle();
                    Display.playMusic("menu", true);
                    System.gc();
                    new LevelRunner(levelIndex).execute();
                    Ads.clearCache();
                    System.gc();
                }
                // Reloaded so the background paint below has its art after the scene freed it.
                loadTitle();

                state = 2;
                Display.stopMusic();

                // Maps 0 to 12 play a round, while map 13 and above show the ending box and set
                // outcome to 4, which ends the loop.
                if (mapID < 13) {
                    Scene.drawingEnabled = true;
                    Scene.repaintNow();
                    Scene.drawingEnabled = false;
                    unloadTitle();
                    System.gc();

                    // The title art is freed first to make room for the round, and state 3 keeps
                    // this scene painting black behind it.
                    MatchRound round = new MatchRound((byte) slot, newGame, hintsOn);
                    state = 3;
                    round.execute();
                    outcome = round.outcome;
                    // Example: period scores 10, 20, 30, 40, 50 give periodScores
                    // "10~20~30~40~50", totalScore "150".
                    periodScores = "" + round.firstScore + "~" + round.secondScore + "~"
                            + round.thirdScore + "~" + round.fourthScore + "~"
                            + round.fifthScore;
                    totalScore = "" + (round.firstScore + round.secondScore + round.thirdScore
                            + round.fourthScore + round.fifthScore);
                    tries = "" + round.tryCount;
                    round.close();
                    System.gc();
                    state = 2;
                    Scene.drawingEnabled = true;
                    Scene.repaintNow();
                    loadTitle();
                    Scene.repaintNow();
                    Scene.drawingEnabled = false;
                    System.gc();

                    // This is the same test the outer loop repeats on, so the results screen
                    // appears only on passes that continue to another round.
                    if (outcome != 1 && outcome != 4 && outcome != 3) {
                        Text.setFont("fontSmall");
                        resultLabels = Text.get(151);
                        state = 6;
                        Scene.drawingEnabled = true;
                        // Wait for a key press from keyPressed
                        do {
                            Display.tick();
                            Scene.repaintNow();
                            Display.sleep(100);
                        } while (exitFlag != 1);
                    }

                    state = 2;
                    Scene.drawingEnabled = true;
                    Scene.repaintNow();
                    Scene.drawingEnabled = false;

                    exitFlag = 0;
                    // Later passes read the slot's register rather than starting from 0 again.
                    newGame = false;
                    state = 0;
                }

                if (mapID > 12) {
                    outcome = 4;
                    InfoBox endBox;
                    (endBox = new InfoBox(5, 65, Screen.height - 55, "fontSmall", Text.get(121), palettes[0], 0, 20,
                            null, titleArt)).execute();
                    endBox.close();
                }
            } while (outcome != 1 && outcome != 4 && outcome != 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores the menu background whatever happened, including after an exception inside the
        // loop.
        state = 2;
        Scene.drawingEnabled = true;
        Scene.repaintNow();
    }


    /**
     * The logo branch is the only part that reads logoArt, which initialize frees once all logo
     * phases are painted.
     */
    public final void paintContent(Graphics g, boolean repaint) {
        g.setClip(0, 0, Screen.width, Screen.height);
        if (state == 0) {
            switch (logoPhase) {
                case 0:
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    Text.setColors(new int[]{0, 0xFF000000, 0, 0});
                    // Phase 0 places its text 20 pixels below the logo, using half the frame
                    // height from the screen centre; phases 1 and 2 place it above.
                    Text.drawText(g, Screen.centerX, Screen.centerY + logoArt.frameHeight(0) / 2 + 20, 3,
                            Text.wrap(Text.get(0), Screen.width));
                    break;
                case 1:
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    Text.setColors(new int[]{0, 0xFF000000, 0, 0});
                    Text.drawText(g, Screen.centerX, Screen.centerY - logoArt.frameHeight(1) / 2 - 20, 3,
                            Text.wrap(Text.get(1), Screen.width));
                    break;
                case 2:
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    Text.setColors(new int[]{0, 0xFF000000, 0, 0});
                    // Phase 2 wraps its text to two-thirds of the screen width instead of the full
                    // width.
                    Text.drawText(g, Screen.centerX, Screen.centerY - logoArt.frameHeight(2) / 2 - 20, 3,
                            Text.wrap(Text.get(2), Screen.width * 2 / 3));
                    break;
                case 3:
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    break;

                case 4:
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, Screen.width, Screen.height);
                    String szMsg = Text.wrap(Text.get(177), Screen.width);
                    Text.setColors(new int[]{0, 0xFF000000, 0, 0});
                    Text.drawText(g, Screen.centerX, Screen.centerY,
                            3, szMsg);
            }
            // Phase 4 shows text only, so no logo frame is drawn for it.
            if (logoArt != null && logoPhase < 4) {
                logoArt.drawFrame(g, logoPhase, Screen.centerX,
                        Screen.centerY, 3, 0);
            }
        } else if (state == 2) {
            drawBackground(g);
            drawBackground(Screen.getBufferGraphics());
        } else if (state == 6) {
            drawBackground(g);
            drawBackground(Screen.getBufferGraphics());
            Text.setFont("fontSmall");
            g.setColor(0);
            // Blacks out the lower half inside the border and the midline drawn by drawBackground,
            // leaving 1 to 2 pixels of margin.
            g.fillRect(1, Screen.centerY + 2, Screen.width - 2,
                    Screen.centerY - 4);
            Text.drawText(g, 3, Screen.height - 3, 36, resultLabels);
            // The seven values, five period scores, the total and the try count, are joined with
            // "~", the same separator the overwrite warning uses.
            Text.drawText(g, Screen.width - 3, Screen.height - 3, 40, "" + periodScores + "~" + totalScore + "~" + tries);
        } else if (state == 3) {
            g.setColor(0);
            g.fillRect(0, 0, Screen.width, Screen.height);
        }
        // Tested separately rather than as another else-if, so the title prompt draws after any
        // state 0 to 6 branch would have.
        if (state == 4) {
            if (titleArt != null) {
                g.setColor(0);
                g.fillRect(0, 0, Screen.width, Screen.height);
                drawTitleArt(g, 0);
            } else {
                g.setColor(0);
                g.fillRect(0, 0, Screen.width, Screen.height);
            }

            // Blinking prompt
            if (animTick % 10 < 5) {
                Text.setFont("fontBig");
                Text.setClip(0, 0, Screen.width, Screen.height);
                Text.setColors(palettes[0]);
                Text.drawText(g, Screen.centerX, Screen.centerY, 3, 101);
            }
        }
    }

    /**
     * The title art is clipped to the upper half, and a green frame and midline are drawn last so
     * they sit on top of it.
     */
    private void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.setClip(0, 0, Screen.width, Screen.centerY);
        drawTitleArt(g, 0);
        g.setClip(0, 0, Screen.width, Screen.height);
        Text.setFont("fontBig");
        Text.setColors(palettes[0]);
        Text.drawText(g, Screen.width / 2 - 1, Screen.centerY + 40, 33, 32);
        g.setColor(0xAA00);
        g.drawRect(0, 0, Screen.width - 1, Screen.height - 1);
        g.drawLine(0, Screen.centerY, Screen.width, Screen.centerY);
    }

    /**
     * Frames are stacked top to bottom using frame 0's height as the step for all of them; with a
     * height of 40, three frames land at yPosn, yPosn + 40 and yPosn + 80.
     */
    private void drawTitleArt(Graphics g, int yPosn) {
        if (titleArt != null) {
            for (int i = 0; i < titleArt.frameCount(); i++) {
                titleArt.drawFrame(g, i, Screen.centerX,
                        yPosn + i * titleArt.frameHeight(0), 17, 0);
            }
        }
    }

    /**
     * Only state 2 gets the background here; every other state is cleared to black.
     */
    protected final void paint(Graphics g) {
        switch (state) {
            case 2:
                drawBackground(g);
                return;
        }
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
    }


    /**
     * Any key sets keyPressed, which the title screen polls; exitFlag is set only in the two cases
     * below.
     */
    public final void keyPressed(int keyCode, int direction) {
        keyPressed = true;
        // 53 is the character code of '5', MIDP's KEY_NUM5.
        if ((direction == 9 || keyCode == -5 || keyCode == 53)
                && this.state == 5) {
            exitFlag = 1;
        }
        // On the results screen any key sets the flag that ends its wait loop.
        if (this.state == 6) {
            exitFlag = 1;
        }
    }
}
