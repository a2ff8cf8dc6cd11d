/*
 * Holds the single full-screen GameCanvas and a stack of scenes that it paints and feeds with
 * keys. show creates the canvas once and records its size in static fields that other code reads.
 * paint copies the optional off-screen image, then paints each visible scene from the bottom of
 * the stack up. Key events are turned into a game key and a direction code, recorded as bits in
 * keyState, and passed to the top scene if it is visible. renderToBuffer and paint share the
 * off-screen image through a lock taken with tryBeginRender and released with endRender.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class Screen extends GameCanvas {
    private static Screen instance;
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    /**
     * Index 0 is the bottom scene. Scenes are painted from index 0 upward, and only the top one
     * receives keys.
     */
    private static Scene[] screenStack;
    private static int stackSize;
    private static Image offscreenImage;
    /**
     * True while the off-screen image is being drawn into or copied.
     */
    private static boolean renderLocked;
    /**
     * True until the first successful paint after start-up or after the canvas was hidden; it is
     * passed to each scene's paintContent.
     */
    private static boolean firstPaint;
    private static int keyState;
    
    /**
     * The first call creates and measures the canvas. Later calls only make the existing canvas
     * current again.
     */
    public static void show() {
        if (instance == null) {
            instance = new Screen();
            instance.setFullScreenMode(true);
            centerX = (width = instance.getWidth()) / 2;
            centerY = (height = instance.getHeight()) / 2;
            screenStack = new Scene[10];
            stackSize = 0;
            offscreenImage = null;
            renderLocked = false;
            firstPaint = true;
            keyState = 0;
        }
        
        Display.getDisplay(AppLink.instance).setCurrent(instance);
    }
    
    /**
     * The stack holds 10 scenes; an eleventh push throws ArrayIndexOutOfBoundsException.
     */
    public static void pushScreen(Scene screen) {
        screenStack[stackSize++] = screen;
    }
    
    public static void popScreen() {
        // Popping an empty stack throws ArrayIndexOutOfBoundsException.
        screenStack[--stackSize] = null;
    }
    
    /** Makes the scene the only one on the stack. */
    public static void setScene(Scene screen) {
        while (stackSize > 0) {
            popScreen();
        }
        pushScreen(screen);
    }
    
    /**
     * Paints on the caller's thread into the GameCanvas's own off-screen graphics, then
     * flushGraphics shows the result.
     */
    public static void repaintNow() {
        instance.paint(instance.getGraphics());
        instance.flushGraphics();
    }
    
    /**
     * The image is created only once, at the screen size current at that time.
     */
    public static void createBuffer() throws Exception {
        if (offscreenImage == null) {
            offscreenImage = Image.createImage(width, height);
        }
    }
    
    public static void releaseBuffer() {
        offscreenImage = null;
    }
    
    public static boolean hasBuffer() {
        return offscreenImage != null;
    }
    
    public static Graphics getBufferGraphics() {
        // Returns a new Graphics for the image on every call, or null when there is no image.
        return offscreenImage == null ? null : offscreenImage.getGraphics();
    }
    
    /**
     * The lock keeps paint from copying the buffer while a scene draws into it. endRender runs
     * even when paint throws, because the exception is caught.
     */
    public static void renderToBuffer(Scene scene) {
        if (offscreenImage != null) {
            // spin until the buffer lock is free
            do {
                System.currentTimeMillis();
            } while (!tryBeginRender());
            
            try {
                scene.paint(offscreenImage.getGraphics());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            endRender();
        }
    }
    
    /**
     * Test-and-set under the class lock, so only one caller at a time can hold renderLocked.
     */
    public static synchronized boolean tryBeginRender() {
        if (!renderLocked) {
            renderLocked = true;
            return true;
        } else {
            return false;
        }
    }
    
    public static synchronized void endRender() {
        renderLocked = false;
    }
    
    public Screen() {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
    }
    
    public final void sizeChanged(int width, int height) {
        centerX = (Screen.width = width) / 2;
        centerY = (Screen.height = height) / 2;
    }
    
    protected final void hideNotify() {
        // Forwards the hide to every scene, not only the top one. firstPaint and keyState are then
        // reset, so the next paint is treated as first and no key stays marked as held.
        for (int i = 0; i < stackSize; i++) {
            screenStack[i].onHide();
        }
        
        firstPaint = true;
        keyState = 0;
    }
    
    protected final void showNotify() {
        for (int i = 0; i < stackSize; i++) {
            screenStack[i].onShow();
        }
    }
    
    public final void paint(Graphics graphics) {
        try {
            // If a render holds the lock, the copy is skipped for this frame rather than waiting
            // for it.
            if (offscreenImage != null && tryBeginRender()) {
                graphics.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                endRender();
            }
            
            for (int i = 0; i < stackSize; i++) {
                if (screenStack[i].isVisible()) {
                    screenStack[i].paintContent(graphics, firstPaint);
                }
            }
            
            // Only reached when no scene threw, so an exception leaves firstPaint true for the
            // next paint.
            firstPaint = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void keyPressed(int keyCode) {
        // The key is recorded even when no scene is visible to receive it.
        int gameAction = toGameAction(keyCode);
        int direction = toDirectionCode(keyCode);
        setKeyState(gameAction, direction, true);
        
        if (stackSize > 0 && screenStack[stackSize - 1].isVisible()) {
            screenStack[stackSize - 1].keyPressed(gameAction, direction);
        }
    }
    
    public final void keyReleased(int keyCode) {
        int gameAction = toGameAction(keyCode);
        int direction = toDirectionCode(keyCode);
        setKeyState(gameAction, direction, false);
        
        if (stackSize > 0 && screenStack[stackSize - 1].isVisible()) {
            screenStack[stackSize - 1].keyReleased(gameAction, direction);
        }
    }
    
    private int toGameAction(int keyCode) {
        // Keypad digits, star, pound and the three negative codes pass through unchanged.
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
            case 35:
            case 42:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                return keyCode;
        }
        
        // Other keys go through Canvas.getGameAction: UP, LEFT, RIGHT and DOWN (1, 2, 5, 6) keep
        // their values, and everything else becomes 0.
        switch (getGameAction(keyCode)) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 5:
                return 5;
            case 6:
                return 6;
            default:
                if (keyCode == -5) {
                    return -5;
                } else if (keyCode == -6) {
                    return -6;
                } else {
                    return keyCode == -7 ? -7 : 0;
                }
        }
    }
    
    private int toDirectionCode(int keyCode) {
        // Maps keys to a code from 1 to 9: 1 up, 2 down, 3 left, 4 right, 5 to 8 for keypad 1, 3,
        // 7 and 9, and 9 for keypad 5. All other pass-through keys give 0.
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
            case 35:
            case 42:
                return 0;
            case 48:
                return 0;
            case 49:
                return 5;
            case 50:
                return 1;
            case 51:
                return 6;
            case 52:
                return 3;
            case 53:
                return 9;
            case 54:
                return 4;
            case 55:
                return 7;
            case 56:
                return 2;
            case 57:
                return 8;
            default:
                // Game actions map to the same codes, with FIRE and GAME_A to GAME_D (8 to 12)
                // giving 9.
                switch (getGameAction(keyCode)) {
                    case 1:
                        return 1;
                    case 2:
                        return 3;
                    case 3:
                    case 4:
                    case 7:
                    default:
                        return 0;
                    case 5:
                        return 4;
                    case 6:
                        return 2;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return 9;
                }
        }
    }
    
    /**
     * Each game key and each direction code owns one bit: digits 0 to 9 use bits 0 to 9, pound and
     * star use bits 10 and 11, the negative codes use bits 16 to 18, and directions 1 to 9 use
     * bits 19 to 27. Pressing keypad 2 sets 4 | 524288 = 524292, and releasing it clears both
     * bits.
     */
    private static void setKeyState(int gameKey, int direction, boolean pressed) {
        int stateBit = 0;
        switch (gameKey) {
            case -7:
                stateBit = 131072;
                break;
            case -6:
                stateBit = 65536;
                break;
            case -5:
                stateBit = 262144;
                break;
            case 35:
                stateBit = 1024;
                break;
            case 42:
                stateBit = 2048;
                break;
            case 48:
                stateBit = 1;
                break;
            case 49:
                stateBit = 2;
                break;
            case 50:
                stateBit = 4;
                break;
            case 51:
                stateBit = 8;
                break;
            case 52:
                stateBit = 16;
                break;
            case 53:
                stateBit = 32;
                break;
            case 54:
                stateBit = 64;
                break;
            case 55:
                stateBit = 128;
                break;
            case 56:
                stateBit = 256;
                break;
            case 57:
                stateBit = 512;
        }
        
        switch (direction) {
            case 1:
                stateBit |= 524288;
                break;
            case 2:
                stateBit |= 1048576;
                break;
            case 3:
                stateBit |= 2097152;
                break;
            case 4:
                stateBit |= 4194304;
                break;
            case 5:
                stateBit |= 8388608;
                break;
            case 6:
                stateBit |= 16777216;
                break;
            case 7:
                stateBit |= 33554432;
                break;
            case 8:
                stateBit |= 67108864;
                break;
            case 9:
                stateBit |= 134217728;
        }
        
        if (pressed) {
            keyState |= stateBit;
        } else {
            keyState &= ~stateBit;
        }
    }
}
