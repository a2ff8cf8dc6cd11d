package com.alcatelonetouchx;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the handset maker's porting library, which can't be had: the canvas Screen extends,
 * with a public getGraphics for the static Screen.repaintNow.
 */
public abstract class JavaMagicGameCanvas extends CanvasPlus {
    protected JavaMagicGameCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }

    public Graphics getGraphics() {
        return super.getGraphics();
    }
}
