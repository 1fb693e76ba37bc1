/*
 * Stand-in for the handset maker's full-screen canvas class, com.hellomoto.fullscreen.FullCn,
 * which only its phones carry. It is a plain MIDP Canvas that hands each key code on to
 * KEYPRESSED / KEYRELEASED, the two members BunnyCanvas implements.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
    protected void keyPressed(int keyCode) {
        KEYPRESSED(keyCode);
    }

    protected void keyReleased(int keyCode) {
        KEYRELEASED(keyCode);
    }

    protected abstract void KEYPRESSED(int keyCode);

    protected abstract void KEYRELEASED(int keyCode);
}
