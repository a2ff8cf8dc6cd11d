/*
 * Shows a framed, scrolling text panel over an optional stacked background, and blocks in run
 * until it is dismissed. The constructor wraps and measures the body and optional subtitle through
 * the shared Text state. run calls layoutPanel to size and centre the panel, then ticks
 * updateAnimation and repaints once per frame until the state reaches 6. Key callbacks from Screen
 * only set flags and the state; updateAnimation reads them on the next frame. When the opening or
 * the closing animation settles, the scene is also painted into Screen's off-screen image.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Modal text panel driven by run. In state 1 it slides in from the right, and in state 2
 * it grows from a line to full height. State 5 shows and scrolls the text. State 3 shrinks it
 * back, state 4 slides it out to the left, and state 6 ends the loop.
 */
public final class InfoBox extends Scene {
    /**
     * Final panel rectangle. panelX also serves as the left and right margin.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Animated frame rectangle used in states 1 to 4.
     */
    private int currentX;
    private int currentY;
    private int frameWidth;
    private int frameHeight;
    private int textAnchor;
    private FrameTimer timer;
    private int state;
    /**
     * Height of the wrapped body, measured once in the constructor and used as the scroll limit.
     */
    private int contentHeight;
    /**
     * Screen y of the body's top. Lowering it moves the text up.
     */
    private int scrollY;
    private String font;
    private String body;
    private String subtitle;
    /**
     * Held state of the up and down direction codes, set and cleared by the key callbacks.
     */
    private boolean upHeld;
    private boolean downHeld;
    private ResourcePack background;
    private int[] colors;
    /**
     * Stays 0 when there is no subtitle, so every subtitle offset then drops out.
     */
    private int subtitleHeight;
    
    /**
     * The body is wrapped 4 pixels narrower than the panel to match the 2-pixel inset used when
     * painting. With a subtitle, Text is left on fontBig, and layoutPanel selects the body font
     * again.
     */
    public InfoBox(int x, int y, int height, String font, String body, int[] colors, int unused, int textAnchor, String subtitle, ResourcePack background) {
        this.background = background;
        panelX = x;
        panelY = y;
        panelWidth = Screen.width - panelX * 2;
        panelHeight = height;
        this.font = font;
        Text.setFont(this.font);
        this.body = body;
        this.textAnchor = textAnchor;
        this.body = Text.wrap(this.body, panelWidth - 4);
        contentHeight = Text.textHeight(this.body);
        this.subtitle = subtitle;
        this.colors = colors;
        if (this.subtitle != null) {
            Text.setFont("fontBig");
            this.subtitle = Text.wrap(this.subtitle, panelWidth);
            subtitleHeight = Text.fontHeight() + 2;
        }
    }
    
    public final void close() {
        timer = null;
    }
    
    /**
     * If the buffer cannot be created, the error is printed and layout goes on; renderToBuffer
     * then does nothing.
     */
    private void layoutPanel() throws Exception {
        if (!Screen.hasBuffer()) {
            try {
                Screen.createBuffer();
            } catch (Exception e) {
                System.out.println("ERROR: Menu - Paint - cache");
            }
        }
        
        Text.setFont(font);
        Text.setColors(colors);
        Text.resetText();
        // panelY is raised to at least the top of a panel of this height centred on screen.
        panelY = panelY > Screen.centerY - panelHeight / 2 ? panelY : Screen.centerY - panelHeight / 2;
        int availableHeight = Screen.height - panelY - 5;
        int wrappedHeight = Text.textHeight(Text.wrap(body, panelWidth));
        int totalHeight = wrappedHeight + subtitleHeight;
        
        // If the body fits below panelY, the panel shrinks to text plus subtitle and is
        // re-centred. Otherwise it runs to 5 pixels above the bottom of the screen, and the body
        // scrolls.
        if (availableHeight > contentHeight) {
            panelHeight = totalHeight;
            panelY = Screen.centerY - panelHeight / 2;
        } else {
            panelHeight = availableHeight;
        }
        
        scrollY = panelY + subtitleHeight;
        System.out.println(panelHeight + " " + subtitleHeight + " " + wrappedHeight);
        currentX = Screen.width;
        // & -2 clears the low bit, rounding the centre down to an even value: 40 + 101 / 2 = 90
        // stays 90, and 91 becomes 90. The frame starts there as a 1-pixel line just off the right
        // edge.
        currentY = panelY + panelHeight / 2 & -2;
        frameWidth = panelWidth;
        frameHeight = 1;
        state = 1;
    }
    
    /**
     * Blocks the caller, one frame per pass, until the closing slide sets state 6.
     */
    public final void run() throws Exception {
        running = false;
        timer = new FrameTimer();
        layoutPanel();
        
        state = 1;
        running = true;
        do {
            timer.startFrame();
            updateAnimation();
            Scene.repaintNow();
            timer.sync(70L);
        } while (state != 6);
        
        Text.unloadFont(font);
        // Restores the full-screen text area, since paintContent narrows it to the panel.
        Text.resetText();
        running = false;
    }
    
    private void updateAnimation() {
        switch (state) {
            case 1:
                // Halves the distance to panelX each frame. With panelX 10 on a 240-wide screen, x
                // goes 240, 125, 67, 38, 24, 17, 13, 11, 10.
                if (currentX > panelX) {
                    currentX = (currentX + panelX) / 2;
                } else {
                    state = 2;
                }
                break;
            case 2:
                // Each frame moves currentY half way up and grows the height by twice that move,
                // so the frame opens about its centre.
                if (currentY > panelY) {
                    int moveStep = currentY - (currentY + panelY) / 2;
                    currentY = (currentY + panelY) / 2;
                    currentY &= -2;
                    frameHeight += moveStep * 2;
                } else {
                    state = 5;
                    // The state is already 5 when the scene is handed to renderToBuffer, so the
                    // fully open panel is what gets painted into the off-screen image.
                    Screen.renderToBuffer(this);
                }
                break;
            case 3:
                int targetY = panelY + panelHeight / 2;
                // Moves the top half way back toward the centre and halves the height each frame,
                // until the top is within 3 pixels of the centre.
                if (currentY < targetY - 3) {
                    int moveStep = (targetY - currentY) / 2 & -2;
                    currentY += moveStep;
                    frameHeight /= 2;
                } else {
                    state = 4;
                    currentY = panelY + panelHeight / 2 & -2;
                    frameHeight = 1;
                    Screen.renderToBuffer(this);
                }
                break;
            case 4:
                // Ends once the frame's right edge, currentX + frameWidth, is at or left of -panelX,
                // which is off screen.
                if (currentX > -frameWidth - panelX) {
                    // Each frame halves the right edge's distance to -panelX. With panelX 10 and
                    // frameWidth 220 the edge goes 230, 105, 42, 11, -5, -12, and then the state
                    // becomes 6.
                    currentX = -frameWidth - panelX + (currentX + frameWidth) / 2;
                } else {
                    state = 6;
                }
                break;
            case 5:
                // Scrolls 5 pixels per frame while a key is held. Down stops once the text bottom
                // reaches the panel bottom, panelY + panelHeight. Up stops once the text top is
                // back under the subtitle.
                if (downHeld && scrollY + contentHeight > panelY + panelHeight) {
                    scrollY -= 5;
                }
                
                if (upHeld && scrollY < panelY + subtitleHeight) {
                    scrollY += 5;
                }
        }
    }
    
    protected final void paintContent(Graphics graphics, boolean firstPaint) {
        // States 1 to 4 draw only the moving frame; state 5 draws the full panel and its text.
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
                drawBackground(graphics);
                drawFrame(graphics, currentX, currentY, frameWidth, frameHeight);
                break;
            case 5:
                drawBackground(graphics);
                drawFrame(graphics, panelX, panelY, panelWidth, panelHeight);
                
                if (subtitle != null) {
                    Text.setFont("fontBig");
                    Text.setColors(colors);
                    // The subtitle is limited to its own band at the top, and the two lines
                    // beneath it mark its lower edge.
                    Text.setClip(panelX, panelY, panelWidth, subtitleHeight);
                    Text.drawText(graphics, panelX + panelWidth / 2, panelY, Graphics.HCENTER | Graphics.TOP, subtitle);
                    graphics.setColor(0x95FD8A);
                    graphics.drawLine(panelX - 1, panelY + subtitleHeight - 3, panelX + panelWidth, panelY + subtitleHeight - 3);
                    graphics.setColor(0x13C600);
                    graphics.drawLine(panelX - 2, panelY + subtitleHeight - 2, panelX + panelWidth + 2, panelY + subtitleHeight - 2);
                }
                
                Text.setFont(font);
                // The body is limited to the area below the subtitle, so text scrolled past either
                // edge is hidden.
                Text.setClip(panelX + 2, panelY + subtitleHeight, panelWidth - 4, panelHeight - subtitleHeight);
                Text.drawText(graphics, panelX + 2, scrollY, textAnchor, body);
        }
    }
    
    /**
     * Clears to black, then stacks every frame of the pack down the screen, centred. Frame i is
     * placed at i times the height of frame 0.
     */
    private void drawBackground(Graphics graphics) {
        if (background != null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            int frameIndex = background.frameCount();
            
            while (--frameIndex >= 0) {
                background.drawFrame(graphics, frameIndex, Screen.centerX, frameIndex * background.frameHeight(0), Graphics.HCENTER | Graphics.TOP, 0);
            }
        }
    }
    
    private static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0x12601D);
        graphics.setClip(x, y, width + 1, height + 1);
        
        for (int offsetX = x - height; offsetX < x + width; offsetX += 2) {
            graphics.drawLine(offsetX, y + height, offsetX + height, y);
        }
        
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(0x95FD8A);
        graphics.drawRect(x - 1, y - 1, width + 2, height + 2);
        graphics.setColor(0x13C600);
        graphics.drawRect(x - 2, y - 2, width + 4, height + 4);
    }
    
    /**
     * Screen passes its game key and direction code here. Direction 1 is up and 2 is down. Key 53,
     * keypad 5 in MIDP, or direction 9 starts the closing animation from any state.
     */
    protected final void keyPressed(int keyCode, int direction) {
        if (direction == 2) {
            downHeld = true;
        }
        
        if (direction == 1) {
            upHeld = true;
        }
        
        if (keyCode == 53 || direction == 9 || keyCode == -5) {
            state = 3;
        }
    }
    
    protected final void keyReleased(int keyCode, int direction) {
        if (direction == 2) {
            downHeld = false;
        }
        
        if (direction == 1) {
            upHeld = false;
        }
    }
}
