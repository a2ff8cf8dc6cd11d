package com.alcatelonetouchx;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * Stand-in for the handset maker's porting library, which can't be had: a GameCanvas that hands
 * the host's key events on to keyPressee and keyReleasee, written from Screen's calls only.
 */
public abstract class CanvasPlus extends GameCanvas {
    protected CanvasPlus(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }

    protected void keyPressed(int keyCode) {
        keyPressee(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keyReleasee(keyCode);
    }

    public void keyPressee(int keyCode) {
    }

    public void keyReleasee(int keyCode) {
    }
}
