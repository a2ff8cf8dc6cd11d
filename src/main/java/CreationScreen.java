/*
 * Runs a setup screen as a frame loop. run lays out the panels once and then, every 75 ms, applies
 * one buffered key action, repaints, and advances a tick counter, until the byte state reaches 1
 * or 2. keyPressed only records an action code or flips the range/dice display, and handleAction
 * consumes that code to move between the main menu (3), team chooser (4), day list (5), help (6),
 * system options (7) and confirmation (8). paintContent draws into a back buffer and, unless a
 * full redraw is due, repaints only the panels that the current state animates. The shared
 * MatchRound model supplies the figures shown and receives teamIndex, hintsEnabled and, on a Yes
 * confirmation, the next-screen fields.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Setup screen with a main menu and its submenus.
 *
 * <p>The main menu ({@code mainIndex}, {@code 0..5}) leads to the team
 * chooser, the day list, the help text, the system options and a
 * confirmation prompt; its first entry leaves the screen.</p>
 *
 * <p>Layout is computed once by {@link #initLayout()} around
 * {@link Screen#centerX} / {@link Screen#centerY}.</p>
 */
public final class CreationScreen extends Scene {

    /**
     * Screen mode: 0 while initLayout runs, 3 main menu, 4 team chooser, 5 day list, 6 help, 7
     * system options, 8 confirmation. Values 1 and 2 end the loop in run, and only 1 also writes
     * the next-screen fields.
     */
    private byte         state;

    // Panel coordinates (top-left of each rectangle)
    private int          panelX;
    /**
     * The rectangle fields below are all set in initLayout and never change afterwards. Each x/y
     * pair is a top-left corner, and the widths and heights are the values passed to fillRect and
     * drawRect.
     */
    private int          panelY;
    private int          panelWidth;
    private int          panelHeight;
    private int          infoX,   infoY;
    private int          infoWidth,   infoHeight;
    private int          boxX,    boxY;
    private int          boxWidth,    boxHeight;
    private int          attrX,   attrY;
    private int          attrWidth,   attrHeight;
    private int          skillX,  skillY;
    private int          skillWidth,  skillHeight;
    private int          dayX,    dayY;
    private int          dayWidth,    dayHeight;
    private int          menuX,   menuY;
    private int          menuWidth,   menuHeight;
    private int          detailX, detailY;
    private int          detailWidth, detailHeight;
    /**
     * Font height plus one pixel. Every row offset, and every panel height derived from a row
     * count, is a multiple of this value.
     */
    private int          lineHeight;

    // Image source and buffered input
    private ResourcePack art;
    /**
     * Action code buffered by keyPressed: 0 none, 1 confirm, 2 left, 3 right, 4 up, 5 down.
     * handleAction applies it and resets it to 0 once per frame, so a later press in the same
     * frame replaces an earlier one.
     */
    private int          pendingAction;

    // Selection indices
    private int          mainIndex  = 0;  // selected main-menu item 0..5
    private int          dayIndex   = 0;  // selected day row 0..6
    private int          menuIndex  = 0;  // selected system-menu row 0..3
    /**
     * Also the highlighted row of the confirmation prompt; up sets it to 0 and down sets it to 1,
     * without wrapping.
     */
    private int          subIndex   = 0;  // selected sub-menu row (0 = No, 1 = Yes)

    // Shared model
    private MatchRound        model;

    // Highlight / border colors
    private int          highlightRed;
    /**
     * The highlight base colour is (219, 92, 255) and the border base colour is (250, 243, 59);
     * both are set in initLayout, and the pulse helpers subtract a tick-based amount from them.
     */
    private int          highlightGreen;
    private int          highlightBlue;
    private int          baseRed;
    private int          baseGreen;
    private int          baseBlue;
    /**
     * Scratch value written by both pulse helpers on every call; only the most recent result is
     * kept.
     */
    private int          pulse;
    /**
     * Frame counter advanced by run and wrapped back to 0 after it passes 100; both pulse helpers
     * derive their brightness from it.
     */
    private int          tick;

    /**
     * True until the first paint, which then clears the real screen to black once.
     */
    private boolean      backgroundDirty;
    /**
     * Flipped by the star and hash keys; chooses between dice notation and the min-max range in
     * the team detail panel.
     */
    private boolean      showAverage = false;
    /**
     * Set by every confirm, up and down action, by left and right actions that move the team, and
     * by the notation toggle. It forces a full repaint of every panel, and paintContent clears it
     * after that paint.
     */
    private boolean      needsRedraw;

    /**
     * Only stores the image pack and the shared model; the layout waits for run because it needs
     * live font metrics.
     */
    public CreationScreen( ResourcePack pack, MatchRound round ) {
        this.art   = pack;
        this.model = round;
    }

    /**
     * Computes panel rectangles based on the live glyph metrics. Called once
     * at scene start via {@link #run()}.
     */
    private void initLayout() throws Exception {
        // Resetting the colours and flags here puts every new run of the screen back to a
        // first-paint state.
        this.backgroundDirty  = true;
        this.highlightRed   = 219;
        this.highlightGreen = 92;
        this.highlightBlue  = 255;
        this.baseRed      = 250;
        this.baseGreen    = 243;
        this.baseBlue     = 59;
        this.tick         = 0;
        this.needsRedraw  = true;

        // The font is chosen before fontHeight and charWidth are read below, so all row heights
        // and widths match fontSmall.
        Text.setFont( "fontSmall" );
        Text.setColors( new int[] { 0x000000, 0xFF000D00, 0x000000, 0x000000 } );
        Text.resetText();

        // Panel heights are n rows minus one because drawRect covers h + 1 pixels, so the border
        // closes on the last pixel of row n. With a font height of 10, lineHeight is 11,
        // skillHeight is 43, dayHeight is 87 and detailHeight is 76.
        this.lineHeight     = Text.fontHeight() + 1;
        this.skillHeight    = this.lineHeight * 4 - 1;
        this.dayHeight      = this.lineHeight * 8 - 1;
        this.detailHeight   = this.lineHeight * 7 - 1;

        // The image box is sized from frame 0 of the pack: 4 pixels wider and 4 pixels shorter
        // than the frame. The left-column strips use that width minus one.
        this.boxWidth       = this.art.frameWidth( 0 ) + 4;
        this.attrHeight     = this.lineHeight * 3 - 1;
        this.boxHeight      = this.art.frameHeight( 0 ) - 4;

        this.infoHeight     = this.lineHeight;
        this.infoWidth      = this.boxWidth - 1;
        this.skillWidth     = this.boxWidth - 1;
        // The attribute, day and detail panels share this width of fifteen 'A' glyphs, so the
        // right column lines up as one straight edge.
        this.attrWidth      = Text.charWidth( 'A' ) * 15;
        this.dayWidth       = this.attrWidth;
        this.detailWidth    = this.attrWidth;
        this.menuWidth      = this.boxWidth - 1;
        this.menuHeight     = this.lineHeight * 7 - 1;

        // The panel spans the left column plus the right column, and its height stacks the
        // attribute, day and detail panels with their gaps. With lineHeight 11, that height is 32
        // + 87 + 76 + 6 = 201.
        this.panelWidth     = this.boxWidth + this.attrWidth + 1;
        this.panelHeight    = this.attrHeight + this.dayHeight + this.detailHeight + 6;

        // Centres the panel on the screen. For example, with centerY 160 and panelHeight 201,
        // panelY = 160 - 100 - 1 = 59.
        this.panelY         = Screen.centerY - this.panelHeight / 2 - 1;
        this.panelX         = Screen.centerX - this.panelWidth / 2 - 1;

        // The left column stacks the image box, the info strip and the skill panel, each 1 or 2
        // pixels apart. The right column starts 2 pixels past the box and stacks the attribute,
        // day and detail panels.
        this.boxX           = this.panelX;
        this.boxY           = this.panelY;

        this.infoX          = this.boxX;
        this.infoY          = this.boxY + this.boxHeight + 1;

        this.attrX          = this.boxX + this.boxWidth + 2;
        this.attrY          = this.boxY;

        this.skillX         = this.boxX;
        this.skillY         = this.infoY + this.infoHeight + 2;

        this.dayX           = this.boxX + this.boxWidth + 2;
        this.dayY           = this.attrY + this.attrHeight + 2;

        this.menuX          = this.boxX;
        this.detailX        = this.boxX + this.boxWidth + 2;
        this.detailY        = this.dayY + this.dayHeight + 2;
        // The menu panel shares the detail panel's top edge, so the two sit side by side at the
        // bottom of the panel.
        this.menuY          = this.detailY;
    }

    /**
     * Drives the menu input loop until the user leaves the screen
     * (state {@code 1} or {@code 2}). On state {@code 1}, sets the model's
     * next-screen fields; afterwards resets the active font.
     */
    public final void run() throws Exception {
        // state stays 0 while the layout is computed and only then switches to the main menu.
        this.state = 0;
        this.initLayout();
        this.state   = 3;
        // Sets the running flag inherited from Scene.
        this.running = true;

        while (true) {
            Display.tick();
            // Input is applied at the start of each frame, before Scene.repaintNow paints, so a key
            // takes effect in the same frame's picture.
            handleAction();
            // Painting happens after handleAction, so a key's effect shows in the same frame.
            Scene.repaintNow();
            Display.endFrame();
            Display.sleep( 75 );
            // The tick wraps after 100 and only feeds the pulse colour arithmetic.
            ++this.tick;
            if ( this.tick > 100 ) {
                this.tick = 0;
            }
            // The exit check comes after painting, so the frame that set state 1 or 2 is still
            // drawn once.
            if ( this.state == 1 || this.state == 2 ) {
                break;
            }
        }
        // Only the Yes answer on the confirmation prompt writes these fields; leaving through
        // main-menu item 0 (state 2) leaves the model untouched.
        if ( this.state == 1 ) {
            this.model.nextScreen = 6;
            this.model.nextAction    = 1;
            this.model.nextLevel     = 48;
        }

        // Sets fontSmall again and resets the text state when leaving.
        Text.setFont( "fontSmall" );
        Text.resetText();
    }

    /**
     * Applies the buffered keypress to whichever submenu is currently
     * active. Each branch mutates {@code state}, {@code mainIndex},
     * {@code menuIndex}, {@code dayIndex}, {@code subIndex} or
     * {@code model.teamIndex} depending on context.
     */
    private void handleAction() {
        // Every branch acts on the current state, and keys that mean nothing in that state fall
        // through with no effect apart from the needsRedraw flag.
        switch ( this.pendingAction ) {

            // Confirm current selection.
            case 1: {
                this.needsRedraw = true;
                if ( this.state == 3 ) {
                    // Maps main-menu items 0..5 to states 2, 4, 5, 6, 7 and 8. Item 0 leaves the
                    // screen at once; item 5 opens the confirmation with No preselected.
                    switch ( this.mainIndex ) {
                        case 0: {
                            this.state = 2;
                            break;
                        }
                        case 1: {
                            this.state = 4;
                            break;
                        }
                        case 2: {
                            this.state = 5;
                            break;
                        }
                        case 3: {
                            this.state = 6;
                            break;
                        }
                        case 4: {
                            this.state = 7;
                            break;
                        }
                        case 5: {
                            this.subIndex = 0;
                            this.state = 8;
                            break;
                        }
                    }
                    // mainIndex is reset, so the next return to the main menu highlights the top
                    // item again.
                    this.mainIndex = 0;
                } else if ( this.state == 7 ) {
                    // The menuIndex numbers match the row order painted in state 7: 0 sound, 1
                    // music, 2 hints, 3 back.
                    if ( this.menuIndex == 1 ) { // toggle music
                        Display.setMusicOn( !Display.isMusicOn() );
                        // model.soundId is played only when the toggle leaves music on.
                        if ( Display.isMusicOn() ) {
                            Display.playMusic( this.model.soundId, true );
                        }
                    } else if ( this.menuIndex == 0 ) { // toggle SFX
                        Display.setSoundOn( !Display.isSoundOn() );
                    } else if ( this.menuIndex == 2 ) {
                        this.model.hintsEnabled = !this.model.hintsEnabled;
                    } else if ( this.menuIndex == 3 ) { // Back
                        this.state = 3;
                    }
                } else if ( this.state == 8 ) {
                    if ( this.subIndex == 1 ) { // Yes
                        this.state = 1;
                    } else { // No — back to the main menu
                        this.state = 3;
                        this.subIndex = 0;
                    }
                } else {
                    this.state = 3;
                }
                break;
            }

            // Move left in the active submenu.
            case 2: {
                // previousEnabledIndex returns the current index when no unlocked team lies before
                // it, so the selection stops at the first unlocked team instead of wrapping.
                if ( this.state == 4 && this.model.teamIndex > 0 ) {
                    this.needsRedraw = true;
                    this.model.teamIndex = this.previousEnabledIndex();
                }
                break;
            }

            // Move right in the active submenu.
            case 3: {
                // nextEnabledIndex skips locked teams and returns the current index when none
                // follow, so the selection stops at the last unlocked team.
                if ( this.state == 4 && this.model.teamIndex < this.model.unlocked.length ) {
                    this.needsRedraw = true;
                    this.model.teamIndex = this.nextEnabledIndex();
                }
                break;
            }

            // Move up in the active submenu.
            case 4: {
                this.needsRedraw = true;
                if ( this.state == 3 ) {
                    if ( this.mainIndex > 0 ) {
                        --this.mainIndex;
                    } else {
                        // Up wraps from the first main-menu item to the sixth (index 5).
                        this.mainIndex = 5;
                    }
                } else if ( this.state == 5 ) {
                    if ( this.dayIndex > 0 ) {
                        --this.dayIndex;
                    } else {
                        // Up wraps from the first day row to the last index of model.dayCounts.
                        this.dayIndex = this.model.dayCounts.length - 1;
                    }
                } else if ( this.state == 4 ) {
                    // In the team chooser, up behaves like left.
                    if ( this.model.teamIndex < this.model.unlocked.length ) {
                        this.model.teamIndex = this.previousEnabledIndex();
                    }
                } else if ( this.state == 7 ) {
                    if ( this.menuIndex > 0 ) {
                        --this.menuIndex;
                    } else {
                        this.menuIndex = 3;
                    }
                } else if ( this.state == 8 ) {
                    // Up selects the No row (0) and does not wrap.
                    this.subIndex = 0;
                }
                break;
            }

            // Move down in the active submenu.
            case 5: {
                this.needsRedraw = true;
                if ( this.state == 3 ) {
                    if ( this.mainIndex < 5 ) {
                        ++this.mainIndex;
                    } else {
                        // Down wraps from the sixth main-menu item back to the first.
                        this.mainIndex = 0;
                    }
                } else if ( this.state == 5 ) {
                    if ( this.dayIndex < this.model.dayCounts.length - 1 ) {
                        ++this.dayIndex;
                    } else {
                        this.dayIndex = 0;
                    }
                } else if ( this.state == 4 ) {
                    // In the team chooser, down behaves like right.
                    if ( this.model.teamIndex < this.model.unlocked.length ) {
                        this.model.teamIndex = this.nextEnabledIndex();
                    }
                } else if ( this.state == 7 ) {
                    if ( this.menuIndex < 3 ) {
                        ++this.menuIndex;
                    } else {
                        this.menuIndex = 0;
                    }
                } else if ( this.state == 8 ) {
                    // Down selects the Yes row (1) and does not wrap.
                    this.subIndex = 1;
                }
                break;
            }
        }
        // Clearing the code makes each press act exactly once, even though handleAction runs every
        // frame.
        this.pendingAction = 0;
    }

    /**
     * Paint hook called from the Scene repaint. force comes from the caller, and needsRedraw from
     * input; either one triggers a full redraw of the back buffer.
     */
    protected final void paintContent( Graphics g, boolean force ) {
        g.setClip( 0, 0, Screen.width, Screen.height );
        // The real screen is cleared to black only on the first paint; later frames draw into the
        // buffer from Screen.getBufferGraphics.
        if ( this.backgroundDirty ) {
            this.backgroundDirty = false;
            g.setColor( 0 );
            g.fillRect( 0, 0, Screen.width, Screen.height );
        }
        // All panel drawing below goes into the graphics returned by Screen.getBufferGraphics, not
        // into g.
        Graphics batch = Screen.getBufferGraphics();
        // On a full redraw the buffer is wiped to black and a green backdrop is drawn, reaching 2
        // pixels past the panel's top and left edges.
        if ( force || this.needsRedraw ) {
            batch.setColor( 0 );
            batch.fillRect( 0, 0, Screen.width, Screen.height );
            batch.setColor( 0x2d8500 );
            batch.fillRect( this.panelX - 2, this.panelY - 2, this.panelWidth + 6, this.panelHeight + 4 );
        }
        // Without a full redraw, paintPanels repaints only the image box and the panels the
        // current state animates, over the pixels left from earlier frames.
        paintPanels( batch, force || this.needsRedraw );
        // Cleared after painting, so the following frames update only the animated panels.
        this.needsRedraw = false;
    }

    /**
     * Fills a rectangle in a pulsing highlight colour; marks the selected
     * row of the active menu.
     */
    private void fillPulseHighlight( Graphics g, int x, int y, int w, int h ) {
        // tick % 10 runs 0..9, so the absolute value of (that - 5) runs 5 down to 0 and back to 4,
        // and the pulse is 0..25. At tick 12 the pulse is |2 - 5| * 5 = 15, which gives (204, 77,
        // 240). The largest pulse of 25 stays below every base component, so no clamping is
        // needed.
        this.pulse = Math.abs( this.tick % 10 - 5 ) * 5;
        g.setColor( this.highlightRed - this.pulse, this.highlightGreen - this.pulse, this.highlightBlue - this.pulse );
        g.fillRect( x, y, w, h );
    }

    /**
     * Strokes a one-pixel border in a pulsing yellow tone. Used for the
     * border of the active panel.
     */
    private void drawPulseBorder( Graphics g, int x, int y, int w, int h ) {
        // This pulse is 0..100. At tick 3 it is |3 - 10| * 10 = 70, which gives red 180, green 173
        // and blue -11. Blue is then clamped to 0, because its base of 59 is smaller than the
        // largest pulse.
        this.pulse = Math.abs( this.tick % 20 - 10 ) * 10;
        int red = this.baseRed - this.pulse;
        int green = this.baseGreen - this.pulse;
        int blue = this.baseBlue  - this.pulse;
        if ( red < 0 ) {
            red = 0;
        }
        if ( green < 0 ) {
            green = 0;
        }
        if ( blue < 0 ) {
            blue = 0;
        }
        g.setColor( red, green, blue );
        g.drawRect( x, y, w, h );
    }

    /**
     * Renders the image box and the info, attribute, skill, day, menu and
     * detail panels, depending on the current {@link #state} and the
     * flag {@code full} for a complete redraw.
     */
    private void paintPanels( Graphics g, boolean full ) {

        // Sets fontSmall before any text is drawn in this pass.
        Text.setFont( "fontSmall" );
        // Scratch width: first half the attribute panel, later the width of the detail panel's
        // value column.
        int half = 0;

        // Image box background
        g.setColor( 0 );
        // The image box is repainted on every call, full or not. The clip keeps frame 0 inside the
        // box, and the clip is restored afterwards for the panels that follow. Anchor 20 is the
        // MIDP TOP|LEFT value.
        g.fillRect( this.boxX, this.boxY, this.boxWidth, this.boxHeight );
        g.setClip( this.boxX, this.boxY, this.boxWidth - 1, this.boxHeight - 1 );
        this.art.drawFrame( g, 0, this.boxX + 1, this.boxY, 20, 0 );
        g.setClip( 0, 0, Screen.width, Screen.height );

        // Info strip: label 56 and the sum of six model values
        if ( full ) {
            g.setColor( 0xFFFFFF );
            g.fillRect( this.infoX, this.infoY, this.infoWidth, this.infoHeight );
            Text.drawText( g, this.infoX + 3,         this.infoY + 1, 20, new StringBuffer().append( Text.get( 56 ) ).append( ":" ).toString() );
            Text.drawText( g, this.infoX + this.infoWidth, this.infoY + 1, 24, new StringBuffer().append( "" ).append( this.model.power + this.model.defense + this.model.speed + this.model.stamina + this.model.skill + this.model.luck ).toString() );
            g.setColor( 0 );
            g.drawRect( this.infoX, this.infoY, this.infoWidth, this.infoHeight );
        }

        // Attribute panel
        if ( full ) {
            // Splits the panel into two columns: the left one shows stats[0..2] with labels
            // 50..52, and the right one shows stats[3..5] with labels 53..55. A vertical line at
            // half separates them.
            half = this.attrWidth / 2;
            g.setColor( 0xFFFFFF );
            g.fillRect( this.attrX, this.attrY, this.attrWidth, this.attrHeight );
            this.paintStripes( g, 3, this.attrX, this.attrY, this.attrWidth );
            Text.drawText( g, this.attrX + 3,                  this.attrY + 1,                   20, new StringBuffer().append( "" ).append( Text.get( 50 ) ).append( " " ).append( this.model.stats[0] ).toString() );
            Text.drawText( g, this.attrX + 3,                  this.attrY + this.lineHeight,     20, new StringBuffer().append( "" ).append( Text.get( 51 ) ).append( " " ).append( this.model.stats[1] ).toString() );
            Text.drawText( g, this.attrX + 3,                  this.attrY + this.lineHeight * 2, 20, new StringBuffer().append( "" ).append( Text.get( 52 ) ).append( " " ).append( this.model.stats[2] ).toString() );
            Text.drawText( g, this.attrX + 3 + half,           this.attrY + 1,                   20, new StringBuffer().append( "" ).append( Text.get( 53 ) ).append( " " ).append( this.model.stats[3] ).toString() );
            Text.drawText( g, this.attrX + 3 + half,           this.attrY + this.lineHeight,     20, new StringBuffer().append( "" ).append( Text.get( 54 ) ).append( " " ).append( this.model.stats[4] ).toString() );
            Text.drawText( g, this.attrX + 3 + half,           this.attrY + this.lineHeight * 2, 20, new StringBuffer().append( "" ).append( Text.get( 55 ) ).append( " " ).append( this.model.stats[5] ).toString() );
            g.setColor( 0 );
            g.drawLine( this.attrX + half, this.attrY, this.attrX + half, this.attrY + this.attrHeight );
            g.drawRect( this.attrX, this.attrY, this.attrWidth, this.attrHeight );
        }

        // Skill / stat panel
        if ( full ) {
            // Four striped rows carry labels 57..60, with their values right-aligned 3 pixels
            // inside the right edge. Unlike the attribute panel, no white fill comes first.
            this.paintStripes( g, 4, this.skillX, this.skillY, this.skillWidth );
            Text.drawText( g, this.skillX + 3, this.skillY + 1,                20, new StringBuffer().append( "" ).append( Text.get( 57 ) ).append( ":" ).toString() );
            Text.drawText( g, this.skillX + 3, this.skillY + this.lineHeight,  20, new StringBuffer().append( "" ).append( Text.get( 58 ) ).append( ":" ).toString() );
            Text.drawText( g, this.skillX + 3, this.skillY + this.lineHeight * 2, 20, new StringBuffer().append( "" ).append( Text.get( 59 ) ).append( ":" ).toString() );
            Text.drawText( g, this.skillX + 3, this.skillY + this.lineHeight * 3, 20, new StringBuffer().append( "" ).append( Text.get( 60 ) ).append( ":" ).toString() );
            // Counts the days whose count is positive. The first value shown is stats[6] minus 7
            // for each such day, so with stats[6] = 40 and two set days it shows 26.
            int n = 0;
            for ( int k = 0; k < this.model.dayCounts.length; k++ ) {
                if ( this.model.dayCounts[k] > 0 ) {
                    n++;
                }
            }
            Text.drawText( g, this.skillX - 3 + this.skillWidth, this.skillY + 1,                24, new StringBuffer().append( "" ).append( this.model.stats[6] - n * 7 ).toString() );
            Text.drawText( g, this.skillX - 3 + this.skillWidth, this.skillY + this.lineHeight,  24, new StringBuffer().append( "" ).append( this.model.player.strength ).toString() );
            Text.drawText( g, this.skillX - 3 + this.skillWidth, this.skillY + this.lineHeight * 2, 24, new StringBuffer().append( "" ).append( this.model.player.speed ).toString() );
            Text.drawText( g, this.skillX - 3 + this.skillWidth, this.skillY + this.lineHeight * 3, 24, new StringBuffer().append( "" ).append( this.model.player.roster.count ).append( "/" ).append( this.model.player.maxRoster ).toString() );
            g.setColor( 0 );
            g.drawRect( this.skillX, this.skillY, this.skillWidth, this.skillHeight );
        }

        // Day list panel
        if ( full || this.state == 5 ) {
            g.setColor( 0x84e254 );
            g.fillRect( this.dayX, this.dayY, this.dayWidth, this.lineHeight );
            this.paintStripes( g, 7, this.dayX, this.dayY + this.lineHeight, this.dayWidth );
            if ( this.state == 5 ) {
                // Row 0 is the header, so day d is highlighted on row d + 1.
                this.fillPulseHighlight( g, this.dayX, this.dayY + this.lineHeight * ( this.dayIndex + 1 ), this.dayWidth, this.lineHeight );
            }
            Text.drawText( g, this.dayX + this.dayWidth / 2, this.dayY + 1, 17, 61 );
            // Each of days 0..6 shows label 62 + day followed by its count, or "--" when its count
            // is zero or less. Anchor 17 is TOP|HCENTER.
            for ( int day = 0; day < 7; day++ ) {
                byte count  = this.model.dayCounts[day];
                Text.drawText( g, this.dayX + this.dayWidth / 2, this.dayY + this.lineHeight * ( day + 1 ), 17, ( count > 0 ) ? new StringBuffer().append( Text.get( 62 + day ) ).append( " " ).append( count ).toString() : "--" );
            }
            g.setColor( 0 );
            g.drawLine( this.dayX, this.dayY + this.lineHeight, this.dayX + this.dayWidth, this.dayY + this.lineHeight );
            if ( this.state == 5 ) {
                this.drawPulseBorder( g, this.dayX, this.dayY, this.dayWidth, this.dayHeight );
            } else {
                g.drawRect( this.dayX, this.dayY, this.dayWidth, this.dayHeight );
            }
        }

        // Menu panel (main menu, system options or confirmation)
        if ( full || this.state == 7 || this.state == 8 || this.state == 3 ) {
            g.setColor( 0 );
            g.drawRect( this.menuX, this.menuY, this.menuWidth, this.menuHeight );
            g.setColor( 0x3B9FFA );
            g.fillRect( this.menuX, this.menuY, this.menuWidth, this.lineHeight );
            g.setColor( 0xB6DBFD );
            g.fillRect( this.menuX, this.menuY + this.lineHeight, this.menuWidth, this.menuHeight - this.lineHeight );
            if ( this.state == 7 ) {
                // Rows 1..4 show sound, music, hints and back, matching menuIndex 0..3. Each
                // toggle shows text 97 when its flag is set and text 98 when it is clear.
                this.fillPulseHighlight( g, this.menuX, this.menuY + this.lineHeight * ( this.menuIndex + 1 ), this.menuWidth, this.lineHeight );
                Text.drawText( g, this.menuX + this.menuWidth / 2, this.menuY + 1,                17, 84 );
                Text.drawText( g, this.menuX + 3,               this.menuY + this.lineHeight,     20, Text.get( 93 ) );
                Text.drawText( g, this.menuX + this.menuWidth - 3, this.menuY + this.lineHeight,  24, Display.isSoundOn()   ? 97 : 98 );
                Text.drawText( g, this.menuX + 3,               this.menuY + this.lineHeight * 2, 20, Text.get( 94 ) );
                Text.drawText( g, this.menuX + this.menuWidth - 3, this.menuY + this.lineHeight * 2, 24, Display.isMusicOn() ? 97 : 98 );
                Text.drawText( g, this.menuX + 3,               this.menuY + this.lineHeight * 3, 20, Text.get( 117 ) );
                Text.drawText( g, this.menuX + this.menuWidth - 3, this.menuY + this.lineHeight * 3, 24, this.model.hintsEnabled ? 97 : 98 );
                Text.drawText( g, this.menuX + 3,               this.menuY + this.lineHeight * 4, 20, 95 );
                g.setColor( 0 );
                g.drawLine( this.menuX, this.menuY + this.lineHeight, this.menuX + this.menuWidth, this.menuY + this.lineHeight );
                this.drawPulseBorder( g, this.menuX, this.menuY, this.menuWidth, this.menuHeight );
            } else if ( this.state == 8 ) {
                // Row 1 shows text 98 and row 2 shows text 97, matching subIndex 0 (No) and 1
                // (Yes).
                this.fillPulseHighlight( g, this.menuX, this.menuY + this.lineHeight * ( this.subIndex + 1 ), this.menuWidth, this.lineHeight );
                Text.drawText( g, this.menuX + this.menuWidth / 2, this.menuY + 1,              17, 96 );
                Text.drawText( g, this.menuX + 3,              this.menuY + this.lineHeight,  20, 98 );
                Text.drawText( g, this.menuX + 3,              this.menuY + this.lineHeight * 2, 20, 97 );
                g.setColor( 0 );
                g.drawLine( this.menuX, this.menuY + this.lineHeight, this.menuX + this.menuWidth, this.menuY + this.lineHeight );
                this.drawPulseBorder( g, this.menuX, this.menuY, this.menuWidth, this.menuHeight );
            } else {
                // The main menu also shows in states 4, 5 and 6, but without a highlight and with
                // a plain border. Its six item texts 80..85 sit on rows 1..6, matching mainIndex
                // 0..5, which is why menuHeight is 7 rows.
                if ( this.state == 3 ) {
                    this.fillPulseHighlight( g, this.menuX, this.menuY + this.lineHeight * ( this.mainIndex + 1 ), this.menuWidth, this.lineHeight );
                }
                Text.drawText( g, this.menuX + this.menuWidth / 2, this.menuY + 1, 17, 79 );
                Text.drawText( g, this.menuX + 3, this.menuY + this.lineHeight + 1, 20, 80 );
                Text.drawText( g, this.menuX + 3, this.menuY + this.lineHeight * 2 + 1, 20, 81 );
                Text.drawText( g, this.menuX + 3, this.menuY + this.lineHeight * 3 + 1, 20, 82 );
                Text.drawText( g, this.menuX + 3, this.menuY + this.lineHeight * 4 + 1, 20, 83 );
                Text.drawText( g, this.menuX + 3, this.menuY + this.lineHeight * 5 + 1, 20, 84 );
                Text.drawText( g, this.menuX + 3, this.menuY + this.lineHeight * 6 + 1, 20, 85 );
                g.setColor( 0 );
                g.drawLine( this.menuX, this.menuY + this.lineHeight, this.menuX + this.menuWidth, this.menuY + this.lineHeight );
                if ( this.state == 3 ) {
                    this.drawPulseBorder( g, this.menuX, this.menuY, this.menuWidth, this.menuHeight );
                } else {
                    g.drawRect( this.menuX, this.menuY, this.menuWidth, this.menuHeight );
                }
            }
        }

        // Detail panel
        if ( full || this.state == 6 || this.state == 5 || this.state == 4 ) {
            if ( this.state == 6 || this.state == 5 ) {
                g.setColor( 0xd2efc3 );
                g.fillRect( this.detailX, this.detailY, this.detailWidth, this.detailHeight );
                if ( this.state == 5 ) {
                    // Describes the highlighted day. Days 3 and 6 pick a different text id when
                    // their count is exactly 1. The wrapped text is anchored at the panel's bottom
                    // centre (anchor 33, BOTTOM|HCENTER). A day with no count shows only text 92.
                    byte count = this.model.dayCounts[this.dayIndex];
                    if ( count > 0 ) {
                        Text.drawText( g, this.detailX + this.detailWidth / 2, this.detailY + 1, 17, Text.get( 62 + this.dayIndex ) );
                        int textId = 0;
                        switch ( this.dayIndex ) {
                            case 0:  { textId = 70; break; }
                            case 1:  { textId = 71; break; }
                            case 2:  { textId = 72; break; }
                            case 3:  { textId = ( count == 1 ) ? 73 : 74; break; }
                            case 4:  { textId = 75; break; }
                            case 5:  { textId = 76; break; }
                            case 6:  { textId = ( count == 1 ) ? 77 : 78; break; }
                            default: { break; }
                        }
                        Text.drawText( g, this.detailX + this.detailWidth / 2, this.detailY + this.detailHeight, 33, Text.wrap( Text.get( textId ), this.detailWidth - 2 ) );
                    } else {
                        Text.drawText( g, this.detailX + this.detailWidth / 2, this.detailY + 1, 17, Text.get( 92 ) );
                    }
                    g.setColor( 0 );
                    g.drawRect( this.detailX, this.detailY, this.detailWidth, this.detailHeight );
                } else if ( this.state == 6 ) {
                    // The title uses text 83, the same id as the main-menu item that opens help.
                    // The wrapped help text is centred in the panel with anchor 3
                    // (VCENTER|HCENTER).
                    Text.drawText( g, this.detailX + this.detailWidth / 2, this.detailY + 1,               17, Text.get( 83 ) );
                    Text.drawText( g, this.detailX + this.detailWidth / 2, this.detailY + this.detailHeight / 2, 3,  Text.wrap( this.model.helpId, this.detailWidth - 2 ) );
                    this.drawPulseBorder( g, this.detailX, this.detailY, this.detailWidth, this.detailHeight );
                }
            } else {
                g.setColor( 0x84e254 );
                g.fillRect( this.detailX, this.detailY, this.detailWidth, this.lineHeight );
                this.paintStripes( g, 6, this.detailX, this.detailY + this.lineHeight, this.detailWidth );
                // The label column takes three fifths of the width minus 4, and the value column
                // takes the rest minus 4. With detailWidth 90, column1 is 50 and half is 32, so
                // values are centred 66 pixels from detailX.
                int column1 = ( this.detailWidth * 3 ) / 5 - 4;
                half = this.detailWidth - ( this.detailWidth * 3 ) / 5 - 4;
                g.setColor( 0xdb5cff );
                if ( this.state == 4 ) {
                    this.fillPulseHighlight( g, this.detailX, this.detailY + this.lineHeight, this.detailWidth, this.lineHeight );
                }
                Text.drawText( g, this.detailX + this.detailWidth / 2, this.detailY + 1,                 17, 86 );
                Text.drawText( g, this.detailX + this.detailWidth / 2, this.detailY + this.lineHeight + 1, 17, MatchRound.teamNames[this.model.teamIndex] );
                Text.drawText( g, this.detailX + 3, this.detailY + this.lineHeight * 2 + 1, 20, 87 );
                String text;
                if ( this.showAverage ) {
                    // Dice notation: whole D6 count plus the remainder
                    int high    = MatchRound.teamStats[this.model.teamIndex][1];
                    // Splits teamStats[1] into whole sixes plus a remainder. A value of 14 gives 2
                    // dice with 12 < 14, so "2D6+2"; a value of 12 gives "2D6" with no suffix.
                    int dice    = high / 6;
                    String mod  = ( dice * 6 < high ) ? new StringBuffer().append( "+" ).append( high - dice * 6 ).toString() : "";
                    text = new StringBuffer().append( "" ).append( dice ).append( "D6" ).append( mod ).toString();
                    Text.drawText( g, this.detailX + column1 + half / 2, this.detailY + this.lineHeight * 2 + 1, 17, text );
                } else {
                    // Range form: teamStats[0] and teamStats[1] joined by a dash.
                    text = new StringBuffer().append( "" ).append( MatchRound.teamStats[this.model.teamIndex][0] ).append( "-" ).append( MatchRound.teamStats[this.model.teamIndex][1] ).toString();
                    Text.drawText( g, this.detailX + column1 + half / 2, this.detailY + this.lineHeight * 2 + 1, 17, text );
                }
                // The remaining rows pair labels 88..91 with teamStats[2] plus a percent sign,
                // then [4], [3] and [5], in that order.
                Text.drawText( g, this.detailX + 3, this.detailY + this.lineHeight * 3, 20, 88 );
                Text.drawText( g, this.detailX + column1 + half / 2, this.detailY + this.lineHeight * 3, 17, new StringBuffer().append( "" ).append( MatchRound.teamStats[this.model.teamIndex][2] ).append( "%" ).toString() );
                Text.drawText( g, this.detailX + 3, this.detailY + this.lineHeight * 4, 20, 89 );
                int value = MatchRound.teamStats[this.model.teamIndex][4];
                String str = new StringBuffer().append( "" ).append( value ).toString();
                Text.drawText( g, this.detailX + column1 + half / 2, this.detailY + this.lineHeight * 4, 17, str );
                Text.drawText( g, this.detailX + 3, this.detailY + this.lineHeight * 5, 20, 90 );
                Text.drawText( g, this.detailX + column1 + half / 2, this.detailY + this.lineHeight * 5, 17, new StringBuffer().append( "" ).append( MatchRound.teamStats[this.model.teamIndex][3] ).toString() );
                Text.drawText( g, this.detailX + 3, this.detailY + this.lineHeight * 6, 20, 91 );
                Text.drawText( g, this.detailX + column1 + half / 2, this.detailY + this.lineHeight * 6, 17, new StringBuffer().append( "" ).append( MatchRound.teamStats[this.model.teamIndex][5] ).toString() );
                g.setColor( 0 );
                g.drawLine( this.detailX, this.detailY + this.lineHeight,     this.detailX + this.detailWidth, this.detailY + this.lineHeight );
                g.drawLine( this.detailX, this.detailY + this.lineHeight * 2, this.detailX + this.detailWidth, this.detailY + this.lineHeight * 2 );
                // The column divider runs from the top of row 2 to the last pixel of row 6.
                g.drawLine( this.detailX + column1, this.detailY + this.lineHeight * 2, this.detailX + column1, this.detailY + this.lineHeight * 7 - 1 );
                if ( this.state != 4 ) {
                    g.setColor( 0 );
                    g.drawRect( this.detailX, this.detailY, this.detailWidth, this.detailHeight );
                } else {
                    // Bar of cells above the panel, one per team
                    int cellWidth  = ( this.detailWidth / this.model.unlocked.length ) - 1;
                    int barWidth = ( cellWidth + 1 ) * this.model.unlocked.length + 1;
                    int barX = ( this.detailX + this.detailWidth / 2 ) - barWidth / 2;
                    g.setColor( 0 );
                    g.fillRect( barX - 1, this.detailY - 10, barWidth, 10 );
                    // The loop runs from the last team index down to 0. The selected team is
                    // coloured 0xdb5cff, other unlocked teams 0x753487 and locked teams 0x7A8092.
                    for ( int index = this.model.unlocked.length; --index >= 0; ) {
                        if ( this.model.teamIndex == index ) {
                            g.setColor( 0xdb5cff );
                        } else if ( this.model.unlocked[index] ) {
                            g.setColor( 0x753487 );
                        } else {
                            g.setColor( 0x7A8092 );
                        }
                        g.fillRect( barX + index * ( cellWidth + 1 ), this.detailY - 9, cellWidth, 8 );
                        this.drawPulseBorder( g, this.detailX, this.detailY, this.detailWidth, this.detailHeight );
                    }
                }
            }
        }
    }

    /** Paints {@code rows} alternating white/pale-green stripes within {@code w}. */
    private void paintStripes( Graphics g, int rows, int x, int y, int w ) {
        // Row 0 is pale green and odd rows are white. For example, three rows come out green,
        // white, green.
        for ( int i = 0; i < rows; i++ ) {
            g.setColor( i % 2 == 1 ? 0xFFFFFF : 0xd2efc3 );
            g.fillRect( x, y + this.lineHeight * i, w, this.lineHeight );
        }
    }

    /** Returns the next enabled team index, falling back to the current index. */
    private byte nextEnabledIndex() {
        // Scans upward and skips locked entries. For unlocked {true, true, false, true}, teamIndex
        // 1 yields 3; from 3 the scan runs off the end and returns 3 unchanged, so it never wraps.
        int index = this.model.teamIndex;

        do {
            ++index;
            if ( index >= this.model.unlocked.length ) {
                return this.model.teamIndex;
            }
        } while ( !this.model.unlocked[index] );

        return (byte) index;
    }

    /** Returns the previous enabled team index, falling back to the current index. */
    private byte previousEnabledIndex() {
        // Mirror image of nextEnabledIndex: it scans downward and returns the unchanged index when
        // it passes 0 without finding an unlocked team.
        int index = this.model.teamIndex;

        do {
            --index;
            if ( index < 0 ) {
                return this.model.teamIndex;
            }
        } while ( !this.model.unlocked[index] );

        return (byte) index;
    }

    /**
     * Buffers a keypress as a menu action: 1 = confirm, 2 = left, 3 = right,
     * 4 = up, 5 = down. The star and hash keys toggle between range and
     * dice notation in the detail panel. The second argument is unused.
     */
    protected final void keyPressed( int keyCode, int extra ) {
        // The digit cases are the MIDP KEY_NUM codes, whose values are the ASCII codes of
        // '0'..'8'. 35 and 42 are KEY_POUND and KEY_STAR. A new press overwrites any action still
        // waiting for the next frame.
        switch ( keyCode ) {

            // Soft keys / fire / 0 / 5 — confirm.
            case -7:
            case -6:
            case -5:
            case 48:
            case 53: {
                this.pendingAction = 1;
                return;
            }

            // Up / 2 — move selection up.
            case 1:
            case 50: {
                this.pendingAction = 4;
                return;
            }

            // Left / 4 — move selection left.
            case 2:
            case 52: {
                this.pendingAction = 2;
                return;
            }

            // Right / 6 — move selection right.
            case 5:
            case 54: {
                this.pendingAction = 3;
                return;
            }

            // Down / 8 — move selection down.
            case 6:
            case 56: {
                this.pendingAction = 5;
                return;
            }

            // * and # — toggle range/dice display.
            case 35:
            // The toggle is applied immediately rather than buffered, and it leaves any pending
            // action in place; needsRedraw makes the next paint show the new notation.
            case 42: {
                this.needsRedraw = true;
                this.showAverage = !this.showAverage;
                break;
            }

            default:
                break;
        }
    }

    /**
     * Does nothing; actions are triggered on key press only.
     */
    protected final void keyReleased( int keyCode, int extra ) {}
}
